/*
 * Shows one ring ranking as a paged list, previews its audio with a single reused MediaPlayer, and
 * lets a long press download a ring or set it as the ringtone. Refresh, load-more, the try-again
 * button and onNetworkStateChanged all pass a network check and then call loadDataList. That
 * method fetches 20 rows per page, replaces or appends to dataList and binds the adapter's click
 * listener again. A tap plays or pauses a preview, and the isPlaying flags in dataList, with
 * selectedPosition and isPrepared, keep the rows in step with the player. A long press stores the
 * row in currentData, which downloadRing, applyRingtone and the success dialog read later; setting
 * a ringtone needs write-settings permission, which may detour through the system screen and
 * onActivityResult.
 */
package com.prilelix.app.ui

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galvidex.llopl.bbbvbn.BaseActivity
import com.dddfg.vvgty.RingListResponse
import com.quuwd.fffgh.RingAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.xy.callshow.make.R

import java.io.IOException
import java.util.UUID

import app.dialog.common.ConfirmDialog
import app.permission.notifyActivityDone
import common.download.core.DownloadListener
import common.download.core.DownloadTask
import common.download.core.DownloadUtil
import common.feature.core.ring.RingtoneUtil
import common.feature.core.web.WebPageUtil
import app.common.SpUtils
import app.network.api.ApiClient
import com.util.core.ClickHelper
import common.tools.util.LogUtil
import common.tools.util.NetworkUtil
import common.tools.util.StatusBarUtil
import common.tools.util.ThreadUtil
import common.tools.util.ToastUtil
import common.widget.dialog.RingSetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.await

/**
 * Also the player's completion listener: playUrl registers this activity, so onCompletion clears
 * the selected row's flag when a preview ends.
 */
class RingRankActivity : BaseActivity(), MediaPlayer.OnCompletionListener {
    private var adapter: RingAdapter? = null
    /**
     * Created once in initView, reset before each preview, then released and set to null in
     * onDestroy; every use goes through ?., so calls after that do nothing.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Reset to false on every tap; onPause only stops the preview while it is false.
     */
    private var isPaused: Boolean = false
    /**
     * Row from the latest long press; the download, ringtone and success-dialog steps all read it,
     * so a newer long press redirects them.
     */
    private var currentData: RingListResponse.Data? = null
    /**
     * Job of the running list request, cancelled in onDestroy.
     */
    private var callShowDownloadTask: Job? = null
    private var ringDownloadTask: Job? = null
    private var rankName: String? = ""
    /**
     * Rows shown by the adapter; page 0 replaces it with the response list, and later pages append
     * to it.
     */
    private var dataList: MutableList<RingListResponse.Data> = mutableListOf()
    /**
     * Also set back to false once onPreparedListener fires or page 0 reloads.
     */
    private var isPrepared = false  //正在异步准备
    /**
     * Index into dataList of the last tapped row; the tap handler compares against it and
     * onCompletion indexes by it.
     */
    private var selectedPosition = -1 //选中的 position
    /**
     * Zero-based page sent as px; refresh sets it to 0, and load-more increments it before the
     * request.
     */
    private var page = 0
    /**
     * Rank id from the subid extra, sent as id in every list request.
     */
    private var subId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_ring_rank
    }


    override fun initView(savedInstanceState: Bundle?) {
        // Pads the header below the status bar, then sets the bar's light mode.
        StatusBarUtil.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_classify_top))
        StatusBarUtil.setLightMode(this, true)
        val intent = intent
        subId = intent.getStringExtra("subid")
        rankName = intent.getStringExtra("name")
        mediaPlayer = MediaPlayer()
        // Picks the header background from the rank name; any other name keeps the layout's own
        // background.
        when (rankName) {
            "最新榜" -> {
                findViewById<RelativeLayout>(R.id.rl_classify_top)
                    .setBackgroundResource(R.mipmap.rank_newest)
            }

            "飙升榜" -> {
                findViewById<RelativeLayout>(R.id.rl_classify_top)
                    .setBackgroundResource(R.mipmap.rank_rising)
            }

            "人气榜" -> {
                findViewById<RelativeLayout>(R.id.rl_classify_top)
                    .setBackgroundResource(R.mipmap.rank_popular)
            }

            "最热榜" -> {
                findViewById<RelativeLayout>(R.id.rl_classify_top)
                    .setBackgroundResource(R.mipmap.rank_hottest)
            }
        }
        findViewById<RecyclerView>(R.id.rcv_video).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = RingAdapter()
        findViewById<RecyclerView>(R.id.rcv_video).adapter = adapter
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Try again passes true, so a network that is still missing also shows a toast.
        ClickHelper.bindClick(findViewById<TextView>(R.id.tv_try_again), object : ClickHelper.Callback {
            override fun onClick() {
                applyNetworkState(true)
            }
        })
        // Both callbacks set page first, since loadDataList reads it for the px field and to
        // choose between replacing and appending.
        findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 0
                updateNetworkState()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                updateNetworkState()
            }
        })
    }


    private fun loadDataList() {
        // Runs on the main dispatcher, so the code after await can touch views directly; the job
        // is kept so onDestroy can cancel it, as this scope is not tied to the activity.
        callShowDownloadTask = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = HashMap<String, Any>()
                map["a"] = SpUtils.getString("callshow_key")
                map["id"] = subId!!
                map["px"] = page
                map["ps"] = 20
                // A fresh random value per request: the 36-character UUID loses its four dashes,
                // leaving 32 hex characters.
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val response = ApiClient(2).createService().getRingList(map).await()
                // The requested page decides which indicator to stop, refresh for 0 and load-more
                // otherwise; this runs before the null check, so neither indicator keeps spinning
                // on an empty response.
                if (page == 0) {
                    findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.finishLoadMore()
                }
                // A null data list ends here and leaves the old rows and click listener as they
                // were.
                if (response.data == null) return@launch
                val list = response.data!!


                // A full page suggests more rows: 20 rows keep load-more on, while 13 turn it off.
                findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.setEnableLoadMore(list.size >= 20)
                if (page == 0) {
                    dataList = response.data
                    // The new rows are not playing, so the preview stops and its index goes with
                    // the old list.
                    mediaPlayer?.reset()
                    isPrepared = false
                    selectedPosition = -1
                    adapter?.setList(dataList)
                } else {
                    dataList.addAll(response.data)
                    adapter?.setList(dataList)
                }
                // Set again after every load; the handler reads dataList when a tap arrives, so it
                // sees the current rows.
                adapter?.setItemClickListener(object : RingAdapter.ItemClickListener {
                    override fun onItemClick(i: Int, bean: RingListResponse.Data) {
                        isPaused = false
                        // Tapping the same row while audio plays turns it off; any other case,
                        // including that row while still preparing, starts a new preview.
                        if (isPlayerPlaying() && selectedPosition == i) {
                            // 如果点击的是已经播放的项，则暂停播放并重置所有数据
                            pausePlayer()
                            for (d in dataList) {
                                d.isPlaying = (false)
                            }
                            adapter?.notifyDataSetChanged()
                        } else {
                            // 否则开始播放
                            notifyActivityDone {
                                // playUrl resets the player first, so another row's preview stops
                                // before this one prepares.
                                val started = playUrl(dataList[i].audiourl)
                                // 重置所有数据，然后设置当前点击项为播放状态
                                for (d in dataList) {
                                    // Matching by id leaves exactly the clicked item marked as
                                    // playing, and none when its preview could not be opened.
                                    d.isPlaying = started && (d.id == dataList[i].id)
                                }
                                adapter?.notifyDataSetChanged()
                            }
                        }
                        // Recorded whether the tap started or stopped playback.
                        selectedPosition = i // 更新选中的位置
                    }

                    override fun onItemLongClick(bean: RingListResponse.Data) {
                        // A long press opens the action dialog instead of a preview.
                        startRingDownloadTask(bean)
                    }
                })
            } catch (e: Exception) {
                // Any failure in the request or the handling above stops the indicator and swaps
                // the list for the no-network panel.
                if (page == 0) {
                    findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.finishLoadMore()
                }
                findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            }
        }
    }


    //播放
    private fun playUrl(url: String?): Boolean {
        // Returns true once preparation is under way; only an IOException is caught and turned
        // into false, and with a null player every call is skipped and it still returns true.
        try {
            mediaPlayer?.reset()
            mediaPlayer?.setDataSource(url)
            mediaPlayer?.prepareAsync() // 异步准备
            // Set so that pausePlayer leaves the player alone until onPreparedListener starts it.
            isPrepared = true // 标记为准备中
            mediaPlayer?.setOnPreparedListener(onPreparedListener) // 设置准备完成的监听器
            mediaPlayer?.setOnCompletionListener(this) // 设置完成监听器
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
    }

    override fun onPause() {
        // 当 Activity 暂停时，尝试暂停媒体播放
        super.onPause()
        // Pausing here also clears the row's flag through onCompletion, so the list does not show
        // a stopped preview as playing when the user returns.
        if (isPlayerPlaying() && !isPaused) {
            pausePlayer() // 暂停播放
            onCompletion(mediaPlayer) // 更新数据状态
        }
    }

    //播放结束
    override fun onCompletion(mp: MediaPlayer?) {
        // Only the selected row is cleared, as the tap handler leaves at most that row playing.
        dataList[selectedPosition].isPlaying = false // 播放完成后更新数据状态
        adapter?.notifyDataSetChanged()
    }

    //暂停
    private fun pausePlayer() {
        // While preparing there is nothing to pause, so this returns; the flag is cleared once
        // playback starts.
        if (isPlayerReady()) return

        if (!isPlayerPlaying()) return

        mediaPlayer?.pause()
    }


    override fun onDestroy() {
        // 在 Activity 销毁时停止播放
        if (isPlayerPlaying()) {
            pausePlayer() // 暂停播放
        }
        // Released whether or not it plays, so a prepare still running can no longer start it.
        mediaPlayer?.release()
        mediaPlayer = null
        // Both jobs are cancelled before super.onDestroy, since the list coroutine would otherwise
        // resume and touch views after the activity is gone.
        ringDownloadTask?.cancel()
        callShowDownloadTask?.cancel()
        super.onDestroy()
    }


    // 正在异步准备时为 true
    private fun isPlayerReady(): Boolean = mediaPlayer != null && isPrepared

    private fun startRingDownloadTask(data: RingListResponse.Data) {
        // Kept for the later steps, which run from dialog callbacks and reach the row only through
        // this field.
        currentData = data


        // Offers three actions: download and set as ringtone, download only, or open the
        // color-ring web page for this row's id.
        RingSetDialog(this, data).apply {
            setOnActionListener(object : RingSetDialog.OnActionListener {
                //下载后设为铃声
                override fun onSetRingtone() {
                    notifyActivityDone { downloadRing(true) }
                }
                //仅下载
                override fun onDownload() {
                    notifyActivityDone { downloadRing(false) }
                }

                //设置彩铃
                override fun onSetColorRing() {
                    notifyActivityDone {
                        WebPageUtil.open(
                            this@RingRankActivity,
                            "https://iring.diyring.cc/friend/YOUR_CHANNEL_ID?wno=" + data.id,
                            "设置彩铃"
                        )
                    }
                }
            })
        }.show()
    }

    /**
    下载
     */
    private fun downloadRing(isSetRing: Boolean) {
        // Status goes to the ll_download panel, which is shown on start and hidden on completion,
        // error, cancel or pause; view work is posted to the UI thread.
        DownloadUtil.download(currentData?.audiourl, object : DownloadListener {
            override fun onCompleted(task: DownloadTask?) {
                LogUtil.d("download onCompleted")
                ThreadUtil.runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    // With isSetRing the file goes on to the permission check; otherwise only a
                    // toast confirms it.
                    if (isSetRing) {
                        triggerSetRingtone()
                    } else {
                        ToastUtil.show("下载成功")
                    }
                }
            }

            override fun onError(task: DownloadTask?, errorCode: Int) {
                LogUtil.d("download onError")
                ThreadUtil.runOnUiThread {
                    // The network toast shows only when the connection is gone; other errors just
                    // hide the panel.
                    if (!NetworkUtil.isConnected()) {
                        Toast.makeText(this@RingRankActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
                    }
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            // An earlier download of the same URL skips straight to the same branch as
            // onCompleted.
            override fun onAlreadyDownload() {
                LogUtil.d("download onAlreadyDownload")
                if (isSetRing) {
                    triggerSetRingtone()
                } else {
                    ToastUtil.show("已下载")
                }
            }

            override fun onCancel(task: DownloadTask?) {
                LogUtil.d("download onCancel")
                ThreadUtil.runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onStart(task: DownloadTask?) {
                LogUtil.d("download onStart")
                ThreadUtil.runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
                }
            }

            override fun onPause(task: DownloadTask?) {
                LogUtil.d("download onPause")
                ThreadUtil.runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onPrepare(task: DownloadTask?) {
                LogUtil.d("download onPrepare")
            }

            override fun onDownloading(task: DownloadTask?) {
                LogUtil.d("download onDownloading")
                ThreadUtil.runOnUiThread {
                    // If the progress is fractional, toInt drops the fraction, so 42.7 shows as
                    // 42%.
                    findViewById<TextView>(R.id.tv_load_percent).text =
                        "${task?.getProgress()?.toInt()}%"
                }
            }
        })
    }

    /**
     * 触发设置检查
     */
    private fun triggerSetRingtone() {
        notifyActivityDone {
            checkWriteSettingsPermission()
        }
    }

    /**
     * 显示权限弹窗
     */
    fun showPermissionDialog() {
        // Type 1 is the dialog shown from onActivityResult when write-settings permission is still
        // missing; confirming does nothing more.
        ConfirmDialog(this, 1).apply {
            setListener(object : ConfirmDialog.Listener {
                override fun onConfirm() {
                }

            })
        }.show()
    }

    /**
     * 检查并申请权限
     */
    private fun checkWriteSettingsPermission() {
        // Write-settings is a special permission from API 23 on: without it the user is sent to
        // this app's system settings page, and the answer arrives in onActivityResult under
        // writeSettingsRequestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                // 申请 WRITE_SETTINGS 权限
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:$packageName")
                startActivityForResult(intent, writeSettingsRequestCode)
            } else {
                applyRingtone()
            }
        }
    }

    /**
     * 应用铃声
     */
    private fun applyRingtone() {
        //设置铃声
        RingtoneUtil.setRingtone(
            this, currentData?.audiourl, currentData?.title, currentData?.singer
        ,object : RingtoneUtil.OnRingtoneSetListener {
                // Only success leads further; the confirm dialog that follows records the file
                // path.
                override fun onSuccess() {

                    showSetSuccessDialog()
                }

        })
    }

    // 铃声设置成功后，确认时保存铃声文件路径
    private fun showSetSuccessDialog() {
        // Type 2 is the success dialog; the path is saved only when the user confirms, and it is
        // derived from the URL through DownloadUtil.getFilePath.
        ConfirmDialog(this, 2).apply {
            setListener(object : ConfirmDialog.Listener {
                override fun onConfirm() {
                    SpUtils.put("CallShowRing", DownloadUtil.getFilePath(currentData?.audiourl))
                }
            })
        }.show()
    }


    // 在 onActivityResult 中处理返回结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The user may return without granting, so canWrite is checked again instead of relying on
        // resultCode.
        if (requestCode == writeSettingsRequestCode) {
            if (Settings.System.canWrite(this)) {
                applyRingtone()
            } else {
                showPermissionDialog()
            }
        }
    }


    // MediaPlayer 准备好后的回调
    private val onPreparedListener = MediaPlayer.OnPreparedListener {
        // Cleared before start so that pausePlayer, which skips while preparing, can pause the
        // running preview.
        isPrepared = false
        mediaPlayer?.start() // 准备好后开始播放
    }

    // 检查媒体播放器是否正在播放
    private fun isPlayerPlaying(): Boolean {
        // False when the player is null, including after onDestroy.
        return mediaPlayer?.isPlaying == true
    }

    /**
     * Ties the write-settings request to its result in onActivityResult.
     */
    private val writeSettingsRequestCode = 10001

    /**
    网络状态切换
     */
    override fun onNetworkStateChanged() {
        // Network changes reload without a toast; only the try-again button asks for one.
        applyNetworkState()

    }

    // 按网络状态切换界面，无网络且 showToast 为 true 时提示
    private fun applyNetworkState(showToast: Boolean? = false) {
        // When connected, shows the list, hides both panels and reloads the current page; page is
        // not reset here.
        if (NetworkUtil.isConnected()) {
            findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            loadDataList()
        } else {
            findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            // showToast defaults to false, so only an explicit true shows the toast.
            if (showToast!!) {
                Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
    更新网络状态
     */
    private fun updateNetworkState() {
        // 检查网络连接状态并更新界面
        if (NetworkUtil.isConnected()) {
            // Same switch as applyNetworkState without the toast; refresh and load-more call it
            // after setting page.
            findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            loadDataList()
        } else {
            findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }
    }
}
