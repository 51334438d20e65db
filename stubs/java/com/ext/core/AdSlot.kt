// Stand-in for the ad SDK's slot: the ad service is not rebuilt, so the slot stays empty.
package com.ext.core

import android.app.Activity
import android.view.ViewGroup

fun Activity.addFragment(container: ViewGroup) {
    container.removeAllViews()
}
