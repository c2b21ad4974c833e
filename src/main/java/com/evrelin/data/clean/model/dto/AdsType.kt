/*
 * Pairs each ad format with a lowercase string value, which is reassignable.
 */
package com.evrelin.data.clean.model.dto

enum class AdsType(var value: String) {
    FULL_AD("full"),
    NATIVE_AD("native"),
    BANNER_AD("banner"),
    NATIVE_BANNER_AD("native_banner"),
    REWARD_AD("reward")
}
