/*
 * Binds a list of Drawable items to lock_ic_item rows, loading each one into the row's iv_data
 * ImageView through Glide with the context given to the constructor.
 */
package com.galvidex.llopl.llopk

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.callshow.make.R

class IconAdapter(val mcontext: Context) :
    BaseQuickAdapter<Drawable, BaseViewHolder>(R.layout.lock_ic_item) {

    override fun convert(holder: BaseViewHolder, item: Drawable) {
        Glide.with(mcontext)
            .load(item)
            .into(holder.getView<ImageView>(R.id.iv_data))
    }


}
