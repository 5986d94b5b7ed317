/*
 * Shows HTML taken from the launching intent in a WebView and, when the floating button is tapped,
 * publishes that same HTML and reports the outcome in a Snackbar.
 */
package com.brinevia.simplehost

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView

class PreviewActivity : AppCompatActivity() {

    /**
     * Set once in onCreate and read by handlePublish, so what gets published is exactly what was
     * previewed.
     */
    private var html_content = ""
    private lateinit var browser: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        // Without the HTML_TAG extra, the text "Nothing" is both previewed and published.
        html_content= intent.getStringExtra(GenerateActivity.HTML_TAG) ?: "Nothing"
        browser=findViewById(R.id.browser)
        browser.loadDataWithBaseURL(null, html_content, "text/html", "UTF-8", null)
        val fab: FloatingActionButton = findViewById(R.id.fab)
        fab.setOnClickListener { handlePublish(fab) }
    }

    private fun handlePublish(v: View){
        // A new DataHandler is made on each tap. The callback's link is shown only when success is
        // true.
        DataHandler(this).Publish(html_content){success,link->
            if (success){
                Snackbar.make(v, "Published. $link", Snackbar.LENGTH_SHORT).setAction("Action", null).show()
            }
            else Snackbar.make(v, "Error publishing. Check your internet.", Snackbar.LENGTH_SHORT).setAction("Action", null).show()
        }
    }

}
