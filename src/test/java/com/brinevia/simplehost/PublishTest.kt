/*
 * Tests the path from the editor to publishing. The preview helper types a line in
 * GenerateActivity, bolds one word and follows the fab to PreviewActivity, which receives the HTML
 * under HTML_TAG. One test runs stubs/HostServer.java as a separate process on its fixed local
 * port and follows the returned links. Another publishes with no listener to check the failure
 * path.
 */
package com.brinevia.simplehost

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.webkit.WebView
import android.widget.EditText
import java.io.File
import java.net.URL
import java.text.DateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PublishTest {
    /** From the main screen to the preview of "Hello world, 100% café", with "world" in bold. */
    private fun preview(main: MainActivity): PreviewActivity {
        clickFab(main)
        val generate = next(main, GenerateActivity::class.java)
        val editor = generate.findViewById<EditText>(R.id.editor)
        editor.append("Hello world, 100% café")
        // Characters 6 to 11 (end exclusive) of "Hello world, 100% café" are "world".
        editor.text.setSpan(StyleSpan(Typeface.BOLD), 6, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        clickFab(generate)
        return next(generate, PreviewActivity::class.java)
    }

    @Test
    fun previewLoadsTheStyledTextAsHtml() {
        val preview = preview(startApp().get())
        val html = preview.intent.getStringExtra(GenerateActivity.HTML_TAG)!!
        // The é is expected as the numeric entity &#233;, while the % stays as it is.
        assertTrue(html, html.contains("Hello <b>world</b>, 100% caf&#233;"))
        // The WebView is loaded with exactly the HTML that was passed in the intent.
        assertEquals(html, shadowOf(preview.findViewById<WebView>(R.id.browser)).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun publishListsTheHostsLinkUnderToday() {
        val java = File(System.getProperty("java.home"), "bin/java").path
        // Launches the server from source with the JVM running the tests.
        val host = ProcessBuilder(java, "stubs/HostServer.java").redirectErrorStream(true).start()
        try {
            // Waits for the line the server prints after server.start(), so the app does not post
            // before the port is listening.
            host.inputStream.bufferedReader().readLine()
            val controller = startApp()
            val links = (1..2).map {
                val preview = preview(controller.get())
                clickFab(preview)
                // The snackbar reads "Published. " followed by the link the host answered with.
                val link = snackText(preview).removePrefix("Published. ")
                // Fetching that link must return the uploaded HTML byte for byte.
                assertEquals(preview.intent.getStringExtra(GenerateActivity.HTML_TAG), URL(link).readText())
                link
            }
            // The host answers each upload with a fresh random id, so the two links differ.
            assertNotEquals(links[0], links[1])
            controller.pause().resume()
            val history = history(controller.get())
            // The group title is today's date, formatted as Publish formats it.
            assertEquals(DateFormat.getDateInstance().format(Date()), history.getGroup(0))
            assertEquals(links, (0..1).map { (history.getChild(0, it) as Data).Link })
        } finally {
            // The process is stopped even when an assertion fails, which frees the port.
            host.destroy()
        }
    }

    @Test
    fun publishWithNoHostSaysSoAndListsNothing() {
        val controller = startApp()
        val preview = preview(controller.get())
        // Nothing listens on the host port, so the upload fails, no row is stored and the history
        // stays empty after resume.
        clickFab(preview)
        assertEquals("Error publishing. Check your internet.", snackText(preview))
        controller.pause().resume()
        assertEquals(0, history(controller.get()).groupCount)
    }
}
