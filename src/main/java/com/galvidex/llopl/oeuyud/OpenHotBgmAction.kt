/*
 * Opens RingActivity from the fragment's host activity, passing a fixed list name under the "name"
 * extra.
 */
package com.galvidex.llopl.oeuyud

import android.content.Intent
import com.quarolor.app.ui.RingActivity

class OpenHotBgmAction(private val pppat: RingHomeFragment) : () -> Unit {
    override fun invoke() {
        val intent = Intent(pppat.requireActivity(), RingActivity::class.java)
        intent.putExtra("name", "近期热门BGM")
        pppat.startActivity(intent)
    }
}
