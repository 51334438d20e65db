/*
 * Shows ring rows from RingListResponse.Data, binding title and singer and colouring the title by
 * isPlaying. Taps and long presses are caught once in init and forwarded to whichever of the two
 * listener objects is set. With both set, the click listener hears each event first, then the
 * select listener.
 */
package com.quuwd.fffgh

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dddfg.vvgty.RingListResponse
import com.xy.callshow.make.R

/**
 * A list of rings: a tap on a row plays it, a long press opens the set-ring dialog; either
 * listener shape hears both. The playing row's title is coloured.
 */
class RingAdapter : BaseQuickAdapter<RingListResponse.Data, BaseViewHolder>(R.layout.item_ring) {
    interface ItemClickListener {
        fun onItemClick(position: Int, bean: RingListResponse.Data)
        fun onItemLongClick(bean: RingListResponse.Data)
    }

    interface ItemSelectListener {
        fun onItemPrepared(bean: RingListResponse.Data)
        fun onItemSelected(position: Int, bean: RingListResponse.Data)
    }

    private var clickListener: ItemClickListener? = null
    private var selectListener: ItemSelectListener? = null

    fun setItemClickListener(listener: ItemClickListener) {
        clickListener = listener
    }

    fun setItemSelectListener(listener: ItemSelectListener) {
        selectListener = listener
    }

    /**
     * Installed once at construction; the setters only swap the target, so a listener set later
     * still receives events.
     */
    init {
        setOnItemClickListener { _, _, position ->
            clickListener?.onItemClick(position, getItem(position))
            selectListener?.onItemSelected(position, getItem(position))
        }
        setOnItemLongClickListener { _, _, position ->
            clickListener?.onItemLongClick(getItem(position))
            selectListener?.onItemPrepared(getItem(position))
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
    }

    /**
     * The colour follows isPlaying at bind time, so changing that flag recolours a row only after
     * the row is rebound.
     */
    override fun convert(holder: BaseViewHolder, item: RingListResponse.Data) {
        holder.setText(R.id.tv_title, item.title)
            .setText(R.id.tv_singer, item.singer)
            .setTextColor(R.id.tv_title, ContextCompat.getColor(context, if (item.isPlaying) R.color.chosen else R.color.text))
    }
}
