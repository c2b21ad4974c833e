/*
 * Shows two vertical lists of tool functions, one for cleaning and boosting and one for security,
 * and turns a tap on any item into a screen change plus an analytics event. onViewCreated runs
 * three steps in a set order: initView sets the header title, initData builds both adapters and
 * attaches them, and initControl registers this fragment as their click listener. loadNativeAds
 * fills the banner slot and uses mIsLoadNativeAds so only one load can run at a time.
 */
package com.torteren.dataod.screen.main.tool

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torteren.dataod.R
import com.torteren.dataod.adapter.AdapterCleanFunction
import com.torteren.dataod.screen.FragmentBase
import com.torteren.dataod.utils.Config
import com.evrelin.data.clean.control.ConfigAllAds
import com.evrelin.data.clean.tracking.Analytic

class FragmentTool : FragmentBase(), AdapterCleanFunction.ClickItemListener {
    /**
     * Set when a banner load starts and cleared only by the load callback, so repeated calls do
     * nothing until that callback runs.
     */
    private var mIsLoadNativeAds = false
    private var mCleanBoostCleanFunction: AdapterCleanFunction? = null
    private var mSecurityCleanFunction: AdapterCleanFunction? = null


    companion object {
        /**
         * Attaches an empty arguments bundle, so the fragment takes no creation parameters.
         */
        fun newInstance(): FragmentTool {
            val bundle = Bundle()
            val tool = FragmentTool()
            tool.arguments = bundle
            return tool
        }
    }

    /**
     * initControl only works on adapters that initData has already created, so these calls must
     * stay in this order.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initControl()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tool_new, container, false)
    }

    fun loadNativeAds() {
        if (mIsLoadNativeAds) return
        mIsLoadNativeAds = true
        // If no activity is available, the flag set above stays true and every later call returns
        // early without loading.
        getLifecycleActivity()?.let {
            ConfigAllAds.getInstance().loadNativeBannerAds(
                it,
                view?.findViewById<ViewGroup>(R.id.fmToolNativeBanner),
                "ac_home"
            )
            {
                // Hide the banner slot and allow loading again
                val nativeLayout: FrameLayout? = view?.findViewById(R.id.fmToolNativeBanner)
                nativeLayout?.visibility = View.GONE
                mIsLoadNativeAds = false
            }
        }
    }

    private fun initView() {
        view?.findViewById<View>(R.id.toolKit_header)?.apply {
            val tvTitle = findViewById<TextView>(R.id.commonHeader_tvTitle)
            // A null context assigns null here, which leaves the title empty.
            tvTitle?.text = this@FragmentTool.context?.resources?.getString(R.string.title_tool)
        }
    }

    /**
     * Returns the same header view whose title initView sets.
     */
    override fun initHeaderView(): View? {
        return view?.findViewById<View>(R.id.toolKit_header)
    }

    private fun initData() {
        mCleanBoostCleanFunction =
            AdapterCleanFunction(Config.LST_TOOL_CLEAN_BOOST, Config.TYPE_DISPLAY_ADAPTER.VERTICAL)
        val rcvBoost = view?.findViewById<RecyclerView?>(R.id.rcv_clean_boost)
        rcvBoost?.adapter = mCleanBoostCleanFunction

        val lst = Config.LST_TOOL_SECURITY
        // On API 30 (R) and above, App Lock is taken out of whatever list Config.LST_TOOL_SECURITY
        // returns before the adapter is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            lst.remove(Config.FUNCTION.APP_LOCK)
        }
        mSecurityCleanFunction = AdapterCleanFunction(lst, Config.TYPE_DISPLAY_ADAPTER.VERTICAL)
        val rcvSecurity = view?.findViewById<RecyclerView?>(R.id.rcv_security)
        rcvSecurity?.adapter = mSecurityCleanFunction
    }

    private fun initControl() {
        // Both adapters send their clicks to itemSelected. Before initData has run they are null,
        // and these calls do nothing.
        mCleanBoostCleanFunction?.setmClickItemListener(this)
        mSecurityCleanFunction?.setmClickItemListener(this)
    }

    /**
     * Opens the screen first and logs afterwards. GAME_BOOSTER and GAME_BOOSTER_MAIN log the same
     * event, while a null or unlisted function falls to else and logs nothing.
     */
    override fun itemSelected(mFunction: Config.FUNCTION?) {
        openScreenFunction(mFunction)
        when(mFunction){
            Config.FUNCTION.APP_UNINSTALL -> {
                Analytic.logEventToolFragment(context,"click_app_uninstall")
            }
            Config.FUNCTION.GAME_BOOSTER, Config.FUNCTION.GAME_BOOSTER_MAIN -> {
                Analytic.logEventToolFragment(context,"click_game_booster")
            }
            Config.FUNCTION.NOTIFICATION_MANAGER -> {
                Analytic.logEventToolFragment(context,"click_notifi_manager")
            }
            Config.FUNCTION.APP_LOCK -> {
                Analytic.logEventToolFragment(context,"click_app_lock")
            }
            Config.FUNCTION.DO_NOT_DISTUB -> {
                Analytic.logEventToolFragment(context,"click_do_not_distub")
            }
            Config.FUNCTION.CREATE_SHORTCUT -> {
                Analytic.logEventToolFragment(context,"click_create_shortcut")
            }
            else -> {}
        }
    }


}
