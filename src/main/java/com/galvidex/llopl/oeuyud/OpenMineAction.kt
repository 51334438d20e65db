/*
 * Starts the PPOTP screen from the fragment; requireContext throws if the fragment is not
 * attached.
 */
package com.galvidex.llopl.oeuyud

import android.content.Intent
import com.galvidex.llopl.bbgyt.PPOTP

class OpenMineAction(private val pppat: RingHomeFragment) : () -> Unit {
    override fun invoke() {
        val intent = Intent(pppat.requireContext(), PPOTP::class.java)
        pppat.startActivity(intent)
    }
}
