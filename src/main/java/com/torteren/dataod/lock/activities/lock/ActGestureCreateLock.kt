/*
 * Screen where the user draws a new gesture pattern and confirms it before it is stored. Each
 * drawing on the ViewLockPattern goes through LockPatternViewPattern to the presenter, together
 * with the current stage and any earlier choice. The presenter is given this activity as its view,
 * and the View callbacks here record the stage and chosen pattern, set the pattern view's input
 * and display mode, and show tips. The stage and the chosen pattern are the shared state, and both
 * survive recreation through the saved instance Bundle. On confirmation the pattern is saved
 * through UtilsLockPattern and the activity finishes with RESULT_OK.
 */
package com.torteren.dataod.lock.activities.lock

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.torteren.dataod.R
import com.torteren.dataod.lock.base.LockActivityBase
import com.torteren.dataod.lock.model.LockStage
import com.torteren.dataod.lock.mvp.contract.CreateContractGesture
import com.torteren.dataod.lock.mvp.presenter.PresenterGestureCreate
import com.torteren.dataod.lock.utils.ToastUtil
import com.torteren.dataod.lock.utils.UtilsLockPattern
import com.torteren.dataod.lock.widget.LockPatternViewPattern
import com.torteren.dataod.lock.widget.ViewLockPattern
import com.evrelin.data.clean.control.ConfigAllAds

class ActGestureCreateLock : LockActivityBase() ,
    View.OnClickListener,
    CreateContractGesture.View
{
    /**
     * 当前状态
     */
    private var mUiStage = LockStage.Introduction

    /**
     * 选择的图形密码
     */
    protected var mChosenPattern: List<ViewLockPattern.Cell>? = null

    private var mLockPatternUtils: UtilsLockPattern? = null
    private var mLockPatternView: ViewLockPattern? = null

    // Kept as one shared instance so ChoiceTooShort can cancel a pending clear before posting
    // another.
    private val mClearPatternRunnable = Runnable { mLockPatternView?.clearPattern() }

    /**
     * 头部信息
     */
    private var mLockTip: TextView? = null

    /**
     * MVP模式的图形密码构造者
     */
    private var mGestureCreatePresenter: PresenterGestureCreate? = null

    /**
     * 手势密码实现类
     */
    private var mPatternViewPattern: LockPatternViewPattern? = null

    // Shows a toast when isToast is true and otherwise writes to the tip view; nothing is shown
    // there while mLockTip is still null.
    override fun updateLockTip(text: String, isToast: Boolean) {
        if (isToast) {
            ToastUtil.showToast(text)
        } else {
            mLockTip?.text = text
        }
    }

    // headerMessage is a string resource id, resolved by TextView.setText.
    override fun setHeaderMessage(headerMessage: Int) {
        mLockTip?.setText(headerMessage)
    }

    override fun getLayoutId(): Int = R.layout.activity_lock_gesture

    override fun initViews(savedInstanceState: Bundle?) {
        mLockTip = findViewById(R.id.lock_tip)
        mLockPatternView = findViewById(R.id.lock_pattern_view)
        // The presenter is created before the listener is wired and before any stage update, since
        // both call into it.
        mGestureCreatePresenter = PresenterGestureCreate(this, this)
        // Must run after the findViewById calls above; otherwise LockPatternViewPattern would be
        // built around a null view and no pattern listener would be set.
        initLockPatternView()

        // A fresh start enters Introduction. On recreation the chosen pattern is restored first,
        // so it is in place when the saved stage is applied again.
        if(savedInstanceState==null) mGestureCreatePresenter?.updateStage(LockStage.Introduction)
        else{
            val patternString:String? = savedInstanceState.getString(KEY_PATTERN_CHOICE)
            if(patternString!=null) mChosenPattern = UtilsLockPattern.stringToPattern(patternString)
            // Bundle.getInt returns 0 for a missing key, so an absent stage restores the first
            // LockStage entry.
            mGestureCreatePresenter?.updateStage(LockStage.values()[savedInstanceState.getInt(KEY_UI_STAGE)])
        }

        // Loads a native banner into the createLock_nativeBanner frame under the key
        // ac_create_pass_lock; the callback hides that frame.
        ConfigAllAds.getInstance().loadNativeBannerAds(this, findViewById<FrameLayout>(R.id.createLock_nativeBanner),"ac_create_pass_lock"
        ) {
            findViewById<FrameLayout>(R.id.createLock_nativeBanner)?.visibility = View.GONE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written only when a pattern exists, so on restore the key is absent and mChosenPattern
        // stays null.
        mChosenPattern?.let { outState.putString(KEY_PATTERN_CHOICE, UtilsLockPattern.patternToString(it)) }
        outState.putInt(KEY_UI_STAGE, mUiStage.ordinal)
    }

    override fun updateUiStage(stage: LockStage) {
        mUiStage = stage
    }

    override fun updateChosenPattern(chosenPattern: List<ViewLockPattern.Cell>) {
        mChosenPattern = chosenPattern
    }

    override fun Introduction() {
        clearPattern()
    }

    // Shows the drawing as wrong and clears it after 1000 ms. Removing the runnable first keeps a
    // single pending clear, so a second quick attempt is not wiped early by the first one's timer.
    override fun ChoiceTooShort() {
        mLockPatternView?.displayMode = ViewLockPattern.DisplayMode.Wrong
        mLockPatternView?.removeCallbacks(mClearPatternRunnable)
        mLockPatternView?.postDelayed(mClearPatternRunnable, 1000)
    }

    override fun clearPattern() {
        mLockPatternView?.clearPattern()
    }

    // After this, the next onPatternDetected call receives null as the chosen pattern.
    override fun ConfirmWrong() {
        mChosenPattern = null
        clearPattern()
    }

    // Saves the pattern, then returns RESULT_OK to the caller and closes the screen.
    override fun ChoiceConfirmed() {
        mLockPatternUtils?.saveLockPattern(mChosenPattern)
        clearPattern()
        setResult(RESULT_OK)
        finish()
    }

    override fun HelpScreen() {
    }

    override fun moveToStatusTwo() {

    }

    // Turns input on or off and applies the display mode; every call is skipped while the view is
    // null.
    override fun lockPatternViewConfiguration(
        patternEnabled: Boolean,
        displayMode: ViewLockPattern.DisplayMode
    ) {
        if (patternEnabled) {
            mLockPatternView?.enableInput()
        } else {
            mLockPatternView?.disableInput()
        }
        mLockPatternView?.displayMode = displayMode
    }

    override fun initData() {
    }

    override fun initAction() {
    }

    override fun onClick(view: View) {
    }

    // Loads a full-screen ad and asks to show it right away, under the same key as the banner.
    override fun initFullAds() {
        ConfigAllAds.getInstance().loadFullAds(this,"ac_create_pass_lock")
        ConfigAllAds.getInstance().showFullAds(this,"ac_create_pass_lock")
    }

    /**
     * 创建图形密码
     */
    private fun initLockPatternView() {
        // LockPatternViewPattern wraps the pattern view and forwards each detected pattern to the
        // lambda below. The lambda reads mChosenPattern and mUiStage when it is called, so the
        // presenter gets their current values.
        mLockPatternUtils = UtilsLockPattern(this)
        mPatternViewPattern = LockPatternViewPattern(mLockPatternView)

        mPatternViewPattern?.setPatternListener {
            mGestureCreatePresenter?.onPatternDetected(it, mChosenPattern, mUiStage)
        }

        mLockPatternView?.setOnPatternListener(mPatternViewPattern)
        mLockPatternView?.isTactileFeedbackEnabled = true
    }

    companion object {
        /**
         * Bundle keys shared by onSaveInstanceState and initViews; both must use the same strings
         * for state to be restored.
         */
        private const val KEY_PATTERN_CHOICE = "chosenPattern"
        private const val KEY_UI_STAGE = "uiStage"
    }

}
