// Stand-in for the Kotlin Android Extensions' synthetic views of layout fragment_mine (the
// plug-in is gone from Kotlin): each view PPOTP uses, looked up by its id.
package kotlinx.android.synthetic.main.fragment_mine

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.xy.callshow.make.R

val Activity.rl_mine_top: View get() = findViewById(R.id.rl_mine_top)
val Activity.iv_back: View get() = findViewById(R.id.iv_back)
val Activity.fl_container: ViewGroup get() = findViewById(R.id.fl_container)
val Activity.rl_call_show: View get() = findViewById(R.id.rl_call_show)
val Activity.rl_set_local: View get() = findViewById(R.id.rl_set_local)
val Activity.rl_setting: View get() = findViewById(R.id.rl_setting)
val Activity.rl_xy: View get() = findViewById(R.id.rl_xy)
val Activity.rl_ys: View get() = findViewById(R.id.rl_ys)
val Activity.icon_gy_user: View get() = findViewById(R.id.icon_gy_user)
val Activity.rl_yjfk_mine: View get() = findViewById(R.id.rl_yjfk_mine)
val Activity.rl_sdk: View get() = findViewById(R.id.rl_sdk)
val Activity.rl_detailed: View get() = findViewById(R.id.rl_detailed)
