/*
 * Builds the personal screen, which inflates a layout, sets the header title and gives each row a
 * click action: open settings, send feedback, open a store page, open a web page, share, rate or
 * change language. Changing language takes two dialogs in order. The choice dialog saves the
 * language code and its index and applies the locale. A confirm dialog then rebuilds the app
 * language context, broadcasts a locale change and restarts at the splash screen. Native ads load
 * only when loadNativeAds is called, and a flag keeps repeat calls from starting another load.
 */
package com.torteren.dataod.screen.main.personal

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.torteren.dataod.CleanOdApplication
import com.torteren.dataod.R
import com.torteren.dataod.dialog.RateAppDialog
import com.torteren.dataod.screen.FragmentBase
import com.torteren.dataod.screen.setting.ActSetting
import com.torteren.dataod.screen.splash.ActSplash
import com.torteren.dataod.utils.PreferenceUtils
import com.torteren.dataod.utils.Utils
import com.evrelin.data.clean.control.ConfigAllAds
import com.evrelin.data.clean.tracking.Analytic
import com.evrelin.data.clean.utils.UtilsApp

class FragmentSetting : FragmentBase(){
    /**
     * Set to true before a load starts; only the trailing lambda of loadNativeAds sets it back to
     * false, so calls made before that are ignored.
     */
    private var mIsLoadNativeAds = false

    companion object {
        /**
         * No arguments are passed; the Bundle attached here is empty.
         */
        fun newInstance(): FragmentSetting {
            val args = Bundle()
            val fragment = FragmentSetting()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_persional_new, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both helpers find views through view, which is non-null only after onCreateView has
        // returned, so they run here.
        initData()
        initAction()
    }

    fun loadNativeAds() {
        if (mIsLoadNativeAds) {
            return
        }

        mIsLoadNativeAds = true

        lifecycleActivity?.run {
            ConfigAllAds.instance.loadNativeAds(
                activity = this,
                llNativeContainer = view?.findViewById<View>(R.id.fmHomePersonal_nativeAds) as ViewGroup,
                screen = "ac_home"
            ) {
                // This lambda hides the ad container and clears the flag, which lets a later call
                // try loading again.
                view?.findViewById<View>(R.id.fmHomePersonal_nativeAds)?.visibility = View.GONE
                mIsLoadNativeAds = false
            }
        }
    }

    private fun initData() {
        view?.findViewById<View>(R.id.personal_header)?.findViewById<TextView>(R.id.commonHeader_tvTitle)
            ?.setText(getStringRes(R.string.title_persional))

    }

    /**
     * Returns the same header whose title initData sets; it is null before the view exists.
     */
    override fun initHeaderView(): View? {
        return view?.findViewById<View>(R.id.personal_header)
    }

    fun initAction() {
        // Every lookup uses safe calls, so a row missing from the layout just gets no listener.
        view?.findViewById<LinearLayout>(R.id.fmPersonal_ll_settings)?.setOnClickListener {
            // Here the event is logged and the activity started only while a context is attached.
            context?.let {
                Analytic.logEventSettingFragment(it, "click_settings")
                startActivity(Intent(lifecycleActivity, ActSetting::class.java))
            }

        }
        view?.findViewById<LinearLayout>(R.id.fmPersonal_ll_feedback)?.setOnClickListener {
            Analytic.logEventSettingFragment(context, "click_feedback")
            lifecycleActivity?.let {
                UtilsApp.sendFeedBack(it, getStringRes(R.string.app_name))
            }
        }
        view?.findViewById<LinearLayout>(R.id.fmPersonal_ll_game)?.setOnClickListener {
            lifecycleActivity?.let {
                UtilsApp.openStore(it, "com.ralbelio.cleanandroid")
            }

        }

        view?.findViewById<LinearLayout>(R.id.fmPersonal_ll_like_fb)?.setOnClickListener {
            lifecycleActivity?.let {
                UtilsApp.openBrowser(it, resources.getString(R.string.link_fb))
            }
        }
        view?.findViewById<LinearLayout>(R.id.fmPersonal_ll_share)?.setOnClickListener {
            Analytic.logEventSettingFragment(context, "click_share")
            lifecycleActivity?.let {
                UtilsApp.shareApp(it)
            }
        }
        view?.findViewById<LinearLayout>(R.id.fmPersonal_ll_languages)?.setOnClickListener {
            Analytic.logEventSettingFragment(context, "click_languages")
            showLanguageDialog()
        }

        view?.findViewById<LinearLayout>(R.id.fmPersonal_ll_rate)?.setOnClickListener {
            Analytic.logEventSettingFragment(context, "click_rate")
            lifecycleActivity?.run {
                supportFragmentManager.let { fragmentManager ->
                    // High ratings go to the store, low ratings to feedback
                    RateAppDialog.getInstance {
                        // The split is strictly above 3: a rating of 4 opens the store page, while
                        // a rating of 3 sends feedback.
                        if (it > 3) {
                            lifecycleActivity?.let { activity -> UtilsApp.openStore(activity, "com.ralbelio.cleanandroid") }
                        } else {
                            lifecycleActivity?.let { activity -> UtilsApp.sendFeedBack(activity, getStringRes(R.string.app_name)) }
                        }
                    }.show(fragmentManager, null)
                }
            }
        }
    }

    private fun showLanguageDialog() {
        // Both dialog lambdas capture this variable. The single-choice callback updates it and OK
        // reads it, so pressing OK without choosing again re-saves the stored index.
        var checkedItem = PreferenceUtils.languageIndex
        val listLanguage =
            CleanOdApplication.context().resources.getStringArray(R.array.arrLanguage) // lấy mảng tên ngôn ngữ
        // This array must match arrLanguage by position, because the index chosen in the names
        // list is used to read it.
        val listLanguageCode =
            CleanOdApplication.context().resources.getStringArray(R.array.language_code) // lấy mã ngôn ngữ
        val dialog = AlertDialog.Builder(context)
            .setTitle(getStringRes(R.string.change_languages))
            .setNeutralButton(getStringRes(R.string.cancel)) { _, _ -> }
            .setPositiveButton(getStringRes(R.string.ok)) { _, _ ->
                PreferenceUtils.saveLanguage(listLanguageCode[checkedItem])
                PreferenceUtils.saveLanguageIndex(checkedItem)
                Utils.setSystemLocale(
                    listLanguageCode[checkedItem],
                    CleanOdApplication.context()
                )
                // Confirming only follows a saved choice. If the user cancels there, the new
                // language stays saved but the app is not restarted.
                showDialogConfirmExit()
            }
            .setSingleChoiceItems(
                listLanguage,
                checkedItem
            ) { _, which ->
                checkedItem = which
            }

        // The dialog is shown only when an activity is attached and not finishing; otherwise
        // nothing is shown.
        lifecycleActivity?.run {
            if (!isFinishing) {
                dialog.show()
            }
        }
    }

    private fun showDialogConfirmExit() {
        val dialog = AlertDialog.Builder(context)
            .setMessage(getStringRes(R.string.text_confirm_exit))
            .setNeutralButton(getStringRes(R.string.cancel)) { _, _ -> }
            .setPositiveButton(getStringRes(R.string.ok)) { _, _ ->
                CleanOdApplication.getInstance().changeLanguageContext()
                // The action is a plain string, so receivers must register for exactly this value
                // to hear about the change.
                CleanOdApplication.context().sendBroadcast(Intent("ACTION_LOCALE_HAS_CHANGED"))
                lifecycleActivity?.startActivity(
                    Intent(
                        CleanOdApplication.context(),
                        ActSplash::class.java
                    )
                )
                // The splash activity is started first, and then this activity and those below it
                // in the task with the same affinity are finished, so the app resumes from the
                // splash screen in the new language.
                lifecycleActivity?.finishAffinity()
            }
            .create()
        lifecycleActivity?.run {
            if (!isFinishing) {
                dialog.show()
            }
        }
    }
}
