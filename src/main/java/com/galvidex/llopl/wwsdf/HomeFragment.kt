/*
 * setupViews puts the adapter in a two-column grid, opens VideoDetailActivity with the tapped
 * video's id, title and url extras, and fills the grid from getVideoList in a coroutine on the
 * main dispatcher.
 */
package com.galvidex.llopl.wwsdf

import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.api.ApiClient
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.bean.VideoData
import com.galvidex.llopl.bbbvbn.BaseFragment
import com.norrovel.bnngh.VideoDetailActivity
import com.xy.callshow.make.R
import common.tools.util.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The call-show videos from the API; a tap opens the video's page. */
class HomeFragment : BaseFragment() {
    /**
     * Reuses the item_keyword row, so each cell shows only the video title.
     */
    val adapter = object : BaseQuickAdapter<VideoData, BaseViewHolder>(R.layout.item_keyword) {
        override fun convert(holder: BaseViewHolder, item: VideoData) {
            holder.setText(R.id.tv_keyword, item.title)
        }
    }

    override fun getLayoutId() = R.layout.fragment_home

    override fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.rv_video).also {
            it.layoutManager = GridLayoutManager(context, 2)
            it.adapter = adapter
        }
        // The three extras match the names VideoDetailActivity reads in initView.
        adapter.setOnItemClickListener { _, _, position ->
            val video = adapter.getItem(position)
            startActivity(
                Intent(context, VideoDetailActivity::class.java)
                    .putExtra("id", video.id).putExtra("title", video.title).putExtra("url", video.url)
            )
        }
        CoroutineScope(Dispatchers.Main).launch {
            // Any exception from the request ends in the toast, and the grid keeps the rows it
            // had.
            try {
                adapter.setList(ApiClient(1).createService().getVideoList().data)
            } catch (e: Exception) {
                ToastUtil.show("网络连接异常！")
            }
        }
    }
}
