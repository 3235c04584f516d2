/*
 * Builds a broadcast PendingIntent that asks ListWidgetProvider to update every widget placed when
 * it is built, with the uri as the intent's data.
 */
package helper

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.lormedor.phenixcustomerservices.ListWidgetProvider

object PendingIntentHelper {
    /**
     * A broadcast that makes ListWidgetProvider update every placed widget; the uri is its data.
     */
    fun createPendingIntent(context: Context, uri: Uri): PendingIntent {
        val ids = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, ListWidgetProvider::class.java))
        val intent = Intent(context, ListWidgetProvider::class.java).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            // The data is part of Intent.filterEquals, so each uri gets its own PendingIntent
            // despite request code 0, while reusing a uri makes FLAG_UPDATE_CURRENT replace the
            // stored widget ids.
            data = uri
        }
        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
