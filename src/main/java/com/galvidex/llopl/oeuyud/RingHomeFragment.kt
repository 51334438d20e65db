/*
 * setupViews gives the hot and search adapters HotRingClickListener and SearchRingClickListener,
 * built with this fragment, which work on its public lists, indices and player calls; it then
 * loads the hot list. refreshList fills hotList or searchList, as listType says. A long press on a
 * search row calls selectRing, and playRing downloads the stored selectedRing and passes it to
 * downloaded, which shows a toast or sets the ringtone.
 */
package com.galvidex.llopl.oeuyud

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.SpUtils
import app.network.api.ApiClient
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dddfg.vvgty.RingListResponse
import com.galvidex.llopl.bbbvbn.BaseFragment
import com.prilelix.app.ui.RingRankActivity
import com.quuwd.fffgh.RingAdapter
import com.xy.callshow.make.R
import common.download.core.DownloadListener
import common.download.core.DownloadTask
import common.download.core.DownloadUtil
import common.feature.core.ring.RingtoneUtil
import common.tools.util.ThreadUtil
import common.tools.util.ToastUtil
import common.widget.dialog.RingSetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.await

/**
 * The ring home: the hot list, a search with its history and results, and the entries to the ring
 * lists, the four ranks, the local rings and the mine page. One preview player serves both lists.
 */
class RingHomeFragment : BaseFragment() {
    /**
     * Public so the click listeners in this package can read and replace these lists and notify
     * the adapters.
     */
    var hotRingAdapter: RingAdapter? = null
    var searchRingAdapter: RingAdapter? = null
    var historyAdapter: KeywordAdapter? = null
    var hotList: MutableList<RingListResponse.Data> = mutableListOf()
    var searchList: MutableList<RingListResponse.Data> = mutableListOf()

    /** Rows of another ring list, whose marks the two lists' taps clear; this page loads none. */
    val ringList = mutableListOf<RingListResponse.Data>()
    var searchHistory: SearchHistory? = null
    /**
     * Trimmed text of et_search, set on each tv_search tap; refreshList sends it, or an empty
     * string when null.
     */
    var searchText: String? = null

    /** What [refreshList] loads: "editText" the search results, anything else the hot list. */
    var listType = "hot"
    /**
     * Row last tapped in each list, -1 for none; a search tap stores its position and sets
     * hotIndex back to -1.
     */
    var hotIndex = -1
    var searchIndex = -1
    var pausedByUser = false
    /**
     * 1 while a preview is loading or playing, 0 otherwise: the search click listener sets 1
     * before playUrl, and pausePlayer and clearMarks set 0.
     */
    private var playbackState = 0
    private var selectedRing: RingListResponse.Data? = null
    private val mediaPlayer = MediaPlayer()

    /** A preview is loading or playing. */
    val isPlayerPlaying get() = playbackState == 1

    override fun getLayoutId() = R.layout.fragment_ring_home

    override fun setupViews() {
        val view = requireView()
        hotRingAdapter = RingAdapter().apply { setItemClickListener(HotRingClickListener(this@RingHomeFragment)) }
        searchRingAdapter = RingAdapter().apply { setItemClickListener(SearchRingClickListener(this@RingHomeFragment)) }
        historyAdapter = KeywordAdapter()
        searchHistory = SearchHistory()
        for ((id, adapter) in listOf(R.id.rv_hot to hotRingAdapter, R.id.rv_search to searchRingAdapter)) {
            view.findViewById<RecyclerView>(id).apply { layoutManager = LinearLayoutManager(context) }.adapter = adapter
        }
        view.findViewById<RecyclerView>(R.id.re_ring_ssls).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<View>(R.id.tv_search).setOnClickListener {
            searchText = view.findViewById<EditText>(R.id.et_search).text.toString().trim()
            if (searchText!!.isNotEmpty()) RefreshSearchHistory(this)()
        }
        val entries = mapOf(
            R.id.tv_hot_bgm to OpenHotBgmAction(this), R.id.tv_popular to OpenPopularSongsAction(this),
            R.id.tv_local to OpenLocalAction(this), R.id.tv_mine to OpenMineAction(this),
        )
        entries.forEach { (id, action) -> view.findViewById<View>(id).setOnClickListener { action() } }
        // Each rank view starts RingRankActivity with its subid string and, as "name", the tapped
        // view's own text.
        val ranks = mapOf(R.id.tv_rank_new to "101", R.id.tv_rank_rise to "102", R.id.tv_rank_popular to "103", R.id.tv_rank_hot to "104")
        ranks.forEach { (id, subId) ->
            view.findViewById<TextView>(id).setOnClickListener {
                startActivity(Intent(context, RingRankActivity::class.java).putExtra("subid", subId).putExtra("name", (it as TextView).text))
            }
        }
        // prepareAsync in playUrl returns at once; playback starts here when preparation ends.
        mediaPlayer.setOnPreparedListener { it.start() }
        // A finished preview sets the state to 0 and clears the marks in both lists.
        mediaPlayer.setOnCompletionListener { clearMarks() }
        refreshList()
    }

    fun refreshList() {
        val search = listType == "editText"
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val api = ApiClient(2).createService()
                // The hot list is requested with id 2, px 0 and ps 20; the search sends only the
                // keyword.
                val call = if (search) api.searchRing(searchText.orEmpty()) else api.getRingList(mapOf("id" to 2, "px" to 0, "ps" to 20))
                // A null data field becomes an empty list, so the adapter is emptied rather than
                // keeping old rows.
                val rings = call.await().data ?: mutableListOf()
                if (search) searchList = rings else hotList = rings
                (if (search) searchRingAdapter else hotRingAdapter)?.setList(rings)
            } catch (e: Exception) {
                // Any failure, network or parsing, only shows this toast; both lists keep their
                // previous rows.
                ToastUtil.show("网络连接异常！")
            }
        }
    }

    fun setPlaybackState(state: Int) {
        playbackState = state
    }

    fun playUrl(url: String?) {
        // reset returns the player to its idle state, which setDataSource needs, whatever the
        // previous preview was doing.
        mediaPlayer.reset()
        mediaPlayer.setDataSource(url)
        mediaPlayer.prepareAsync()
    }

    fun pausePlayer() {
        // pause is only valid while playing; otherwise, for example during preparation, reset
        // drops the pending preview.
        if (mediaPlayer.isPlaying) mediaPlayer.pause() else mediaPlayer.reset()
        setPlaybackState(0)
        pausedByUser = true
    }

    /**
     * Clears the isPlaying flag on every row of both lists and redraws them; hotIndex and
     * searchIndex keep their values.
     */
    private fun clearMarks() {
        setPlaybackState(0)
        (hotList + searchList).forEach { it.isPlaying = false }
        hotRingAdapter?.notifyDataSetChanged()
        searchRingAdapter?.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        if (isPlayerPlaying) {
            pausePlayer()
            clearMarks()
        }
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    fun selectRing(bean: RingListResponse.Data) {
        selectedRing = bean
        // The dialog's three actions run EnableFlagAction, DisableFlagAction and
        // ShareFriendLinkAction, the last with the pressed row.
        RingSetDialog(requireActivity(), bean).apply {
            setOnActionListener(object : RingSetDialog.OnActionListener {
                override fun onSetRingtone() = EnableFlagAction(this@RingHomeFragment)()
                override fun onDownload() = DisableFlagAction(this@RingHomeFragment)()
                override fun onSetColorRing() = ShareFriendLinkAction(this@RingHomeFragment, bean)()
            })
        }.show()
    }

    /** Downloads the chosen ring; with [setRingtone], then makes it the ringtone. */
    fun playRing(setRingtone: Boolean) {
        // Captures the ring now, so a later selectRing does not change which ring this download
        // finishes with.
        val ring = selectedRing ?: return
        DownloadUtil.download(ring.audiourl, object : DownloadListener {
            override fun onCompleted(task: DownloadTask?) {
                // onCompleted and onError post to the UI thread; onAlreadyDownload calls
                // downloaded on the thread that reports it.
                ThreadUtil.runOnUiThread { downloaded(ring, setRingtone, "下载成功") }
            }

            override fun onAlreadyDownload() = downloaded(ring, setRingtone, "已下载")

            override fun onError(task: DownloadTask?, errorCode: Int) {
                ThreadUtil.runOnUiThread { ToastUtil.show("网络连接异常！") }
            }
        })
    }

    private fun downloaded(ring: RingListResponse.Data, setRingtone: Boolean, message: String) {
        val context = requireContext()
        if (!setRingtone) {
            ToastUtil.show(message)
        } else if (!Settings.System.canWrite(context)) {
            // Without WRITE_SETTINGS the system screen for this package opens and the ringtone is
            // not set; nothing here retries.
            startActivity(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.packageName)))
        } else {
            RingtoneUtil.setRingtone(context, ring.audiourl, ring.title, ring.singer, object : RingtoneUtil.OnRingtoneSetListener {
                override fun onSuccess() = ToastUtil.show("铃声设置成功")
            })
        }
    }
}

/** The searched keywords, oldest first, kept in the key-value store (the last ten). */
class SearchHistory {
    /**
     * Keywords are stored as one newline-joined string; empty pieces are dropped, so a value with
     * no keywords gives an empty list.
     */
    val keywords: List<String> get() = SpUtils.getString("search_history").split('\n').filter { it.isNotEmpty() }

    /**
     * A repeated keyword moves to the end: [a, b, c] plus b gives [a, c, b]; with ten stored, a
     * new one pushes out the first.
     */
    fun addKeyword(keyword: String) = SpUtils.put("search_history", (keywords - keyword + keyword).takeLast(10).joinToString("\n"))
}

class KeywordAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_keyword) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_keyword, item)
    }
}
