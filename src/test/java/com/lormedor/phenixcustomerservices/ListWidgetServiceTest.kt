/*
 * Robolectric tests of ListWidgetService's factory. Each passes dashboard JSON in the
 * "data_dashboard" extra, then inflates rows from getViewAt to read the name, value, text colours
 * and background. The expected rows show values 12 and ok with an up arrow and -3 with a down
 * arrow, white text, and the androidcolors entry at the row's position as background.
 */
package com.lormedor.phenixcustomerservices

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.FrameLayout
import android.widget.RemoteViewsService.RemoteViewsFactory
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListWidgetServiceTest {
    private val service = Robolectric.setupService(ListWidgetService::class.java)

    /** The factory for a dashboard text, handed over as ListWidgetProvider does. */
    private fun factory(text: String) =
        service.onGetViewFactory(Intent(service, ListWidgetService::class.java).putExtra("data_dashboard", text))

    /** Row [position] as the list shows it: name, value, their text colours and the background. */
    private fun row(rows: RemoteViewsFactory, position: Int): List<Any> {
        // Applying into a FrameLayout parent gives the inflated row layout params to work with.
        val view = rows.getViewAt(position).apply(service, FrameLayout(service))
        val name = view.findViewById<TextView>(R.id.widget_item)!!
        val value = view.findViewById<TextView>(R.id.widget_item_value)!!
        // Returning all five fields lets one assertEquals compare a whole row.
        return listOf(name.text.toString(), value.text.toString(), name.currentTextColor,
            value.currentTextColor, (view.background as ColorDrawable).color)
    }

    @Test
    fun eachItemIsARowWithItsArrowOnItsColour() {
        val rows = factory("""{"items":[{"name":"Sales","value":"12"},{"name":"Returns","value":"-3"},""" +
            """{"name":"Status","value":"ok"}]}""")
        // Rows 0, 1 and 2 are expected to take colors[0], colors[1] and colors[2].
        val colors = service.resources.getIntArray(R.array.androidcolors)
        assertEquals(3, rows.count)
        assertEquals(listOf("Sales", "12\u2191", Color.WHITE, Color.WHITE, colors[0]), row(rows, 0))
        assertEquals(listOf("Returns", "-3\u2193", Color.WHITE, Color.WHITE, colors[1]), row(rows, 1))
        assertEquals(listOf("Status", "ok\u2191", Color.WHITE, Color.WHITE, colors[2]), row(rows, 2))
    }

    @Test
    fun aMalformedEntryKeepsTheRowsReadBeforeIt() {
        // The second entry has no "value", so reading stops there and only Sales remains.
        val rows = factory("""{"items":[{"name":"Sales","value":"12"},{"name":"Returns"}]}""")
        assertEquals(1, rows.count)
        assertEquals("Sales", row(rows, 0)[0])
    }
}
