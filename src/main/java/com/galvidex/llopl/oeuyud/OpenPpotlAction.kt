package com.galvidex.llopl.oeuyud

import android.content.Intent
import com.galvidex.llopl.PlaceholderActivity

/**
 * Starts PPOTL; requireContext throws if the fragment is not attached.
 */
class OpenPpotlAction(private val pppat: PPPAT) : () -> Unit {
    override fun invoke() {
        val intent = Intent(pppat.requireContext(), PlaceholderActivity::class.java)
        pppat.startActivity(intent)
    }
}
