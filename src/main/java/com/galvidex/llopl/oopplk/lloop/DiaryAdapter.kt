/*
 * Binds each DiaryEntry to the item_ring row, using its tv_title for the title and tv_singer for
 * the content.
 */
package com.galvidex.llopl.oopplk.lloop

import app.diary.core.calendar.model.DiaryEntry
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.callshow.make.R

class DiaryAdapter : BaseQuickAdapter<DiaryEntry, BaseViewHolder>(R.layout.item_ring) {
    override fun convert(holder: BaseViewHolder, item: DiaryEntry) {
        holder.setText(R.id.tv_title, item.title).setText(R.id.tv_singer, item.content)
    }
}
