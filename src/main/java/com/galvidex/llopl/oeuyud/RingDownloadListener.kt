/*
 * Mirrors a ring download's lifecycle in RingActivity's UI. onStart shows the ll_download panel,
 * and onDownloading writes the progress percentage into tv_load_percent. Completion, error, cancel
 * and pause hide the panel again. The playAfterDownload flag is fixed at construction. It decides
 * whether a finished or already present download goes on to playAfterPermission or only shows a
 * toast. Most view changes are posted through ThreadUtil.runOnUiThread.
 */
package com.galvidex.llopl.oeuyud

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.xy.callshow.make.R

import com.quarolor.app.ui.RingActivity
import common.download.core.DownloadListener
import common.download.core.DownloadTask
import common.tools.util.LogUtil
import common.tools.util.NetworkUtil
import common.tools.util.ToastUtil
import common.tools.util.ThreadUtil

class RingDownloadListener(
    private val playAfterDownload: Boolean,
    private val activity: RingActivity
) : DownloadListener {
    override fun onCompleted(task: DownloadTask?) {
        LogUtil.d("download onCompleted")
        ThreadUtil.runOnUiThread {
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            // With playAfterDownload false, the user only gets a success toast and nothing plays.
            if (playAfterDownload) activity.playAfterPermission() else ToastUtil.show("下载成功")
        }
    }

    override fun onError(task: DownloadTask?, errorCode: Int) {
        LogUtil.d("download onError")
        ThreadUtil.runOnUiThread {
            // The network toast appears only when disconnected; other error codes just hide the
            // panel.
            if (!NetworkUtil.isConnected()) {
                Toast.makeText(activity, "网络连接异常！", Toast.LENGTH_LONG).show()
            }
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }
    }

    override fun onAlreadyDownload() {
        LogUtil.d("download onAlreadyDownload")
        // Unlike the other callbacks, this runs directly rather than through ThreadUtil.runOnUiThread, and
        // it leaves ll_download as it is.
        if (playAfterDownload) activity.playAfterPermission() else ToastUtil.show("已下载")
    }

    override fun onCancel(task: DownloadTask?) {
        LogUtil.d("download onCancel")
        ThreadUtil.runOnUiThread {
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }
    }

    override fun onStart(task: DownloadTask?) {
        LogUtil.d("download onStart")
        ThreadUtil.runOnUiThread {
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
        }
    }

    override fun onPause(task: DownloadTask?) {
        LogUtil.d("download onPause")
        ThreadUtil.runOnUiThread {
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }
    }

    /**
     * Only logs, so the panel's visibility is unchanged until onStart.
     */
    override fun onPrepare(task: DownloadTask?) {
        LogUtil.d("download onPrepare")
    }

    override fun onDownloading(task: DownloadTask?) {
        LogUtil.d("download onDownloading")
        ThreadUtil.runOnUiThread {
            // A null task or progress renders as "null%"; a progress of 42.7 is truncated by toInt
            // to "42%".
            activity.findViewById<TextView>(R.id.tv_load_percent).text = "${task?.progress?.toInt()}%"
        }
    }
}
