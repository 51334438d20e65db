/*
 * Shows the phone's temperature and whether a cooling run started in the last 30 minutes, and
 * opens CoolingActivity to start one. setupViews fits the top bar, fills in the temperature, binds
 * the button and then colours the screen. updateTemperature and updateCoolingState look up every
 * view through requireView, so they can only run while the fragment's view exists. When
 * CoolingActivity returns result 301 for request 300, only the colours are refreshed. Showing the
 * fragment again after it was hidden refreshes only the temperature.
 */
package com.galvidex.llopl.llopk

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.util.core.ClickHelper
import app.common.SpUtils
import common.tools.util.StatusBarUtil
import app.permission.util.TemperatureUtils
import app.permission.notifyActivityReady
import com.galvidex.llopl.bbbvbn.BaseFragment
import java.util.Date

class CoolingFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return com.xy.callshow.make.R.layout.fragment_cool
    }

    /**
     * Nothing is reloaded here; the temperature is refreshed from onHiddenChanged instead.
     */
    override fun onResumeData() {

    }

    override fun setupViews() {
        StatusBarUtil.fitTopView(
            requireActivity(),
            requireView().findViewById(com.xy.callshow.make.R.id.rl_cool_top)
        )
        // Runs before updateCoolingState; the two touch different properties of the shared views,
        // so neither result depends on the other.
        updateTemperature()
        requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_to_cooling).also {
            ClickHelper.bindClick(
                it,
                object : ClickHelper.Callback {
                    override fun onClick() {
                        requireActivity().notifyActivityReady {
                            // Request code 300 is what onActivityResult matches on, so a change
                            // here needs the same change there.
                            startActivityForResult(
                                Intent(
                                    requireActivity(),
                                    CoolingActivity::class.java
                                ), 300
                            )
                        }
                    }
                }
            )
        }
        // Sets the first blue or red styling from the stored cooling timestamp.
        updateCoolingState()

    }

    /**
     * Picks one of two parallel styling sets. If the value stored under "start_cooling_time" is
     * less than 1800000 ms (30 minutes) old, it applies blue colours, the ic_cooling_fan image and
     * the shape_cooling_done button. Otherwise it applies top_red colours, the red fan image and
     * shape_cooling_red. For example, a start 600000 ms ago gives 600000 < 1800000, so blue; a
     * start 2000000 ms ago falls to red. A view styled in one branch needs a matching line in the
     * other, or it keeps whatever state was applied last.
     */
    fun updateCoolingState() {
        // Cooled within the last 30 minutes
        if (Date().time - SpUtils.getLong("start_cooling_time") < 1800000) {
            requireView().findViewById<CircleProgressView>(com.xy.callshow.make.R.id.circle_progress)
                .setProgressColor(
                    requireActivity().resources.getColor(com.xy.callshow.make.R.color.blue)
                )
            requireView().findViewById<CircleProgressView>(com.xy.callshow.make.R.id.circle_progress)
                .setBackgroundCircleColor(
                    requireActivity().resources.getColor(com.xy.callshow.make.R.color.blueish)
                )
            requireView().findViewById<ImageView>(com.xy.callshow.make.R.id.iv_temp)
                .setImageResource(com.xy.callshow.make.R.mipmap.ic_cooling_fan)
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_temp_one)
                .setTextColor(requireActivity().resources.getColor(com.xy.callshow.make.R.color.blue))
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_temp_two)
                .setTextColor(requireActivity().resources.getColor(com.xy.callshow.make.R.color.blue))
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_one)
                .setTextColor(requireActivity().resources.getColor(com.xy.callshow.make.R.color.blue))
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_two)
                .setTextColor(requireActivity().resources.getColor(com.xy.callshow.make.R.color.blue))
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_three)
                .setTextColor(requireActivity().resources.getColor(com.xy.callshow.make.R.color.blue))
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_four)
                .setTextColor(requireActivity().resources.getColor(com.xy.callshow.make.R.color.blue))
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_five)
                .setTextColor(requireActivity().resources.getColor(com.xy.callshow.make.R.color.blue))
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_six)
                .setTextColor(requireActivity().resources.getColor(com.xy.callshow.make.R.color.blue))
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_seven)
                .setTextColor(requireActivity().resources.getColor(com.xy.callshow.make.R.color.blue))
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_to_cooling)
                .setBackgroundResource(com.xy.callshow.make.R.drawable.shape_cooling_done)

        } else {
            // Also taken when the stored time is far in the past, since the difference then
            // exceeds the 30-minute window.
            requireView().findViewById<CircleProgressView>(com.xy.callshow.make.R.id.circle_progress)
                .setProgressColor(
                    requireActivity().resources.getColor(com.xy.callshow.make.R.color.top_red)
                )
            requireView().findViewById<CircleProgressView>(com.xy.callshow.make.R.id.circle_progress)
                .setBackgroundCircleColor(
                    requireActivity().resources.getColor(com.xy.callshow.make.R.color.top_red_ripple)
                )
            requireView().findViewById<ImageView>(com.xy.callshow.make.R.id.iv_temp)
                .setImageResource(com.xy.callshow.make.R.mipmap.ic_cooling_fan_red)
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_temp_one)
                .setTextColor(requireActivity().resources.getColor(com.xy.callshow.make.R.color.top_red))
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_temp_two)
                .setTextColor(requireActivity().resources.getColor(com.xy.callshow.make.R.color.top_red))
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_one)
                .setTextColor(requireActivity().resources.getColor(com.xy.callshow.make.R.color.top_red))
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_two)
                .setTextColor(requireActivity().resources.getColor(com.xy.callshow.make.R.color.top_red))
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_three)
                .setTextColor(requireActivity().resources.getColor(com.xy.callshow.make.R.color.top_red))
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_four)
                .setTextColor(requireActivity().resources.getColor(com.xy.callshow.make.R.color.top_red))
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_five)
                .setTextColor(requireActivity().resources.getColor(com.xy.callshow.make.R.color.top_red))
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_six)
                .setTextColor(requireActivity().resources.getColor(com.xy.callshow.make.R.color.top_red))
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_seven)
                .setTextColor(requireActivity().resources.getColor(com.xy.callshow.make.R.color.top_red))
            requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_to_cooling)
                .setBackgroundResource(com.xy.callshow.make.R.drawable.shape_cooling_red)
        }

    }

    /**
     * Shows one reading three ways: its integer part as text, twice its value as animated
     * progress, and its integer part inside the tip sentence. For example, 38.6 shows "38",
     * progress 77.2, and 38° in the tip. toInt truncates rather than rounds, so 38.9 also shows
     * 38.
     */
    fun updateTemperature() {
        requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_temp_one).text =
            TemperatureUtils.getInfo().getTemperature()
                .toInt().toString()
        // Doubling maps a reading of 50 to a progress of 100.
        requireView().findViewById<CircleProgressView>(com.xy.callshow.make.R.id.circle_progress).setProgress(
            TemperatureUtils.getInfo()
                .getTemperature()
                .toFloat() * 2, true
        )
        requireView().findViewById<TextView>(com.xy.callshow.make.R.id.tv_tem_tip).text =
            "当前手机温度" + TemperatureUtils.getInfo()
                .getTemperature().toInt() + "°，降温可缓解手机发热"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 300 paired with result 301 refreshes the colours; any other result leaves
        // the previous state on screen.
        if (requestCode == 300 && resultCode == 301) {
            updateCoolingState()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only the temperature is refreshed on re-show. The colours change only when
        // updateCoolingState runs, so a 30-minute window that ended while the fragment was hidden
        // still shows as blue.
        if (!hidden) {
            updateTemperature()
        }
    }


}
