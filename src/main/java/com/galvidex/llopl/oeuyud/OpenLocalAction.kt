package com.galvidex.llopl.oeuyud

import android.content.Intent
import com.galvidex.llopl.PlaceholderActivity

/**
 * Starts the local rings page; requireContext throws if the fragment is not attached.
 */
class OpenLocalAction(private val pppat: RingHomeFragment) : () -> Unit {
    override fun invoke() {
        val intent = Intent(pppat.requireContext(), PlaceholderActivity::class.java)
        pppat.startActivity(intent)
    }
}
