package com.torteren.dataod.lock.mvp.presenter

import android.content.Context
import com.torteren.dataod.lock.model.LockStage
import com.torteren.dataod.lock.mvp.contract.CreateContractGesture
import com.torteren.dataod.lock.widget.ViewLockPattern

/**
 * Drives pattern creation: a first pattern of at least MIN_LOCK_PATTERN_SIZE dots, then the same
 * pattern again to confirm it.
 */
class PresenterGestureCreate(
    private val mView: CreateContractGesture.View,
    private val mContext: Context
) {

    fun updateStage(stage: LockStage) {
        // The view learns the stage first, so its stored stage already matches when the calls
        // below run.
        mView.updateUiStage(stage)
        when (stage) {
            LockStage.ChoiceTooShort -> mView.updateLockTip(
                mContext.getString(stage.headerMessage, MIN_LOCK_PATTERN_SIZE), false
            )
            // The screen closes once the pattern is saved, so this one is told by a toast.
            LockStage.ChoiceConfirmed -> mView.updateLockTip(mContext.getString(stage.headerMessage), true)
            else -> mView.setHeaderMessage(stage.headerMessage)
        }
        // Every stage puts the view back to Correct and enables or disables drawing as the stage
        // says.
        mView.lockPatternViewConfiguration(stage.patternEnabled, ViewLockPattern.DisplayMode.Correct)
        when (stage) {
            LockStage.Introduction -> mView.Introduction()
            LockStage.HelpScreen -> mView.HelpScreen()
            LockStage.ChoiceTooShort -> mView.ChoiceTooShort()
            LockStage.FirstChoiceValid -> {
                mView.moveToStatusTwo()
                // Recurses once: NeedToConfirm makes no further stage change, so the screen ends
                // up waiting for the confirmation.
                updateStage(LockStage.NeedToConfirm)
            }
            LockStage.NeedToConfirm -> mView.clearPattern()
            LockStage.ConfirmWrong -> mView.ConfirmWrong()
            LockStage.ChoiceConfirmed -> mView.ChoiceConfirmed()
        }
    }

    /**
     * In NeedToConfirm the pattern must equal the chosen one; in any other drawing stage
     * (ConfirmWrong included, whose chosen pattern was dropped) it is a new first choice.
     */
    fun onPatternDetected(
        pattern: List<ViewLockPattern.Cell>,
        chosenPattern: List<ViewLockPattern.Cell>?,
        stage: LockStage
    ) {
        // With no chosen pattern, NeedToConfirm falls through and the drawing counts as a new
        // first choice.
        if (stage == LockStage.NeedToConfirm && chosenPattern != null) {
            updateStage(if (pattern == chosenPattern) LockStage.ChoiceConfirmed else LockStage.ConfirmWrong)
        } else if (stage.patternEnabled) {
            // Three dots go to ChoiceTooShort; four or more are taken.
            if (pattern.size < MIN_LOCK_PATTERN_SIZE) {
                updateStage(LockStage.ChoiceTooShort)
            } else {
                // A copy is handed over, so the chosen pattern does not change with the drawn
                // list.
                mView.updateChosenPattern(ArrayList(pattern))
                updateStage(LockStage.FirstChoiceValid)
            }
        }
    }

    companion object {
        const val MIN_LOCK_PATTERN_SIZE = 4
    }
}
