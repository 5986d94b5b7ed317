package com.brinevia.simplehost

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.DateFormat
import java.util.Date
import java.util.LinkedHashMap

/**
 * The links store, one table of published links with the day each was published, and the
 * publishing to the web host named by the host_url setting. Each call closes the database after it.
 */
class DataHandler(private val context: Context) : SQLiteOpenHelper(context, "simplehost.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE links (id INTEGER PRIMARY KEY AUTOINCREMENT, link TEXT NOT NULL, date TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Every stored link, grouped by its date in the order the links were stored.
     */
    fun getHistory(): LinkedHashMap<String, List<Data>> {
        val history = LinkedHashMap<String, List<Data>>()
        use {
            readableDatabase.rawQuery("SELECT id, link, date FROM links ORDER BY id", null).use {
                while (it.moveToNext()) {
                    val data = Data(it.getInt(0), it.getString(1), it.getString(2))
                    history[data.Date] = history[data.Date].orEmpty() + data
                }
            }
        }
        return history
    }

    fun clearLinksHelper(): Boolean {
        return try {
            use { writableDatabase.delete("links", null, null) }
            true
        } catch (e: SQLiteException) {
            false
        }
    }

    /**
     * Uploads the page, stores the link the host answers with under today's date, then calls back
     * on the main thread. A failed upload stores nothing and calls back with false.
     */
    fun Publish(html: String, callback: (Boolean, String) -> Unit) {
        Background<String?>({
            try {
                val connection = URL(context.getString(R.string.host_url)).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "text/html; charset=utf-8")
                connection.outputStream.use { it.write(html.toByteArray()) }
                val link = connection.inputStream.bufferedReader().use { it.readText() }.trim()
                val values = ContentValues()
                values.put("link", link)
                values.put("date", DateFormat.getDateInstance().format(Date()))
                use { writableDatabase.insert("links", null, values) }
                link
            } catch (e: IOException) {
                null
            }
        }, { link ->
            callback(link != null, link.orEmpty())
        }).execute()
    }
}
