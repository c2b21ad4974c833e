package com.torteren.dataod.lock.model

import com.torteren.dataod.R

/**
 * Stages of creating a pattern, each with its header text and whether drawing is allowed.
 * Introduction must stay first: the stage is saved as its ordinal.
 */
enum class LockStage(val headerMessage: Int, val patternEnabled: Boolean) {
    Introduction(R.string.lock_draw_pattern, true),
    HelpScreen(R.string.lock_draw_pattern, false),
    ChoiceTooShort(R.string.lock_pattern_too_short, true),
    /**
     * The presenter never rests here: it passes FirstChoiceValid straight on to NeedToConfirm.
     */
    FirstChoiceValid(R.string.lock_pattern_recorded, false),
    NeedToConfirm(R.string.lock_confirm_pattern, true),
    ConfirmWrong(R.string.lock_confirm_wrong, true),
    ChoiceConfirmed(R.string.lock_pattern_saved, false)
}
