/*
 * Binds CoolingStep items to lock_msg_list_item rows. The message goes into msg_tv, and isChecked
 * decides which of the yd_iv and jc_iv images is shown.
 */
package com.galvidex.llopl.llopk

import android.content.Context
import app.data.model.item.CoolingStep
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.callshow.make.R

class MessageAdapter(mcontext: Context) :
    BaseQuickAdapter<CoolingStep, BaseViewHolder>(R.layout.lock_msg_list_item) {

    override fun convert(holder: BaseViewHolder, item: CoolingStep) {
        holder.setText(R.id.msg_tv,item.getMessage())
        // Each branch sets both images so that exactly one is visible; recycled rows would
        // otherwise keep the previous item's visibility.
        if (!item.isChecked()){
            holder.setVisible(R.id.yd_iv,true)
            holder.setGone(R.id.jc_iv,true)
        }else{
            holder.setGone(R.id.yd_iv,true)
            holder.setVisible(R.id.jc_iv,true)
        }

    }


}
