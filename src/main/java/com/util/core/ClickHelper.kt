package com.util.core

import android.view.View

/** Binds a view's taps to one callback. */
object ClickHelper {
    interface Callback {
        fun onClick()
    }

    fun bindClick(view: View, callback: Callback) = view.setOnClickListener { callback.onClick() }
}
