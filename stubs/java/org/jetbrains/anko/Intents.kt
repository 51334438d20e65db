// Stand-in for Anko's startActivity, which is not served: opens activity T.
package org.jetbrains.anko

import android.content.Context
import android.content.Intent

inline fun <reified T : android.app.Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))
