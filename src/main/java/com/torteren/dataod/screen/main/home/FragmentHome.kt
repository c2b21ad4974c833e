/*
 * Runs the home screen: a header with RAM and storage usage percentages, a spinning fan, a ripple,
 * a clean-or-junk label, and two lists of cleaning functions. onCreateView registers the fragment
 * with ObserverUtils and requests a native ad. onViewCreated then runs initView, initData,
 * initAction and loadAds in that order, because initAction attaches click listeners to adapters
 * that initData creates. getDataRamMemory reads RAM and storage on the main dispatcher, writes
 * percentages into the header, and then calls updateDataRam to install a callback for later RAM
 * results. The flags mFirstInitRam and mFirstInitStorage choose between an initial animateProgress
 * and later animateUpdateProgress calls, and an EvbOnResumeAct event reruns the whole read.
 */
package com.torteren.dataod.screen.main.home

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torteren.dataod.CleanOdApplication
import com.torteren.dataod.R
import com.torteren.dataod.adapter.AdapterCleanFunction
import com.torteren.dataod.data.UtilsGetStorage
import com.torteren.dataod.data.UtilsGetTotalRam
import com.torteren.dataod.listener.observerpartener.ObserverInterface
import com.torteren.dataod.listener.observerpartener.ObserverUtils
import com.torteren.dataod.listener.observerpartener.eventmodel.EvbOnResumeAct
import com.torteren.dataod.screen.FragmentBase
import com.torteren.dataod.utils.Config
import com.torteren.dataod.utils.PreferenceUtils
import com.torteren.dataod.utils.Toolbox
import com.torteren.dataod.utils.widget.CustomProgressView
import com.torteren.dataod.utils.widget.ObjectRippleView
import com.evrelin.data.clean.control.ConfigAllAds
import com.evrelin.data.clean.tracking.Analytic

import kotlin.Pair
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Acts as the click target for both function lists and as an observer that receives untyped events
 * through notifyAction.
 */
class FragmentHome : FragmentBase(), AdapterCleanFunction.ClickItemListener,
    ObserverInterface<Any> {
    private var mAdapterCleanFunctionHorizontal: AdapterCleanFunction? = null
    private var mAdapterCleanFunctionVertical: AdapterCleanFunction? = null
    /**
     * Shared by getDataRamMemory and the updateDataRam callback, so only the first RAM value to
     * arrive animates from the start; it is public, so outside code can also reset it.
     */
    var mFirstInitRam = true
    /**
     * Read and cleared only in getDataRamMemory, so only the first storage result uses
     * animateProgress.
     */
    private var mFirstInitStorage = true
    /**
     * Kept so onDestroyView can cancel the endless rotation and getDataRamMemory can slow it down
     * later.
     */
    private var mFanAnimator: ObjectAnimator? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_home_new, container, false)
        // The observer is removed only in onDestroy, so events can arrive while no view exists;
        // every view lookup goes through null-safe getView() calls, so UI writes are skipped then.
        ObserverUtils.instance.registerObserver(this)
        // With no activity, no ad is requested; the trailing lambda hides the ad container
        // whenever ConfigAllAds invokes it.
        getLifecycleActivity()?.let {
            ConfigAllAds.getInstance().loadNativeAds(
                it,
                view.findViewById(R.id.fmHome_nativeAds),
                "ac_home"
            ) {
                view.findViewById<View>(R.id.fmHome_nativeAds)?.visibility = View.GONE
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData must precede initAction, which calls setmClickItemListener on the adapters
        // initData creates.
        initView()
        initData()
        initAction()
        loadAds()
    }

    private fun initView() {
        getView()?.let {
            // Shows "0" until the coroutine in getDataRamMemory writes real percentages.
            it.findViewById<View>(R.id.fmHome_header)
                ?.findViewById<TextView>(R.id.headerHome_tv_memory_used)?.text = "0"
            it.findViewById<View>(R.id.fmHome_header)
                ?.findViewById<TextView>(R.id.headerHome_tv_storage_used)?.text = "0"
        }

        updateJunkStatus()

        animateRippleView()
        animateFan()

    }

    override fun initHeaderView(): View? {
        return view?.findViewById<View>(R.id.fmHome_header)?.findViewById(R.id.activityMain_header)
    }

    fun updateJunkStatus() {
        // Both sides are in seconds. Example: last clean at 1000 s and now 1500 s gives 500, which
        // is at most 600, so the label reads clean unless the next alarm second equals now; at
        // 1700 s the gap is 700, so it shows the junk text.
        val lastTimeSeconds: Long = PreferenceUtils.timeRickJunkFile
        val currentTimeSeconds = System.currentTimeMillis() / 1000
        val nextAlarmTimeSeconds: Long = Toolbox.getTimeAlarmJunkFile(false) / 1000
        // Junk counts as cleaned for CLEAN_STATUS_SECONDS seconds after the last clean
        if (currentTimeSeconds - lastTimeSeconds <= CLEAN_STATUS_SECONDS && nextAlarmTimeSeconds != currentTimeSeconds) {
            getView()?.findViewById<View>(R.id.fmHome_header)
                ?.findViewById<TextView>(R.id.headerHome_cleanValue)?.text = getStringRes(
                R.string.clean
            )
        } else {
            getView()?.findViewById<View>(R.id.fmHome_header)
                ?.findViewById<TextView>(R.id.headerHome_cleanValue)?.text =
                getStringRes(R.string.text_rick_junk)
        }

    }

    private fun initData() {
        // Each list gets its own adapter built from a fixed Config list and a display type, and
        // the RecyclerView ids tie each adapter to its list.
        mAdapterCleanFunctionHorizontal =
            AdapterCleanFunction(Config.LST_HOME_HORIZONTAL, Config.TYPE_DISPLAY_ADAPTER.HORIZOLTAL)
        getView()?.findViewById<RecyclerView>(R.id.fmHome_rcv_home_horizontal)?.adapter =
            mAdapterCleanFunctionHorizontal
        mAdapterCleanFunctionHorizontal?.notifyDataSetChanged()

        mAdapterCleanFunctionVertical =
            AdapterCleanFunction(Config.LST_HOME_VERTICAL, Config.TYPE_DISPLAY_ADAPTER.VERTICAL)
        getView()?.findViewById<RecyclerView>(R.id.fmHome_rcv_home_vertical)?.adapter =
            mAdapterCleanFunctionVertical
        mAdapterCleanFunctionVertical?.notifyDataSetChanged()

        getDataRamMemory()

    }

    private fun getDataRamMemory() {
        // The coroutine is not bound to the fragment lifecycle, so it can finish after the view is
        // gone; getView() then returns null and each write is skipped.
        GlobalScope.launch(Dispatchers.Main) {
            val pairTotalRam: Pair<Long, Long> =
                UtilsGetTotalRam.getInstance().getTotalRam(500)

            // The pair is used as total and used, so the ratio is second over first. Example: 3000
            // over 4000 gives 0.75, which is stored as 75. A 0/0 result is NaN, and zero or
            // negative ratios also map to 0.
            val percentRam: Float = (pairTotalRam.second.toFloat() / pairTotalRam.first)
            val finalPercent = if (percentRam > 0f && !percentRam.isNaN()) {
                (percentRam * 100).roundToInt()
            } else {
                0
            }
            getView()?.findViewById<View>(R.id.fmHome_header)
                ?.findViewById<TextView>(R.id.headerHome_tv_memory_used)?.text =
                finalPercent.toString()
            if (mFirstInitRam) {
                mFirstInitRam = false
                getView()?.findViewById<View>(R.id.fmHome_header)
                    ?.findViewById<CustomProgressView>(R.id.headerHome_progressMemoryUsed)
                    ?.animateProgress(finalPercent)
            } else {
                getView()?.findViewById<View>(R.id.fmHome_header)
                    ?.findViewById<CustomProgressView>(R.id.headerHome_progressMemoryUsed)
                    ?.animateUpdateProgress(finalPercent)

            }
            // A new UtilsGetStorage is created on each call, and its pair is read with the same
            // second-over-first layout as the RAM pair.
            val totalData: Pair<Long, Long> = UtilsGetStorage().getTotalData()

            val percentTotal = totalData.second.toFloat() / totalData.first
            getView()?.findViewById<View>(R.id.fmHome_header)
                ?.findViewById<CustomProgressView>(R.id.headerHome_progressStorageUsed)
                ?.animateProgress(50)

            val storagePercent: Int = if (percentTotal > 0f && !percentTotal.isNaN()) {
                (percentTotal * 100).roundToInt()
            } else {
                0
            }
            getView()?.findViewById<View>(R.id.fmHome_header)
                ?.findViewById<TextView>(R.id.headerHome_tv_storage_used)?.text =
                storagePercent.toString()
            // The first storage value animates from the start, and later calls through
            // notifyAction use animateUpdateProgress.
            if (mFirstInitStorage) {
                mFirstInitStorage = false
                getView()?.findViewById<View>(R.id.fmHome_header)
                    ?.findViewById<CustomProgressView>(R.id.headerHome_progressStorageUsed)
                    ?.animateProgress(storagePercent)
            } else {
                getView()?.findViewById<View>(R.id.fmHome_header)
                    ?.findViewById<CustomProgressView>(R.id.headerHome_progressStorageUsed)
                    ?.animateUpdateProgress(storagePercent)
            }
            // Installs the callback only after the first RAM value has been shown, so
            // mFirstInitRam is already false when the callback first runs.
            updateDataRam()
            // After 1.5 s the fan's rotation period goes from 800 ms to 3000 ms, slowing the spin
            // once data has loaded.
            Handler(Looper.getMainLooper()).postDelayed({
                mFanAnimator?.duration = 3000
            }, 1500)
        }


    }


    private fun updateDataRam() {
        // The reset comes before the add on every call, and each resume event triggers another
        // call here.
        UtilsGetTotalRam.getInstance().resetCallBack()
        // The callback's pair has the same layout as getTotalRam's, and the handler switches to
        // Dispatchers.Main before touching views.
        UtilsGetTotalRam.getInstance().addCallbackListener { result ->
            GlobalScope.launch(Dispatchers.Main) {
                val percent = result.second.toFloat() / result.first
                val innerPercent = if (percent > 0f && !percent.isNaN()) {
                    (percent * 100).roundToInt()
                } else {
                    0
                }

                getView()?.findViewById<View>(R.id.fmHome_header)
                    ?.findViewById<TextView>(R.id.headerHome_tv_memory_used)?.text =
                    innerPercent.toString()
                // getDataRamMemory clears this flag before registering the callback, so this path
                // calls animateUpdateProgress unless outside code sets the public flag back to
                // true.
                if (mFirstInitRam) {
                    mFirstInitRam = false
                    getView()?.findViewById<View>(R.id.fmHome_header)
                        ?.findViewById<CustomProgressView>(R.id.headerHome_progressMemoryUsed)
                        ?.animateProgress(innerPercent)
                } else {
                    getView()?.findViewById<View>(R.id.fmHome_header)
                        ?.findViewById<CustomProgressView>(R.id.headerHome_progressMemoryUsed)
                        ?.animateUpdateProgress(innerPercent)
                }

            }
        }

    }

    private fun initAction() {

        // The same fragment handles clicks from both lists, and itemSelected receives the chosen
        // function.
        mAdapterCleanFunctionHorizontal?.setmClickItemListener(this)
        mAdapterCleanFunctionVertical?.setmClickItemListener(this)
        // The storage area, action button and fan image open JUNK_FILES, while the memory area
        // opens PHONE_BOOST; each logs its own analytic event before navigating.
        getView()?.findViewById<View>(R.id.fmHome_header)?.findViewById<ConstraintLayout>(
            R.id.headerHome_storageContainer
        )?.setOnClickListener {
            Analytic.logEventHomeFragment(
                context,
                "click_storage_header_main"
            )
            openScreenFunction(Config.FUNCTION.JUNK_FILES)
        }
        getView()?.findViewById<View>(R.id.fmHome_header)?.findViewById<ConstraintLayout>(
            R.id.headerHome_memoryContainer
        )?.setOnClickListener {
            Analytic.logEventHomeFragment(context, "click_ram_header_main")
            openScreenFunction(Config.FUNCTION.PHONE_BOOST)
        }
        getView()?.findViewById<View>(R.id.fmHome_header)?.findViewById<Button>(
            R.id.headerHome_btnAction
        )?.setOnClickListener {
            Analytic.logEventHomeFragment(
                context,
                "click_btn_clean_header_main"
            )
            openScreenFunction(Config.FUNCTION.JUNK_FILES)
        }
        getView()?.findViewById<View>(R.id.fmHome_header)?.findViewById<ImageView>(R.id.headerHome_imageFan)
            ?.setOnClickListener {
                Analytic.logEventHomeFragment(context, "click_fan_header_main")
                openScreenFunction(Config.FUNCTION.JUNK_FILES)
            }

    }

    /**
     * Navigation happens before logging, so a null or unlisted function is still passed to
     * openScreenFunction but logs nothing.
     */
    override fun itemSelected(mFunction: Config.FUNCTION?) {
        openScreenFunction(mFunction)
        when (mFunction) {
            Config.FUNCTION.JUNK_FILES -> {
                Analytic.logEventHomeFragment(context, "click_junk_file")
            }
            Config.FUNCTION.CPU_COOLER -> {
                Analytic.logEventHomeFragment(context, "click_cpu_cooler")

            }
            Config.FUNCTION.PHONE_BOOST -> {
                Analytic.logEventHomeFragment(context, "click_phone_booster")
            }
            Config.FUNCTION.POWER_SAVING -> {
                Analytic.logEventHomeFragment(
                    context,
                    "click_power_saving"
                )
            }
            Config.FUNCTION.DEEP_CLEAN -> {
                Analytic.logEventHomeFragment(context, "click_deep_clean")
            }
            Config.FUNCTION.APP_LOCK -> {
                Analytic.logEventHomeFragment(context, "click_app_lock")
            }
            // Both game booster entries report the same event name.
            Config.FUNCTION.GAME_BOOSTER_MAIN, Config.FUNCTION.GAME_BOOSTER -> {
                Analytic.logEventHomeFragment(context, "click_game_booster")
            }
            Config.FUNCTION.NOTIFICATION_MANAGER -> {
                Analytic.logEventHomeFragment(context, "click_notifi_manager")
            }
            Config.FUNCTION.SMART_CHARGE -> {
                Analytic.logEventHomeFragment(context, "click_smart_charge")
            }
            else -> {
            }
        }
    }

    /**
     * Only EvbOnResumeAct triggers a refresh of RAM and storage, and all other event types are
     * ignored.
     */
    override fun notifyAction(action: Any) {
        if (action is EvbOnResumeAct) {
            getDataRamMemory()
        }
    }

    override fun onDestroyView() {
        // The fan turns forever; a recreated view starts its own in initView.
        mFanAnimator?.cancel()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerObserver in onCreateView, so the fragment keeps getting events
        // between onDestroyView and onDestroy.
        ObserverUtils.instance.removeObserver(this)
    }


    private fun animateRippleView() {
        getView()?.findViewById<View>(R.id.fmHome_header)
            ?.findViewById<ObjectRippleView>(R.id.headerHome_objectRippleView)?.let {
                // The ripple grows from the _66sdp radius to the _130sdp radius, is drawn in
                // white, and its center is offset by _10sdp pixels.
                it.setInitialRadius(resources.getDimension(R.dimen._66sdp))
                it.setMaxRadius(resources.getDimension(R.dimen._130sdp))
                it.animationBlink()
                it.setColor(
                    ContextCompat.getColor(
                        CleanOdApplication.context(),
                        R.color.white
                    )
                )
                it.setCenterOffset(resources.getDimensionPixelSize(R.dimen._10sdp))
            }
    }

    private fun animateFan() {
        // One full turn from 0 to 360 degrees with a linear interpolator and RESTART gives a
        // constant speed with no visible jump at the wrap; the 800 ms period is later raised to
        // 3000 ms.
        mFanAnimator = ObjectAnimator.ofFloat(
            getView()?.findViewById<View>(R.id.fmHome_header)
                ?.findViewById<ImageView>(R.id.headerHome_imageFan), View.ROTATION,
            0f, 360f
        ).apply {
            duration = 800
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
        }
        mFanAnimator?.start()
    }

    fun loadAds() {
    }


    companion object {
        /**
         * Attaches an empty Bundle, so the fragment reads no arguments from it.
         */
        fun newInstance(): FragmentHome {
            val args = Bundle()
            val fragment = FragmentHome()
            fragment.arguments = args
            return fragment
        }

        /**
         * In seconds: 10 * 60 = 600, compared against second-based timestamps in updateJunkStatus.
         */
        const val CLEAN_STATUS_SECONDS = 10 * 60
    }

}
