/*
 * Hosts a bottom bar of four tabs, each showing one fragment in fl_content. A tab switch hides
 * every known fragment in one transaction, then adds the chosen fragment on its first visit or
 * shows the kept instance later, so each fragment is created at most once. The four nullable
 * fields are the shared state: listeners fill their own field lazily, hideAllFragments reads all
 * of them, and initView refills them from the fragment manager after recreation. Which tab is
 * active is held only in each LinearLayout's isSelected flag, and a repeated click on the active
 * tab does nothing.
 */
package com.galvidex.llopl

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.galvidex.llopl.bbbvbn.BaseActivity
import com.galvidex.llopl.llopk.CoolingFragment
import com.galvidex.llopl.oeuyud.RingHomeFragment
import com.galvidex.llopl.oopplk.TabFourFragment
import com.galvidex.llopl.wwsdf.HomeFragment
import com.xy.callshow.make.R

    class MainActivity: BaseActivity() {
    init {
        Handler()
    }
    /**
     * Each tab's fragment stays null until its tab is first opened or initView recovers it from
     * the fragment manager.
     */
    var homeFragment: HomeFragment?=null
    var callFragment: CoolingFragment?=null
    var tabFourFragment: TabFourFragment?=null
    var ringFragment: RingHomeFragment?=null
    /**
     * Time of the last back press that showed the hint. At 0, the first press always shows it.
     */
    var lastBackPressTime: Long = 0

    override fun getLayoutId()= R.layout.activity_main

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Example: a press at 10000 ms gives 10000 − 0 > 2000, so the hint shows and 10000 is stored.
     * A press at 11500 gives 1500, so the activity finishes. A press at 13000 instead gives 3000,
     * so the hint shows again and the window restarts. A gap of exactly 2000 also finishes.
     */
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastBackPressTime > 2000) { // 如果距离上次返回键按下已经超过2秒
            Toast.makeText(this@MainActivity, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }

    override fun initData() {

    }

    /**
     * Needs ringFragment set first, as initView does, or the !! below throws. A ringFragment that
     * was restored with the others is shown again and they are hidden. Marking ll_one selected
     * makes its click listener do nothing until another tab is chosen.
     */
    fun selectDefaultTab() {
        // Dark status-bar font is applied here and again in every tab listener, so each tab ends
        // with the same status bar.
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()

        val transaction = supportFragmentManager.beginTransaction()


        if (ringFragment!!.isAdded) {
            hideAllFragments(transaction)
            transaction.show(ringFragment!!).commit()
        } else {
            // commit only schedules the transaction, so isAdded does not turn true until the
            // fragment manager runs it.
            transaction.add(R.id.fl_content, ringFragment!!).commit()
        }


        // The first tab gets the same highlight the ll_one listener applies. resetTabStyles is not
        // called, so the other tabs keep the look their layout gives them.
        val tvOne = findViewById<TextView>(R.id.tv_one)
        tvOne.setTextColor(resources.getColor(R.color.white))

        val ivOne = findViewById<ImageView>(R.id.iv_one)
        ivOne.setImageResource(R.drawable.xyhzz_smm_png)


        val ll = findViewById<LinearLayout>(R.id.ll_one)
        ll.isSelected = true
    }

    /**
     * Only queues hide operations on the caller's transaction; nothing changes until that
     * transaction is committed. Null fields are skipped, so unopened tabs add nothing. The
     * fragment about to be shown is hidden too, but its later show in the same transaction runs
     * after the hide and wins.
     */
    fun hideAllFragments(transaction: FragmentTransaction) {
        ringFragment?.let { transaction.hide(it) }
        homeFragment?.let { transaction.hide(it) }
        callFragment?.let { transaction.hide(it) }
        tabFourFragment?.let { transaction.hide(it) }
    }
    /**
     * Returns all four tabs to gray text, their unselected icons and isSelected false. Each
     * listener calls this before highlighting its own tab, which is what lets a previously active
     * tab respond to a click again.
     */
    fun resetTabStyles() {
        findViewById<LinearLayout>(R.id.ll_one).isSelected=false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false


        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.gray))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.gray))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.gray))
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.gray))

        findViewById<ImageView>(R.id.iv_one).setImageResource(R.drawable.xyhz_smm_png)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.drawable.xyh_smm_png)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.drawable.xyhx_smm_png)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.drawable.xyhw_smm_png)
    }

    /**
     * Each of the four listeners below follows the same order: return if already selected, hide
     * all, reset styles, set the status bar, add or show its fragment, highlight itself, then
     * commit.
     */
    override fun initView(savedInstanceState: Bundle?) {
        System.currentTimeMillis()
        // After a recreation the fragment manager already holds the tabs' fragments. They are
        // taken back here, so the tabs hide and show them instead of adding new ones on top.
        for (fragment in supportFragmentManager.fragments) when (fragment) {
            is RingHomeFragment -> ringFragment = fragment
            is HomeFragment -> homeFragment = fragment
            is CoolingFragment -> callFragment = fragment
            is TabFourFragment -> tabFourFragment = fragment
        }
        // Must be set before selectDefaultTab, which adds or shows it with !!.
        if (ringFragment == null) {
            ringFragment = RingHomeFragment()
        }

        // 默认选中第一个Tab
        selectDefaultTab()

        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
                return@setOnClickListener // 已经选中，直接返回
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragments(transaction)
            resetTabStyles()
            // Logs an analytics event keyed "tax". Tabs two and three log their own keys, while
            // tab four logs none.
            MobclickAgent.onEvent(this, "tax")
            ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init()

            // initView already created ringFragment, so this normally takes the show branch.
            if (ringFragment == null) {
                ringFragment = RingHomeFragment()
                transaction.add(R.id.fl_content, ringFragment!!)
            } else {
                transaction.show(ringFragment!!)
            }
            findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.white))
            findViewById<ImageView>(R.id.iv_one).setImageResource(R.drawable.xyhzz_smm_png)
            findViewById<LinearLayout>(R.id.ll_one).isSelected = true
            // One commit applies the hides and the show together as a single transaction.
            transaction.commit()
        }
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_two).isSelected) {
                return@setOnClickListener // 已经选中，直接返回
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragments(transaction)
            resetTabStyles()
            MobclickAgent.onEvent(this, "home")
            ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init()

            // Created and added only on the first visit. Later visits show the kept instance, so
            // its state survives tab switches.
            if (homeFragment == null) {
                homeFragment = HomeFragment()
                transaction.add(R.id.fl_content, homeFragment!!)
            } else {
                transaction.show(homeFragment!!)
            }

            findViewById<TextView>(R.id.tv_two) .setTextColor(resources.getColor(R.color.white))
            findViewById<ImageView>(R.id.iv_two) .setImageResource(R.drawable.xyhy_smm_png)
            findViewById<LinearLayout>(R.id.ll_two).isSelected = true
            transaction.commit()
        }

        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_three).isSelected) {
                return@setOnClickListener
            }

            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragments(transaction)// 隐藏所有Fragment
            resetTabStyles()
            MobclickAgent.onEvent(this, "mnicall")
            ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init()

            // The same lazy create-or-show pattern as the other tabs, keyed on callFragment.
            if (callFragment == null) {
                callFragment = CoolingFragment()
                transaction.add(R.id.fl_content, callFragment!!)
            } else {
                transaction.show(callFragment!!)
            }
            findViewById<TextView >(R.id.tv_three) .setTextColor(resources.getColor(R.color.white))
            findViewById<ImageView >(R.id.iv_three).setImageResource(R.drawable.xyha_smm_png)
            findViewById<LinearLayout>(R.id.ll_three).isSelected = true
            transaction.commit()
        }

        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener {
            // isSelected is true only for the tab last highlighted, so a repeat click skips the
            // whole transaction.
            if (findViewById<LinearLayout>(R.id.ll_four).isSelected) {
                return@setOnClickListener // 已经选中，直接返回
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragments(transaction)// 隐藏所有Fragment
            resetTabStyles()// 重置所有Tab的样式和选中状态
            ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init()// 初始化状态栏

            // tabFourFragment is created on the first visit and only shown after that.
            if (tabFourFragment == null) {
                tabFourFragment = TabFourFragment()
                transaction.add(R.id.fl_content, tabFourFragment!!)
            } else {
                transaction.show(tabFourFragment!!)
            }
            findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.white))
            findViewById<ImageView >(R.id.iv_four) .setImageResource(R.drawable.xyhww_smm_png)
            findViewById<LinearLayout>(R.id.ll_four).isSelected = true

            transaction.commit()
        }


    }
}
