/*
 * Shared helpers for the Robolectric tests. They launch the app, start the activity that another
 * one asked for, tap the fab or a menu item, and read the history adapter or the snackbar text.
 * The reading helpers idle the main looper first, so callbacks posted by background work have run
 * before a test looks.
 */
package com.brinevia.simplehost

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPausedAsyncTask

/** Starts the app as its launcher does; work handed to Background runs at once, in the caller. */
fun startApp(): ActivityController<MainActivity> {
    // Replaces the AsyncTask executor so that each task's work runs synchronously in the thread
    // that executes it.
    ShadowPausedAsyncTask.overrideExecutor { it.run() }
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // Checks that the manifest's launcher entry is MainActivity.
    assertEquals(MainActivity::class.java.name, launch.component!!.className)
    // Takes the activity through create, start, resume and visible.
    return Robolectric.buildActivity(MainActivity::class.java, launch).setup()
}

/** Starts the activity that [from] asked for last, which must be a [type]. */
fun <T : Activity> next(from: Activity, type: Class<T>): T {
    // Takes the intent that the activity started last, which also consumes it.
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    // Builds the new activity from that intent, so extras such as HTML_TAG reach it.
    return Robolectric.buildActivity(type, intent).setup().get()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun clickFab(activity: Activity) = activity.findViewById<View>(R.id.fab).performClick()

/**
 * Runs the toolbar menu item as if it had been tapped.
 */
fun clickMenu(main: MainActivity, id: Int) = main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)

fun history(main: MainActivity): ExpandableListAdapter {
    // Lets results posted to the main looper reach the list before the adapter is read.
    idle()
    return main.findViewById<ExpandableListView>(R.id.lstHistory).expandableListAdapter
}

fun snackText(activity: Activity): String {
    idle()
    return activity.findViewById<TextView>(R.id.snackbar_text).text.toString()
}
