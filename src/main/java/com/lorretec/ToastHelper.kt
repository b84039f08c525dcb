/*
 * Shows short toasts through the application context and logs errors under the ErrorHelper tag.
 */
package com.lorretec

import android.util.Log
import android.widget.Toast

object ToastHelper {
    fun show(message: String?) {
        Toast.makeText(PlayerState.app(), message, Toast.LENGTH_SHORT).show()
    }
}

object ErrorHelper {
    fun report(message: String?) {
        Log.e("ErrorHelper", message.toString())
    }
}
