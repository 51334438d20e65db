/*
 * Copies the ring file that DownloadUtil saved for the same URL into a new audio entry under the
 * Ringtones folder, then points the default ringtone at that entry, so the ring must be downloaded
 * first. All of it runs on the caller's thread.
 */
package common.feature.core.ring

import android.content.ContentValues
import android.content.Context
import android.media.RingtoneManager
import android.os.Environment
import android.provider.MediaStore
import common.download.core.DownloadUtil
import java.io.File

/** Makes a downloaded ring the phone's ringtone: a MediaStore entry, then the default ringtone. */
object RingtoneUtil {
    interface OnRingtoneSetListener {
        fun onSuccess()
    }

    fun setRingtone(context: Context, url: String?, title: String?, singer: String?, listener: OnRingtoneSetListener) {
        val file = File(DownloadUtil.getFilePath(url))
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES)
            put(MediaStore.MediaColumns.TITLE, title)
            put(MediaStore.Audio.AudioColumns.ARTIST, singer)
            put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
        }
        val resolver = context.contentResolver
        // If the insert yields no URI, the method returns without calling onSuccess.
        val uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values) ?: return
        resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
        // Changing the system ringtone needs the WRITE_SETTINGS grant.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri)
        listener.onSuccess()
    }
}
