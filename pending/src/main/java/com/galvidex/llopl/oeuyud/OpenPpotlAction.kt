package com.galvidex.llopl.oeuyud

import android.content.Intent

/**
 * Starts PPOTL; requireContext throws if the fragment is not attached.
 */
class OpenPpotlAction(private val pppat: PPPAT) : () -> Unit {
    override fun invoke() {
        val intent = Intent(pppat.requireContext(), PPOTL::class.java)
        pppat.startActivity(intent)
    }
}
