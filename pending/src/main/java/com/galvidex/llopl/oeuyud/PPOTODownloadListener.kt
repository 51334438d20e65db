package com.galvidex.llopl.oeuyud

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.xy.callshow.make.R

import app.download.base.DownloadListener
import app.download.base.DownloadTask
import app.util.base.DebugLog
import app.util.base.NetworkUtils
import app.util.base.ToastUtils
import app.util.base.ThreadUtils

/**
 * Drives the ll_download panel from download events. It is shown on start and hidden on
 * completion, error, cancel or pause. playAfterDownload chooses playback over a toast once the
 * file is ready.
 */
class PPOTODownloadListener(
    private val playAfterDownload: Boolean,
    private val activity: PPOTO
) : DownloadListener {
    override fun onCompleted(task: DownloadTask?) {
        DebugLog.print("download onCompleted")
        ThreadUtils.post {
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            if (playAfterDownload) activity.invokePlayAfterPermission() else ToastUtils.show("下载成功")
        }
    }

    override fun onError(task: DownloadTask?, errorCode: Int) {
        DebugLog.print("download onError")
        ThreadUtils.post {
            // The offline toast is only extra; the panel is hidden for every error code.
            if (!NetworkUtils.isConnected()) {
                Toast.makeText(activity, "网络连接异常！", Toast.LENGTH_LONG).show()
            }
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }
    }

    override fun onAlreadyDownload() {
        DebugLog.print("download onAlreadyDownload")
        // Unlike the other callbacks, this runs directly rather than through ThreadUtils.post, and
        // it leaves ll_download as it is.
        if (playAfterDownload) activity.invokePlayAfterPermission() else ToastUtils.show("已下载")
    }

    override fun onCancel(task: DownloadTask?) {
        DebugLog.print("download onCancel")
        ThreadUtils.post {
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }
    }

    override fun onStart(task: DownloadTask?) {
        DebugLog.print("download onStart")
        ThreadUtils.post {
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
        }
    }

    override fun onPause(task: DownloadTask?) {
        DebugLog.print("download onPause")
        ThreadUtils.post {
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }
    }

    override fun onPrepare(task: DownloadTask?) {
        DebugLog.print("download onPrepare")
    }

    override fun onDownloading(task: DownloadTask?) {
        DebugLog.print("download onDownloading")
        ThreadUtils.post {
            // A null task or progress shows as "null%".
            activity.findViewById<TextView>(R.id.tv_load_percent).text = "${task?.progress?.toInt()}%"
        }
    }
}
