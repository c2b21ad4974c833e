/*
 * Shows the result screen for a finished function and offers one other function to run next.
 * onCreate starts a full-screen ad load, inflates the layout, then runs initView and initData in
 * that order. initView sets mFunction from the intent, and initData and onBackPressed both read it
 * afterwards. Banner and native ad containers are hidden when their ad callbacks fire, and the
 * banner is reloaded on every resume.
 */
package com.torteren.dataod.screen.result

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.torteren.dataod.CleanOdApplication
import com.torteren.dataod.R
import com.torteren.dataod.listener.observerpartener.ObserverUtils
import com.torteren.dataod.listener.observerpartener.eventmodel.EvbCheckLoadAds
import com.torteren.dataod.listener.observerpartener.eventmodel.EvbOnResumeAct
import com.torteren.dataod.screen.ActBase
import com.torteren.dataod.screen.ActExit
import com.torteren.dataod.utils.Config
import com.torteren.dataod.utils.PreferenceUtils
import com.evrelin.data.clean.control.ConfigAllAds
import com.evrelin.data.clean.model.dto.AdsLayoutType

class ActResult : ActBase() {
    /**
     * Stays null when the intent is missing or getFunctionById yields no function; null skips all
     * function-specific text and makes Back leave the app.
     */
    private var mFunction: Config.FUNCTION? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ConfigAllAds.instance.loadFullAds(this,"result_screen")
        setContentView(R.layout.acitivty_result)
        initView()
        // initData must run after initView because it filters suggestions against mFunction.
        initData()
    }

    private fun initView() {
        if (intent != null) {
            // A missing extra is read as id 0 and resolved by Config.getFunctionById like any
            // other id.
            mFunction = Config.getFunctionById(intent.getIntExtra("data open result screen", 0))
        }

        // Treated as HTML; a blank or missing extra falls back to the function's descriptionResult
        // string below.
        val descriptionResult = intent.getStringExtra(KEY_STRING_RESULT) ?: ""

        mFunction?.let { function ->
            findViewById<View?>(R.id.resultScreen_layout_padding)?.findViewById<TextView>(R.id.tv_toolbar)?.text = getStringRes(function.title)
            findViewById<TextView?>(R.id.resultScreen_tvTitle)?.text = getStringRes(function.titleResult)
            if (descriptionResult.isNotBlank()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // These flags need API 24 (N), so older devices use the single-argument
                    // fromHtml overload.
                    findViewById<TextView>(R.id.resultScreen_tvDes)?.text = Html.fromHtml(descriptionResult, Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM)
                } else {
                    findViewById<TextView>(R.id.resultScreen_tvDes)?.text = Html.fromHtml(descriptionResult)
                }
            } else {
                findViewById<TextView?>(R.id.resultScreen_tvDes)?.text = getStringRes(function.descriptionResult)
            }
            PreferenceUtils.setLastTimeUseFunction(function)
        }

        // repeatCount 1 plays the animation twice in total, INFINITE loops it, and any other
        // function keeps the value from the layout.
        when (mFunction){
            Config.FUNCTION.CPU_COOLER->{
                findViewById<LottieAnimationView?>(R.id.resultScreen_animateDone)?.repeatCount = 1
            }
            Config.FUNCTION.JUNK_FILES, Config.FUNCTION.PHONE_BOOST ->{
                findViewById<LottieAnimationView?>(R.id.resultScreen_animateDone)?.repeatCount = LottieDrawable.INFINITE
            }
            else ->{}
        }
        window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.color_blue_header)
        findViewById<ConstraintLayout?>(R.id.resultScreen_container)?.visibility = View.INVISIBLE
        findViewById<View?>(R.id.resultScreen_layout_padding)?.findViewById<ImageView>(R.id.im_back_toolbar)?.visibility = View.VISIBLE
        // The asset, tint and playback are applied 200 ms later; with no function the default
        // "restult_like.json" plays untinted.
        findViewById<LottieAnimationView?>(R.id.resultScreen_animateDone)?.postDelayed({
            findViewById<LottieAnimationView>(R.id.resultScreen_animateDone)?.setAnimation(mFunction?.jsonResult ?: "restult_like.json")
            mFunction?.let {
                findViewById<LottieAnimationView?>(R.id.resultScreen_animateDone)?.setColorFilter(ContextCompat.getColor(CleanOdApplication.context(), it.color))
            }
            findViewById<LottieAnimationView?>(R.id.resultScreen_animateDone)?.playAnimation()
        },200)
        findViewById<ConstraintLayout?>(R.id.resultScreen_container)?.visibility = View.VISIBLE
        // The container slides up into view over 1000 ms.
        YoYo.with(Techniques.SlideInUp).duration(1000).playOn(findViewById<ConstraintLayout?>(R.id.resultScreen_container))
        // The callback hides the banner container whenever ConfigAllAds invokes it.
        ConfigAllAds.instance.loadBannerAds(this,
            findViewById<View?>(R.id.resultScreen_ads_banner) as? ViewGroup, "result_screen", callback = {
                findViewById<View?>(R.id.resultScreen_ads_banner)?.visibility = View.GONE
            })
        // The native ad container is hidden the same way through its own callback.
        ConfigAllAds.instance.loadNativeAds(this,
            findViewById(R.id.resultScreen_nativeAds), "result_screen", AdsLayoutType.ROUND_ALL_LAYOUT, callback = {
                findViewById<View?>(R.id.resultScreen_nativeAds)?.visibility = View.GONE

            })
    }

    override fun onResume() {
        super.onResume()
        // The banner is reloaded on each resume, including the first one right after onCreate,
        // with the same hiding callback.
        ConfigAllAds.instance.reloadIronBanner(this,
            findViewById<View?>(R.id.resultScreen_ads_banner) as? ViewGroup, "result_screen", callback = {
            findViewById<View?>(R.id.resultScreen_ads_banner)?.visibility = View.GONE
        })
    }

    /**
     * Gives ActBase the padded toolbar layout as this screen's header.
     */
    override fun initHeaderView(): View? {
        return findViewById(R.id.resultScreen_layout_padding)
    }

    private fun initData() {
        val listSuggestOpts = mutableListOf<Config.FUNCTION>()

        // First pass keeps only functions that PreferenceUtils.checkLastTimeUseFunction accepts.
        // For example, with three suggestions where one is the current function and one is
        // rejected, one candidate remains.
        Config.LST_SUGGEST.forEach { opts ->
            if (PreferenceUtils.checkLastTimeUseFunction(opts)){
                if (mFunction == null ||
                    opts != mFunction
                ){
                    listSuggestOpts.add(opts)
                }
            }
        }
        // Suggestions are first limited to functions PreferenceUtils.checkLastTimeUseFunction
        // accepts, skipping the one just finished. If none pass, any other function is suggested.
        if (listSuggestOpts.isEmpty()) {
            Config.LST_SUGGEST.forEach { opts ->
                if (mFunction == null ||
                    opts != mFunction
                ) {
                    listSuggestOpts.add(opts)
                }
            }
        }
        // Stays empty only when every entry of LST_SUGGEST equals mFunction. In that case the card
        // keeps the visibility set in the layout.
        if (listSuggestOpts.isNotEmpty()) {
            findViewById<CardView?>(R.id.resultScreen_suggestFunction)?.visibility = View.VISIBLE
            // random() cannot throw here because the list was just checked to be non-empty.
            val suggestFunction = listSuggestOpts.random()

            findViewById<ImageView?>(R.id.resultScreen_suggestIcon)?.setImageResource(suggestFunction.suggestIcon)
            findViewById<TextView?>(R.id.resultScreen_suggestDes)?.text = getStringRes(suggestFunction.suggestDescription)
            findViewById<Button?>(R.id.resultScreen_suggestButton)?.text = getStringRes(suggestFunction.suggestButtonText)

            // Only ShapeDrawable and GradientDrawable backgrounds are recolored in place; any
            // other background keeps its color.
            when (val drawable = findViewById<Button?>(R.id.resultScreen_suggestButton)?.background) {
                is ShapeDrawable -> {
                    drawable.paint.color = getColorRes(suggestFunction.suggestButtonColor)
                    findViewById<Button?>(R.id.resultScreen_suggestButton)?.background=drawable
                }
                is GradientDrawable -> {
                    drawable.setColor(getColorRes(suggestFunction.suggestButtonColor))
                    findViewById<Button?>(R.id.resultScreen_suggestButton)?.background=drawable
                }
            }

            findViewById<Button?>(R.id.resultScreen_suggestButton)?.setOnClickListener {
                // JUNK_FILES first asks for storage access, then usage-settings access, and only
                // then closes and opens the function. An exception from either request is
                // swallowed, so the click then does nothing.
                if(suggestFunction == Config.FUNCTION.JUNK_FILES){
                    try {
                        askPermissionStorage {
                            askPermissionUsageSetting({
                                finish()
                                openScreenFunction(suggestFunction)
                            }, 0L)
                        }
                    }catch (x:Exception){

                    }

                }else{
                    // This screen is finished before the suggested function's screen is opened.
                    finish()
                    openScreenFunction(suggestFunction)
                }
            }
        }
        // Observers get EvbOnResumeAct once the suggestion card has been set up.
        ObserverUtils.instance.notifyObservers(EvbOnResumeAct())

    }



    override fun onBackPressed() {
        // With no function, Back exits the application and removes it from recents instead of
        // returning to a previous screen.
        if(mFunction == null){
            ActExit.exitApplicationAndRemoveFromRecent(this)
            return
        }
        when(mFunction){
            // DEEP_CLEAN closes this screen without sending EvbCheckLoadAds.
            Config.FUNCTION.DEEP_CLEAN -> {
                finish()
            }else -> {
                ObserverUtils.instance.notifyObservers(EvbCheckLoadAds())
                // If the default back handling throws, the screen is still closed through finish.
                try {
                    super.onBackPressed()
                }catch (e:Exception){
                    finish()
                }
            }
        }
    }


    companion object {
        /**
         * Intent key for the HTML description read in initView.
         */
        const val KEY_STRING_RESULT = "KEY_STRING_RESULT"
        const val KEY_ENABLE_FULL_ADS = "KEY_ENABLE_FULL_ADS"
    }


}
