/*
 * Checks the first screen after launch: its title, the visible list with no groups, the fab and
 * the two menu titles. It then follows the fab from the main screen to GenerateActivity, and from
 * there to PreviewActivity.
 */
package com.brinevia.simplehost

import android.support.v7.widget.Toolbar
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startsOnMyLinksAndOpensEachScreen() {
        val main = startApp().get()
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("My Links", toolbar.title)
        assertTrue(main.findViewById<View>(R.id.lstHistory).isShown)
        // No rows were seeded, so the adapter has no groups.
        assertEquals(0, history(main).groupCount)
        assertTrue(main.findViewById<View>(R.id.fab).isShown)
        assertEquals("Clear links", toolbar.menu.findItem(R.id.action_clear).title)
        assertEquals("Backup links", toolbar.menu.findItem(R.id.action_backup).title)

        clickFab(main)
        val generate = next(main, GenerateActivity::class.java)
        assertEquals("Enter your content", generate.supportActionBar!!.title)
        // An empty editor still leads on to the preview.
        clickFab(generate)
        next(generate, PreviewActivity::class.java)
    }
}
