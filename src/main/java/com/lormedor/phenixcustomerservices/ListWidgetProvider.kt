/*
 * Builds the home-screen list widget. For each widget id, it reads the "title" string from the
 * widget data and passes it to ListWidgetService as an extra, and the service fills the list from
 * it. Row taps come back to this provider as a broadcast, and a button opens a custom URI through
 * PendingIntentHelper. onReceive answers row broadcasts with a toast, then hands every intent to
 * the base provider. A row tap only carries its index because this provider's template is merged
 * with the fill-in intent that ListWidgetService adds to each row under EXTRA_ITEM.
 */
package com.lormedor.phenixcustomerservices

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.widget.RemoteViews
import android.widget.Toast

import es.antonborri.home_widget.HomeWidgetProvider

import helper.PendingIntentHelper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ListWidgetProvider : HomeWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager,
                   appWidgetIds: IntArray, widgetData: SharedPreferences) {
        for (appWidgetId in appWidgetIds) {
            val text = widgetData.getString("title", "")
            val intent = Intent(context, ListWidgetService::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                putExtra("data_dashboard", text)
                // Setting data to the intent's own URI form makes the intents for different widget
                // ids unequal under Intent.filterEquals, so each widget gets its own adapter
                // instead of sharing one.
                data = Uri.parse(this.toUri(Intent.URI_INTENT_SCHEME))
            }
            val rv = RemoteViews(context.packageName, R.layout.widget_layout).apply {
                setRemoteAdapter(R.id.list_view, intent)
                setEmptyView(R.id.list_view, R.id.empty_view)
                val intentListener = Intent(context, ListWidgetProvider::class.java).apply {
                    action = TOAST_ACTION
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
                }
                // Every widget uses request code 0, but the per-widget data URI keeps the
                // PendingIntents distinct. FLAG_MUTABLE lets each row's fill-in extras be merged
                // into this template.
                val toastPendingIntent: PendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    intentListener,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )
                setPendingIntentTemplate(R.id.list_view, toastPendingIntent)

                setOnClickPendingIntent(R.id.bt_update, PendingIntentHelper.createPendingIntent(
                        context,
                        Uri.parse("myAppWidget://updatecounter")
                    )
                )
                val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                val currentDate = sdf.format(Date())
                setTextViewText(R.id.bt_update, "Contoso Dashboard \n $currentDate")
            }
            appWidgetManager.updateAppWidget(appWidgetId, rv)
            // Asks the list host to reload the rows through the service's factory.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_view)}
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == TOAST_ACTION) {
            // A broadcast without the extra reads as 0, the same as a tap on the first row.
            val viewIndex = intent.getIntExtra(EXTRA_ITEM, 0)
            Toast.makeText(context, "Touched view $viewIndex", Toast.LENGTH_SHORT).show()
        }
        // Every broadcast, including widget update broadcasts, is still passed to the base
        // provider after the toast check.
        super.onReceive(context, intent)
    }

    companion object {
        /** Action of the broadcast that a touched row sends. */
        const val TOAST_ACTION = "com.example.android.stackwidget.TOAST_ACTION"
        /**
         * Extra key for the touched row's index; ListWidgetService sets it on each row.
         */
        const val EXTRA_ITEM = "com.example.android.stackwidget.EXTRA_ITEM"
    }
}
