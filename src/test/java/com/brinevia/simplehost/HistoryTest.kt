/*
 * Tests of the main screen's link history under Robolectric. Each test seeds rows straight into
 * the links table, starts the app with startApp, and drives it through the list, the toolbar menu,
 * the clear dialog or the permission result. It then checks the stored rows, the list adapter, the
 * clipboard, the snackbar or the backup file. The read helpers idle the main looper first, so
 * results posted back from background work are in place before anything is asserted.
 */
package com.brinevia.simplehost

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Environment
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.widget.ExpandableListView
import android.widget.TextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Inserts with a fixed date text, bypassing Publish. The row's id order then decides where the
     * link falls inside its date group, and `use` closes the helper again.
     */
    private fun store(link: String, date: String) = DataHandler(app).use {
        it.writableDatabase.execSQL("INSERT INTO links (link, date) VALUES (?, ?)", arrayOf(link, date))
    }

    /**
     * Opens the clear dialog from the menu, checks its question and presses the given button. It
     * then idles so that whatever the answer posts to the main looper has run.
     */
    private fun answerClear(main: MainActivity, button: Int) {
        clickMenu(main, R.id.action_clear)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Do you really want to clear all your links?", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(button).performClick()
        idle()
    }

    @Test
    fun listsLinksUnderTheirDatesAndReloadsOnResume() {
        // Two links on "Dec 1" around one on "Dec 2": getHistory groups by date in id order, so
        // the groups are "Dec 1" (a, c) then "Dec 2" (b).
        store("http://a", "Dec 1")
        store("http://b", "Dec 2")
        store("http://c", "Dec 1")
        val controller = startApp()
        val list = controller.get().findViewById<ExpandableListView>(R.id.lstHistory)
        list.expandGroup(0)
        idle()
        // The expanded first group shows its header and two children, then comes the collapsed
        // "Dec 2" header: four rows in all.
        assertEquals(listOf("Dec 1", "http://a", "http://c", "Dec 2"),
            (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })

        store("http://d", "Dec 3")
        // A row added after start is expected to show only once the activity is paused and
        // resumed, giving three groups.
        controller.pause().resume()
        assertEquals(3, history(controller.get()).groupCount)
    }

    @Test
    fun tappingALinkCopiesIt() {
        store("http://a", "Dec 1")
        val main = startApp().get()
        val list = main.findViewById<ExpandableListView>(R.id.lstHistory)
        list.expandGroup(0)
        idle()
        // Position 1 is the first child under the expanded "Dec 1" header.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1))
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals("http://a", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("Link copied to clipboard.", snackText(main))
    }

    @Test
    fun clearEmptiesTheStoreOnYesOnly() {
        store("http://a", "Dec 1")
        store("http://b", "Dec 1")
        val main = startApp().get()
        answerClear(main, DialogInterface.BUTTON_NEGATIVE)
        // After No, both rows are still stored under the single "Dec 1" date, so the map holds one
        // group.
        assertEquals(1, DataHandler(app).getHistory().size)
        assertEquals(1, history(main).groupCount)

        val list = main.findViewById<ExpandableListView>(R.id.lstHistory)
        list.expandGroup(0)
        // The list is laid out at a new size while the database works.
        ShadowPausedAsyncTask.overrideExecutor { list.layout(0, 0, list.width - 1, list.height); it.run() }
        // Yes must empty both the table and the list, even though the list was resized while the
        // delete ran.
        answerClear(main, DialogInterface.BUTTON_POSITIVE)
        assertTrue(DataHandler(app).getHistory().isEmpty())
        assertEquals(0, history(main).groupCount)
    }

    @Test
    fun clearSaysSoWhenTheStoreFails() {
        store("http://a", "Dec 1")
        val main = startApp().get()
        // The table is dropped after the list has loaded. The delete then throws SQLiteException,
        // clearLinksHelper returns false, and the list keeps its one group.
        DataHandler(app).use { it.writableDatabase.execSQL("DROP TABLE links") }
        answerClear(main, DialogInterface.BUTTON_POSITIVE)
        assertEquals("Error. Links not cleared.", snackText(main))
        assertEquals(1, history(main).groupCount)
    }

    @Test
    fun backupAppendsEveryLinkToTheDownloadFolder() {
        store("http://a", "Dec 1")
        store("http://b", "Dec 2")
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val download = File(Environment.getExternalStorageDirectory(), "Download")
        // With the permission granted and the Download folder present, the backup write can
        // succeed.
        download.mkdirs()
        val main = startApp().get()
        clickMenu(main, R.id.action_backup)
        clickMenu(main, R.id.action_backup)
        // Two backups append rather than overwrite: every link in id order, each line ending in a
        // newline, written twice.
        assertEquals("http://a\nhttp://b\n".repeat(2), File(download, "simplehost.txt").readText())
        assertTrue(snackText(main).startsWith("Your links have been backup successfully."))
    }

    @Test
    fun backupSaysWhenPermissionIsRefused() {
        store("http://a", "Dec 1")
        val main = startApp().get()
        clickMenu(main, R.id.action_backup)
        // No permission was granted, so the activity asks for exactly this one.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        // The denial is fed back directly, as the system would after the request.
        main.onRequestPermissionsResult(0, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Permission denied.", snackText(main))
    }

    @Test
    fun backupSaysWhenTheFileCannotBeWritten() {
        store("http://a", "Dec 1")
        // Unlike the successful backup test, the Download folder is not created here, so the write
        // is expected to fail.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val main = startApp().get()
        clickMenu(main, R.id.action_backup)
        assertEquals("Error, links not backup.", snackText(main))
    }

    @Test
    fun backFinishesTheApp() {
        val main = startApp().get()
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }
}
