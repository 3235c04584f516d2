/*
 * Robolectric tests that write dashboard JSON under "title" in HomeWidgetPreferences, then place a
 * ListWidgetProvider widget through the shadow AppWidgetManager. They check the update button's
 * header text, the row count, the empty view, a redraw after tapping update, and the toast from
 * touching a row. Each test saves the text before placing, because placing runs the update that
 * reads it.
 */
package com.lormedor.phenixcustomerservices

import android.appwidget.AppWidgetManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.RemoteViewsAdapter
import com.android.internal.widget.IRemoteViewsFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ListWidgetProviderTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val manager = shadowOf(AppWidgetManager.getInstance(context))

    /**
     * Uses the same preferences file and key the widget data is read from; commit writes
     * synchronously.
     */
    private fun saveTitle(text: String) = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
        .edit().putString("title", text).commit()

    /** Places a widget as a launcher hosts it, so that its list gets its adapter. */
    private fun placeWidget(): Int {
        manager.setAlwaysRecreateViewsDuringUpdate(true)
        return manager.createWidget(ListWidgetProvider::class.java, R.layout.widget_layout)
    }

    /**
     * These helpers look the view up again on each call because views are recreated on every
     * update, so a reference kept from before a tap would be stale.
     */
    private fun list(id: Int) = manager.getViewFor(id).findViewById<ListView>(R.id.list_view)!!
    private fun button(id: Int) = manager.getViewFor(id).findViewById<Button>(R.id.bt_update)!!
    private fun emptyView(id: Int) = manager.getViewFor(id).findViewById<View>(R.id.empty_view)!!

    @Test
    fun placingShowsTheDashboardAndTheTimeAndListsTheSavedText() {
        saveTitle(TWO_ITEMS)
        val id = placeWidget()
        // The header is the dashboard name, a line break, then a two-digit hours:minutes:seconds
        // time.
        assertTrue(Regex("Contoso Dashboard \n \\d\\d:\\d\\d:\\d\\d").matches(button(id).text))
        assertEquals(2, list(id).adapter.count)
        // With two rows present, the empty view stays hidden.
        assertEquals(View.GONE, emptyView(id).visibility)
    }

    @Test
    fun noRowsShowTheEmptyView() {
        // An empty items array gives zero rows, so the empty view shows.
        saveTitle("""{"items":[]}""")
        assertEquals(View.VISIBLE, emptyView(placeWidget()).visibility)
    }

    @Test
    fun tappingUpdateRedrawsFromTheTitleSavedSince() {
        saveTitle(TWO_ITEMS)
        val id = placeWidget()
        val placedAt = button(id).text.toString()
        saveTitle("""{"items":[{"name":"Sales","value":"12"}]}""")
        // The click sends the update broadcast; idling the main looper delivers it, so the
        // provider rereads the one-item text saved above.
        button(id).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, list(id).adapter.count)
        assertNotEquals(placedAt, button(id).text.toString())
    }

    @Test
    fun touchingARowToastsItsPosition() {
        saveTitle(TWO_ITEMS)
        val list = list(placeWidget())
        // As the launcher lists them: each row as the bound service hands it over.
        val intent = (list.adapter as RemoteViewsAdapter).remoteViewsServiceIntent
        val service = Robolectric.setupService(ListWidgetService::class.java)
        // onBind returns the factory's binder; asInterface wraps it so the test can call count,
        // getItemId and getViewAt directly.
        val rows = IRemoteViewsFactory.Stub.asInterface(service.onBind(intent))
        list.adapter = object : BaseAdapter() {
            override fun getCount() = rows.count
            override fun getItem(position: Int) = position
            override fun getItemId(position: Int) = rows.getItemId(position)
            // Each RemoteViews row is inflated into a real view, so the click fill-in it carries
            // can fire when tapped.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
                rows.getViewAt(position).apply(context, parent)
        }
        // Makes the ListView create its child views, so getChildAt(1), the second row, exists.
        shadowOf(list).populateItems()
        list.getChildAt(1).findViewById<View>(R.id.widget_item)!!.performClick()
        ShadowLooper.idleMainLooper()
        // The toast names the touched row's position, here 1.
        assertEquals("Touched view 1", ShadowToast.getTextOfLatestToast())
    }

    companion object {
        /**
         * Two rows, the second with a negative value.
         */
        const val TWO_ITEMS = """{"items":[{"name":"Sales","value":"12"},{"name":"Returns","value":"-3"}]}"""
    }
}
