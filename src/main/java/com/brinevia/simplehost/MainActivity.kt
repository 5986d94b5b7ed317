/*
 * Main screen that lists saved links grouped by key in an expandable list. The history map is
 * loaded from DataHandler on a background task each time the adapter is set up, in onCreate and on
 * every onResume, and a new adapter is built around the freshly loaded map. Tapping a child row
 * copies its link to the clipboard. The menu either clears all links after confirmation or, once
 * storage permission is granted, appends them to a text file in the Download folder.
 */
package com.brinevia.simplehost

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.ClipboardManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import java.io.File
import java.io.IOException
import java.util.LinkedHashMap

class MainActivity : AppCompatActivity() {

    private lateinit var lstViewHistory: ExpandableListView
    /**
     * Latest map loaded from the database. Each load replaces it wholesale, and the backup reads
     * from it.
     */
    var listHistory = LinkedHashMap<String, List<Data>>()

    override fun onResume() {
        super.onResume()
        // Reloads the history whenever the screen returns to the foreground, so changes stored
        // while it was away are shown.
        setUpAdapter()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On API levels above Jelly Bean, Back finishes this activity and every activity below
            // it in the task with the same affinity. On older levels the default handling applies.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        title = "My Links"

        lstViewHistory = findViewById(R.id.lstHistory)
        setUpAdapter()

        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener {
            val intent = Intent(this, GenerateActivity::class.java)
            startActivity(intent)
        }

        lstViewHistory.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            val txtView = v.findViewById<TextView>(R.id.txtLink)
            val textViewValue = txtView.text.toString()
            setClipboard(this@MainActivity, textViewValue)
            Snack("Link copied to clipboard.")
            true
        }
    }

    fun setUpAdapter() {
        val db = DataHandler(this)
        // The query runs off the main thread, and the adapter is only created in the callback.
        // Until loading finishes, the list keeps its previous adapter.
        Background<LinkedHashMap<String, List<Data>>>({
            return@Background db.getHistory()
        }, {
            listHistory = it
            val inflater = LayoutInflater.from(this)
            val adapter = ExpAdapter(inflater, listHistory)
            lstViewHistory.setAdapter(adapter)

        }).execute()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_clear -> {
                clearLinks()   //clear all links
                return true
            }
            R.id.action_backup -> {
                backupLinks()
                return true;
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun clearLinks() {
        val alert = AlertDialog.Builder(this)

        // On success the in-memory map is replaced with an empty one and reloaded from the database.
        // On failure the list is left as it was.
        alert.setMessage("Do you really want to clear all your links?").setPositiveButton("Yes", { dialog, which ->
            val db = DataHandler(this)
            Background<Boolean>({
                return@Background db.clearLinksHelper()
            }, { flag ->
                dialog.dismiss()
                if (flag) {
                    listHistory = LinkedHashMap()
                    setUpAdapter()
                } else
                    Snack("""Error. Links not cleared.""")
            }).execute()

        }).setNegativeButton("No", { dialog, which ->

        }).show()
    }

    private fun backupLinks() {
        // Without write permission, a request is made with code 0, and the backup continues from
        // onRequestPermissionsResult if the user grants it.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
        else
            backupLinksHelper()
    }

    fun Snack(text: String) {
        Snackbar.make(lstViewHistory, text, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show()
    }

    private fun backupLinksHelper() {
        try {
            val rootPath = Environment.getExternalStorageDirectory()
            // The path is the external storage root plus Download; for example, a root of
            // /storage/emulated/0 gives /storage/emulated/0/Download/simplehost.txt.
            val myDirectoryPath = rootPath.path + "/Download/"
            val file = File(myDirectoryPath, "simplehost.txt")

            // appendText adds to any existing file, so each backup writes every link again. For
            // example, a map {A: [x, y], B: [z]} adds three lines, x, y and z, in map order.
            for ((_, value) in listHistory) {
                for (data in value)
                    file.appendText(data.Link + "\n")
            }
            Snack("""Your links have been backup successfully.
                 | Check simplehost.txt in Download folder.""".trimMargin())
        } catch (e: IOException) {
            Snack("""Error, links not backup.""")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 0 matches the request made in backupLinks. Only the first result is checked because
        // a single permission was requested.
        if (requestCode == 0) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                backupLinksHelper()
            } else {
                Snack("""Permission denied.""")
            }
        }
    }

    private fun setClipboard(context: Context, text: String) {
        // Below Honeycomb, the legacy android.text.ClipboardManager takes plain text directly.
        // Newer levels wrap the text in a ClipData labelled Copied Text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            val clipboard = context.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.text = text
        } else {
            val clipboard = context.getSystemService(CLIPBOARD_SERVICE) as android.content.ClipboardManager
            val clip = ClipData.newPlainText("Copied Text", text)
            clipboard.primaryClip = clip
        }
    }
}
