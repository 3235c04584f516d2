package model

/**
 * One dashboard row: its name and the value shown beside it.
 */
data class WidgetItem(val name: String, val value: String)
