/*
 * The listener's onPrepare and onAlreadyDownload run on the caller's thread, and every later
 * callback runs on the worker thread, so a listener that touches views must switch threads itself.
 * Only onCompleted, onError and onAlreadyDownload have no default body. The same DownloadTask goes
 * to each callback, and its progress is updated in place.
 */
package common.download.core

import com.zalvevio.vvvcd.PPOTA
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

interface DownloadListener {
    fun onPrepare(task: DownloadTask?) {}
    fun onStart(task: DownloadTask?) {}
    fun onDownloading(task: DownloadTask?) {}
    fun onCompleted(task: DownloadTask?)
    fun onError(task: DownloadTask?, errorCode: Int)
    fun onAlreadyDownload()
    fun onCancel(task: DownloadTask?) {}
    fun onPause(task: DownloadTask?) {}
}

/**
 * Downloads a URL into the app's download folder under the URL's file name. A file already there
 * answers onAlreadyDownload at once; otherwise the download runs on its own thread and reports
 * progress, completion, or an error (the HTTP status, or -1 when the connection failed).
 */
object DownloadUtil {
    /**
     * For a URL ending in /a/song.mp3?t=1, the query is cut and the last segment kept, giving
     * filesDir/download/song.mp3.
     */
    fun getFilePath(url: String?): String =
        File(File(PPOTA.CONTEXT.filesDir, "download"), url.orEmpty().substringBefore('?').substringAfterLast('/')).absolutePath

    fun download(url: String?, listener: DownloadListener) {
        val target = File(getFilePath(url))
        if (target.isFile) return listener.onAlreadyDownload()
        val task = DownloadTask(url)
        listener.onPrepare(task)
        thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                if (connection.responseCode != 200) return@thread listener.onError(task, connection.responseCode)
                listener.onStart(task)
                // Bytes go to a .part file first, so an interrupted download never passes the
                // isFile check above as finished.
                val part = File(target.parent, target.name + ".part").apply { parentFile!!.mkdirs() }
                val total = connection.contentLengthLong
                connection.inputStream.use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var done = 0L
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            // With total 8192 and done 4096, progress is 50; when the server sends
                            // no length, progress stays 0 while onDownloading still fires.
                            if (total > 0) task.progress = done * 100f / total
                            listener.onDownloading(task)
                        }
                    }
                }
                part.renameTo(target)
                listener.onCompleted(task)
            } catch (e: Exception) {
                // Any failure reports -1, including a bad URL or a write error.
                listener.onError(task, -1)
            }
        }
    }
}
