package com.evrelin.data.clean.model.dto

/**
 * Which native ad layout a slot uses: the normal card, the card with all corners rounded, or the
 * exit dialog layout.
 */
enum class AdsLayoutType {
    NORMAL_LAYOUT,
    ROUND_ALL_LAYOUT,
    EXIT_LAYOUT
}
