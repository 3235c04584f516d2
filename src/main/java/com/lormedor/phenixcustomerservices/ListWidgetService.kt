/*
 * Supplies the rows of the list widget. onGetViewFactory creates a WidgetViewsFactory for each
 * request, and its init parses the "data_dashboard" JSON string into name/value items once. The
 * list host then calls getCount and getViewAt. Each row shows its name and its value followed by
 * an arrow, gets a background from a colour array indexed by position modulo 10, and carries a
 * fill-in intent with its index for ListWidgetProvider's tap template. onDataSetChanged does
 * nothing, so the items change only when a new factory is built; onDestroy clears them.
 */
package com.lormedor.phenixcustomerservices

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import model.WidgetItem

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class ListWidgetService : RemoteViewsService() {
    inner class WidgetViewsFactory(context: Context, intent: Intent): RemoteViewsFactory {
        private var items: MutableList<WidgetItem> = mutableListOf()
        private val context //our list view context
                : Context
        private val appWidgetId: Int
        /**
         * Stays 10 only when no dashboard text is parsed; otherwise it is reset to 0 and raised
         * once per entry read.
         */
        private var count = 10
        init{
            this.context = context
            appWidgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
            )
            val text = intent.getStringExtra("data_dashboard")
            // identity check: an empty string from the intent still goes to the parser
            if (text != null && text !== "") {
                count = 0
                items = mutableListOf()
                // If parsing stops partway, the entries read before the error stay in the list.
                // For example, if the third entry has no "value", items and count both end at 2.
                try {
                    val json = JSONObject(text)
                    // Expected shape: an object whose "items" array holds objects, each with
                    // string fields "name" and "value".
                    val array = json.getJSONArray("items")
                    for (i in 0 until array.length()) {
                        val childJson = array.getJSONObject(i)
                        val name= childJson.getString("name")
                        val value= childJson.getString("value")
                        items.add(WidgetItem(name,value))
                        count++
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        /**
         * The host builds this many rows and calls getViewAt for each index from 0 to count - 1.
         */
        override fun getCount(): Int { println("WidgetId $appWidgetId")
            return count
        }
        override fun getItemId(i: Int): Long { return i.toLong()
        }
        override fun getLoadingView(): RemoteViews? {
            return null
        }
        override fun getViewAt(i: Int): RemoteViews {
            println("getViewAt() is called for $appWidgetId")
            val rv = RemoteViews(context.packageName, R.layout.widget_item)
            rv.setTextViewText(R.id.widget_item, items[i].name )
            var negative = 0
            try {
                // For example, "-2.5" parses as negative, while "0" and "3" do not.
                val doubleValue = items[i].value.toDouble()
                if (doubleValue<0) negative=1
            } catch (e: NumberFormatException) {
                // non-numeric values are shown with the up arrow
            }
            val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            val currentDate = sdf.format(Date())
            rv.setTextColor(R.id.widget_item, Color.WHITE)
            rv.setTextColor(R.id.widget_item_value, Color.WHITE)
            // Negative values get a down arrow and all other values an up arrow, so "-2.5" is
            // shown as "-2.5" followed by a down arrow.
            rv.setTextViewText(R.id.widget_item_value,  items[i].value + (if (negative ==1) 8595 else 8593).toChar())
            val colors: IntArray = this@ListWidgetService.resources.getIntArray(R.array.androidcolors)
            // Colours repeat every ten rows; row 13 uses colors[3].
            rv.setInt(R.id.layout_main,"setBackgroundColor", colors[i%10])
            val extras = Bundle().apply {putInt(ListWidgetProvider.EXTRA_ITEM, i)
            }
            val fillInIntent = Intent().apply {putExtras(extras)}

            // This intent is merged into the PendingIntent template that ListWidgetProvider sets
            // on the list, so a tap broadcasts TOAST_ACTION with this row's index.
            rv.setOnClickFillInIntent(R.id.widget_item, fillInIntent)

            try {println("Loading view $i")
                Thread.sleep(500)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            return rv
        }
        override fun getViewTypeCount(): Int { return 1
        }
        /**
         * Ids are stable because getItemId returns the row's position.
         */
        override fun hasStableIds(): Boolean { return true
        }
        override fun onCreate() { println("onCreate() is called for $appWidgetId")
            try {
                Thread.sleep(3000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        override fun onDataSetChanged() {
        }
        override fun onDestroy() {
            println("onDestroy() is called for $appWidgetId")
            items.clear()
        }
    }
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        // The factory gets the application context, whose package name it uses to build each row's
        // RemoteViews.
        return WidgetViewsFactory(this.applicationContext, intent)
    }
}
