package com.galvidex.llopl.oeuyud

import android.content.Intent

/**
 * Same target as OpenHotBgmAction; only the "name" extra differs.
 */
class OpenPopularSongsAction(private val pppat: PPPAT) : () -> Unit {
    override fun invoke() {
        val intent = Intent(pppat.requireActivity(), PPOTM::class.java)
        intent.putExtra("name", "时下流行歌曲")
        pppat.startActivity(intent)
    }
}
