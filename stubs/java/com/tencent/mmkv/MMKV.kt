// Stand-in for Tencent's MMKV, whose native library does not load on this host: only
// initialize(), which makes MMKV's folder and returns its path. The app's values live in
// app.common.SpUtils.
package com.tencent.mmkv

import android.content.Context
import java.io.File

object MMKV {
    @JvmStatic
    fun initialize(context: Context): String = File(context.filesDir, "mmkv").apply { mkdirs() }.absolutePath
}
