/*
 * Opens RingActivity from the fragment's host activity, with a different fixed list name in the
 * "name" extra.
 */
package com.galvidex.llopl.oeuyud

import android.content.Intent
import com.quarolor.app.ui.RingActivity

class OpenPopularSongsAction(private val pppat: RingHomeFragment) : () -> Unit {
    override fun invoke() {
        val intent = Intent(pppat.requireActivity(), RingActivity::class.java)
        intent.putExtra("name", "时下流行歌曲")
        pppat.startActivity(intent)
    }
}
