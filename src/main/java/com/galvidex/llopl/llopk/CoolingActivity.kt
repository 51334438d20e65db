/*
 * Lists the icons of the launcher activities in a five-column grid and the steps of
 * R.array.cooling_steps. A main-thread Handler then ticks one step every 800 ms. After the last
 * step it stores the current time in milliseconds, sets result code 301 and finishes. onDestroy
 * clears every pending post, so no tick touches the adapter after the screen is gone.
 */
package com.galvidex.llopl.llopk

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.SpUtils
import app.data.model.item.CoolingStep
import com.galvidex.llopl.bbbvbn.BaseActivity
import com.xy.callshow.make.R
import java.util.Date

/**
 * The cooling: the installed apps' icons, and the cooling steps ticked one by one; then the time
 * is stored as start_cooling_time and the page returns 301.
 */
class CoolingActivity : BaseActivity() {
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var steps: MessageAdapter

    override fun getLayoutId() = R.layout.activity_cooling

    override fun initView(savedInstanceState: Bundle?) {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val icons = packageManager.queryIntentActivities(launcher, 0).map { it.loadIcon(packageManager) }
        findViewById<RecyclerView>(R.id.rv_icons).apply { layoutManager = GridLayoutManager(context, 5) }.adapter =
            IconAdapter(this).apply { setList(icons) }
        steps = MessageAdapter(this)
        steps.setList(resources.getStringArray(R.array.cooling_steps).map { CoolingStep(it) })
        findViewById<RecyclerView>(R.id.rv_steps).apply { layoutManager = LinearLayoutManager(context) }.adapter = steps
        tick(0)
    }

    /**
     * Each tick schedules the next one. With four steps they land at 800, 1600, 2400 and 3200 ms
     * and the finish at 4000 ms, and with no steps the screen finishes after 800 ms.
     */
    private fun tick(step: Int) {
        handler.postDelayed({
            if (step < steps.data.size) {
                steps.data[step].isChecked = true
                steps.notifyItemChanged(step)
                tick(step + 1)
            } else {
                SpUtils.put("start_cooling_time", Date().time)
                setResult(301)
                finish()
            }
        }, 800)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
