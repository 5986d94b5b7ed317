/*
 * Runs a supplied function on a background thread through AsyncTask, then passes its result to a
 * callback on the main thread.
 */
package com.brinevia.simplehost

import android.os.AsyncTask

class Background<R>(private val handler: () -> R, private val after: (R) -> Unit) : AsyncTask<Void, Void, R>() {
    override fun doInBackground(vararg params: Void?): R {
        return handler()
    }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun onPostExecute(result: R) {
        super.onPostExecute(result)
        after(result)
    }
}
