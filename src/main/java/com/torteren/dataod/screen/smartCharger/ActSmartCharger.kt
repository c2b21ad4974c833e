/*
 * Drives the smart-charger settings screen, where on/off switches are backed by values in
 * PreferenceUtils. onCreate shows either a first-use splash or the settings content, then copies
 * the saved values onto the switches, then wires the splash, toolbar and switch listeners. The
 * master sw_onoff switch also drives the wifi, brightness, bluetooth and sync switches, so
 * changing it writes several preference keys at once. Each status label turns blue when its switch
 * is on and grey when it is off, through setTextStatusColor.
 */
package com.torteren.dataod.screen.smartCharger

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.torteren.dataod.R
import com.torteren.dataod.screen.ActBase
import com.torteren.dataod.utils.Config
import com.torteren.dataod.utils.PreferenceUtils
import com.evrelin.data.clean.control.ConfigAllAds

class ActSmartCharger : ActBase() {
    /**
     * initData runs before initControl, so the saved values are put on the switches before any
     * listener exists. This way the restore neither writes back to preferences nor sets off the
     * master switch's cascade.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_charger)
        initView()
        initData()
        initAction()
        initControl()
    }

    /**
     * Only one of the two root panels is made visible here, the splash or the content, chosen by
     * whether the smart-charge function has been used before.
     */
    private fun initView() {
        initHeaderView()?.apply {
            findViewById<ImageView>(R.id.tbCharge_im_back_toolbar)?.visibility = View.VISIBLE
        }
        // On a first visit the splash stays up until its turn-on button is tapped (see
        // initAction), and that tap is what reveals the content panel.
        if (PreferenceUtils.isFirstUsedFunction(Config.FUNCTION.SMART_CHARGE)) {
            findViewById<View>(R.id.smartCharger_ll_splash_charger)?.visibility = View.VISIBLE

        } else {
            findViewById<LinearLayout>(R.id.smartCharger_ll_content)?.visibility = View.VISIBLE
        }

        // The callback hides the banner container
        ConfigAllAds.getInstance().loadBannerAds(
            this,
            findViewById<View>(R.id.smartCharger_ads_banner) as? ViewGroup,
            "ac_smart_charge"
        ) {
            findViewById<View>(R.id.smartCharger_ads_banner)?.visibility = View.GONE
        }

        // The non-null assertion makes this line throw if the layout has no
        // smartCharger_headerImage.
        Glide.with(this).load(R.drawable.bg_header_smart_charger)
            .into(findViewById<ImageView>(R.id.smartCharger_headerImage)!!)
    }

    /**
     * The banner is reloaded into the same container, with the same placement tag as in initView,
     * each time the screen resumes. The same callback hides it.
     */
    override fun onResume() {
        super.onResume()
        ConfigAllAds.getInstance().reloadIronBanner(
            this,
            findViewById<View>(R.id.smartCharger_ads_banner) as? ViewGroup,
            "ac_smart_charge"
        ) {
            findViewById<View>(R.id.smartCharger_ads_banner)?.visibility = View.GONE
        }
    }

    /**
     * initView reads this to reach the back button, so the toolbar's back and menu buttons are
     * searched for under smartCharger_toolbar.
     */
    override fun initHeaderView(): View? = findViewById(R.id.smartCharger_toolbar)

    /**
     * Each switch is matched to its preference key: wifi, brightness, bluetooth and "recharger
     * syncchonized" go through getValueRecharger, and the master switch and the battery-full
     * notice have their own getters. The keys must stay the same as the ones written in
     * initControl.
     */
    private fun initData() {
        findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_charging_finish)
            ?.apply { isChecked = PreferenceUtils.isNotifiBatteryFull() }
        findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_onoff)
            ?.apply { isChecked = PreferenceUtils.isOnSmartCharger() }
        findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_wifi)
            ?.apply { isChecked = PreferenceUtils.getValueRecharger("recharger wifi") }
        findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_brightness)
            ?.apply { isChecked = PreferenceUtils.getValueRecharger("recharger brightness") }
        findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_bluetooth)
            ?.apply { isChecked = PreferenceUtils.getValueRecharger("recharger bluetooth") }
        findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_synchronized)
            ?.apply { isChecked = PreferenceUtils.getValueRecharger("recharger syncchonized") }
        // The settings block is only made active, and given full opacity, when the master switch
        // is on. When it is off, nothing here changes the block, so it keeps whatever state the
        // layout gives it.
        if (PreferenceUtils.isOnSmartCharger()) {
            findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<LinearLayout>(R.id.ll_setting_charger)?.isEnabled =
                true
            // Wifi and bluetooth show their saved state as on/off text too, as their listeners do.
            findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<TextView>(R.id.tv_status_wifi)?.text =
                getString(if (PreferenceUtils.getValueRecharger("recharger wifi")) R.string.on else R.string.off)
            // Only wifi and bluetooth get on/off text. Brightness and sync show their state
            // through label color alone, both here and in their listeners.
            findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<TextView>(R.id.tv_status_bluetooth)?.text =
                getString(if (PreferenceUtils.getValueRecharger("recharger bluetooth")) R.string.on else R.string.off)
            findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<LinearLayout>(R.id.ll_setting_charger)?.alpha =
                1f
            findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_wifi)?.isEnabled =
                true
            findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_brightness)?.isEnabled =
                true
            findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_bluetooth)?.isEnabled =
                true
            findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_synchronized)?.isEnabled =
                true
            setTextStatusColor(
                findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<TextView>(R.id.tv_status_wifi),
                PreferenceUtils.getValueRecharger("recharger wifi")
            )
            setTextStatusColor(
                findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<TextView>(R.id.tv_status_brightness),
                PreferenceUtils.getValueRecharger("recharger brightness")
            )
            setTextStatusColor(
                findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<TextView>(R.id.tv_status_bluetooth),
                PreferenceUtils.getValueRecharger("recharger bluetooth")
            )
            setTextStatusColor(
                findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<TextView>(R.id.tv_status_sync),
                PreferenceUtils.getValueRecharger("recharger syncchonized")
            )
        }

    }

    /**
     * A CompoundButton calls its checked-change listener only when the state really changes. So a
     * change made in code to a switch (by sw_onoff below, or by the splash button) runs that
     * switch's listener too.
     */
    private fun initControl() {
        findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_charging_finish)
            ?.setOnCheckedChangeListener { _, isChecked ->
                PreferenceUtils.setNotifiBatteryFull(isChecked)
            }
        // Inside apply, the receiver is the TextView, and an unqualified findViewById would search
        // that view's own children. The inner lookups therefore name this@ActSmartCharger and find
        // the same status label again from the activity.
        findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_wifi)
            ?.setOnCheckedChangeListener { _, isCheck ->
                findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<TextView>(R.id.tv_status_wifi)?.apply {
                    if (isCheck) {
                        text = getString(R.string.on)
                        setTextStatusColor(
                            this@ActSmartCharger.findViewById<View>(R.id.smartCharger_contentSmartCharger)
                                ?.findViewById(R.id.tv_status_wifi),
                            true
                        )
                    } else {
                        setTextStatusColor(
                            this@ActSmartCharger.findViewById<View>(R.id.smartCharger_contentSmartCharger)
                                ?.findViewById(R.id.tv_status_wifi),
                            false
                        )
                        text = getString(R.string.off)
                    }

                }
                // The preference is saved after the label is updated, and this happens for both
                // user and code changes. When sw_onoff flips this switch, the key ends up written
                // twice with the same value.
                PreferenceUtils.setValueRecharger("recharger wifi", isCheck)

            }
        // Brightness has no on/off text, only the color change and the saved value.
        findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_brightness)
            ?.setOnCheckedChangeListener { _, isCheck ->

                setTextStatusColor(
                    findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<TextView>(
                        R.id.tv_status_brightness
                    ), isCheck
                )
                PreferenceUtils.setValueRecharger("recharger brightness", isCheck)


            }
        findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_bluetooth)
            ?.setOnCheckedChangeListener { _, isCheck ->
                findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<TextView>(R.id.tv_status_bluetooth)
                    ?.apply {
                        if (isCheck) {
                            text = getString(R.string.on)
                            setTextStatusColor(
                                this@ActSmartCharger.findViewById<View>(R.id.smartCharger_contentSmartCharger)
                                    ?.findViewById(R.id.tv_status_bluetooth), true
                            )
                        } else {
                            setTextStatusColor(
                                this@ActSmartCharger.findViewById<View>(R.id.smartCharger_contentSmartCharger)
                                    ?.findViewById(R.id.tv_status_bluetooth), false
                            )
                            text = getString(R.string.off)

                        }


                    }
                PreferenceUtils.setValueRecharger("recharger bluetooth", isCheck)

            }
        findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_synchronized)
            ?.setOnCheckedChangeListener { _, isCheck ->
                setTextStatusColor(
                    findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<TextView>(
                        R.id.tv_status_sync
                    ), isCheck
                )
                PreferenceUtils.setValueRecharger("recharger syncchonized", isCheck)


            }
        // Example with bluetooth on and the master switched off: wifi and brightness are unchecked
        // (their listeners save false), all four switches are disabled, bluetooth and sync are
        // unchecked (bluetooth's text becomes off), and all four keys are saved false. The block
        // then fades to 0.6 alpha.
        findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_onoff)
            ?.setOnCheckedChangeListener { _, isCheck ->
                PreferenceUtils.setSmartCharger(isCheck)
                // Wifi and brightness follow the master in both directions. Bluetooth and sync are
                // only forced off, so turning the master on enables them but keeps their saved
                // values.
                findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_wifi)?.isChecked =
                    isCheck
                findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_brightness)?.isChecked =
                    isCheck
                findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_wifi)?.isEnabled =
                    isCheck
                findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_brightness)?.isEnabled =
                    isCheck
                findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_synchronized)?.isEnabled =
                    isCheck
                findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_bluetooth)?.isEnabled =
                    isCheck
                // These writes repeat what the switch listeners already saved when the state
                // changed. They still write the key when a switch already held the new value and
                // so did not fire.
                PreferenceUtils.setValueRecharger("recharger wifi", isCheck)
                PreferenceUtils.setValueRecharger("recharger brightness", isCheck)
                // When turning on, bluetooth and sync are only enabled, not checked. Example: if
                // both were off before, they stay off but can now be tapped.
                if (isCheck) {
                    findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<LinearLayout>(R.id.ll_setting_charger)?.isEnabled =
                        true
                    findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<LinearLayout>(R.id.ll_setting_charger)?.alpha =
                        1f
                } else {
                    findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_synchronized)?.isChecked =
                        isCheck
                    findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_bluetooth)?.isChecked =
                        isCheck
                    PreferenceUtils.setValueRecharger("recharger bluetooth", isCheck)
                    PreferenceUtils.setValueRecharger("recharger syncchonized", isCheck)
                    findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<LinearLayout>(R.id.ll_setting_charger)?.isEnabled =
                        false
                    findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<LinearLayout>(R.id.ll_setting_charger)?.alpha =
                        0.6f
                }

            }
    }

    /**
     * A null label is skipped by the safe call. getColorRes comes from ActBase and turns the color
     * resource into the value used here.
     */
    fun setTextStatusColor(textView: TextView?, status: Boolean) {
        textView?.setTextColor(
            if (status) getColorRes(R.color.color_blue_base) else getColorRes(
                R.color.color_grey_vertical
            )
        )
    }

    /**
     * Listeners set here reach sw_onoff and sw_charging_finish, whose own listeners are attached
     * later in onCreate by initControl. Those listeners are therefore in place by the time the
     * turn-on button can be tapped.
     */
    fun initAction() {
        findViewById<View>(R.id.smartCharger_ll_splash_charger)
            ?.findViewById<ImageView>(R.id.smartCharger_ic_close)?.setOnClickListener { finish() }
        findViewById<View>(R.id.smartCharger_ll_splash_charger)?.findViewById<TextView>(R.id.smartCharger_tv_turn_on)
            ?.setOnClickListener {
                // The fade takes 1000 ms, and the splash is set to GONE only in onEnd. Until then
                // it stays laid out above the content, which is made visible right away below.
                YoYo.with(Techniques.FadeOutUp)
                    .duration(1000)
                    .onEnd { findViewById<View>(R.id.smartCharger_ll_splash_charger)?.visibility = View.GONE }
                    .playOn(findViewById(R.id.smartCharger_ll_splash_charger))
                findViewById<LinearLayout>(R.id.smartCharger_ll_content)?.visibility = View.VISIBLE
                // Recording the first use makes later visits to this screen open straight on the
                // content panel in initView.
                PreferenceUtils.setFirstUsedFunction(Config.FUNCTION.SMART_CHARGE)
                // Checking sw_onoff here runs its listener. That saves the smart-charger flag and
                // turns on and enables wifi and brightness, so a first-time user starts with the
                // feature on. Checking sw_charging_finish likewise saves the battery-full notice
                // as on.
                findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_onoff)
                    ?.isChecked = true
                findViewById<View>(R.id.smartCharger_contentSmartCharger)?.findViewById<SwitchCompat>(R.id.sw_charging_finish)
                    ?.isChecked = true
            }

        findViewById<View>(R.id.smartCharger_toolbar)?.findViewById<ImageView>(R.id.tbCharge_id_menu_toolbar)
            ?.setOnClickListener {
                // openScreenFunction is given this screen's function id, and then this activity is
                // closed.
                openScreenFunction(Config.FUNCTION.SMART_CHARGE)
                finish()
            }
        findViewById<View>(R.id.smartCharger_toolbar)?.findViewById<ImageView>(R.id.tbCharge_im_back_toolbar)
            ?.setOnClickListener { finish() }
    }
}
