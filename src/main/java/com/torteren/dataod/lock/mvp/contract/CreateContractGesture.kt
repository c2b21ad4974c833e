/*
 * The screen side of pattern creation: the calls a presenter makes to show a tip or header, switch
 * the stage UI, keep the chosen pattern and set whether and how the pattern view accepts input.
 */
package com.torteren.dataod.lock.mvp.contract

import com.torteren.dataod.lock.model.LockStage
import com.torteren.dataod.lock.widget.ViewLockPattern

interface CreateContractGesture {
    interface View {
        fun updateLockTip(text: String, isToast: Boolean)

        fun setHeaderMessage(headerMessage: Int)

        fun updateUiStage(stage: LockStage)

        fun updateChosenPattern(chosenPattern: List<ViewLockPattern.Cell>)

        fun Introduction()

        fun ChoiceTooShort()

        fun clearPattern()

        fun ConfirmWrong()

        fun ChoiceConfirmed()

        fun HelpScreen()

        fun moveToStatusTwo()

        fun lockPatternViewConfiguration(patternEnabled: Boolean, displayMode: ViewLockPattern.DisplayMode)
    }
}
