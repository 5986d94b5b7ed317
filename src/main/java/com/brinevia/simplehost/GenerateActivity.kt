/*
 * Screen where the user types content. The floating button converts the editor's styled text to
 * HTML and opens PreviewActivity with it.
 */
package com.brinevia.simplehost

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.view.View
import android.widget.EditText

class GenerateActivity : AppCompatActivity() {

    private lateinit var editor: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generate)
        title = "Enter your content"

        editor = findViewById(R.id.editor)
        val fab: FloatingActionButton = findViewById(R.id.fab)
        fab.setOnClickListener {
            handlePreview(fab)
        }
    }

    companion object {
        /**
         * Intent extra key under which the HTML string is passed to PreviewActivity.
         */
        const val HTML_TAG = "HTML_CONTENT"
    }

    fun handlePreview(v: View) {
        val intent = Intent(this, PreviewActivity::class.java)
        // Html.toHtml keeps spans such as bold or italic as HTML tags.
        intent.putExtra(HTML_TAG, Html.toHtml(editor.editableText).toString())
        startActivity(intent)
    }
}
