/*
 * Holds the app's fixed catalogue of functions and their display data. The FUNCTION enum links
 * each screen to its numeric id and to its text, icon, colour and result resources. The lists
 * decide which functions each home, tool and suggestion section shows, and in what order. Screens
 * pass a FUNCTION as its id in intent extras and turn it back with getFunctionById. Because of the
 * default constructor parameters, most entries give only their own id, texts, icon, colour and
 * action. Their suggestion fields repeat the main ones unless an entry overrides them.
 */
package com.torteren.dataod.utils

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.torteren.dataod.R

/**
 * The lists below are mutable ArrayLists held by this singleton, so removing an entry changes it
 * for every caller in the process.
 */
object Config {

    /**
     * Every screen of the app. The id travels in intent extras, where 0 means "no function", so
     * ids start at 1. The string, drawable and colour fields are resource ids.
     */
    enum class FUNCTION(
        val id: Int,
        @StringRes val title: Int,
        @StringRes val description: Int,
        @DrawableRes val icon: Int,
        @ColorRes val color: Int,
        @StringRes val action: Int,
        @StringRes val titleResult: Int = R.string.fn_result_done,
        @StringRes val descriptionResult: Int = R.string.fn_result_done_des,
        val jsonResult: String? = null,
        @DrawableRes val suggestIcon: Int = icon,
        @StringRes val suggestDescription: Int = description,
        @StringRes val suggestButtonText: Int = action,
        @ColorRes val suggestButtonColor: Int = color
    ) {
        /**
         * Only the suggestion text is overridden here. The suggestion icon, button text and button
         * colour fall back to the main icon, action and colour.
         */
        JUNK_FILES(
            1, R.string.fn_junk_files, R.string.fn_junk_files_des, R.drawable.ic_fn_junk_files,
            R.color.fn_color_junk_files, R.string.fn_action_clean,
            R.string.fn_junk_files_result, R.string.fn_junk_files_result_des, "result_clean.json",
            suggestDescription = R.string.fn_junk_files_suggest
        ),
        /**
         * Id 2 is the one the phone-boost reminder (10004) puts in its extra.
         */
        PHONE_BOOST(
            2, R.string.fn_phone_boost, R.string.fn_phone_boost_des, R.drawable.ic_fn_phone_boost,
            R.color.fn_color_phone_boost, R.string.fn_action_boost,
            R.string.fn_phone_boost_result, R.string.fn_phone_boost_result_des, "result_boost.json",
            suggestDescription = R.string.fn_phone_boost_suggest
        ),
        /**
         * Id 3 is the one the CPU-cooler reminder (10005) puts in its extra.
         */
        CPU_COOLER(
            3, R.string.fn_cpu_cooler, R.string.fn_cpu_cooler_des, R.drawable.ic_fn_cpu_cooler,
            R.color.fn_color_cpu_cooler, R.string.fn_action_cool,
            R.string.fn_cpu_cooler_result, R.string.fn_cpu_cooler_result_des, "result_cool.json",
            suggestDescription = R.string.fn_cpu_cooler_suggest
        ),
        /**
         * Id 4 is the one the battery reminder (10006) puts in its extra. It shares
         * result_battery.json with SMART_CHARGE.
         */
        POWER_SAVING(
            4, R.string.fn_power_saving, R.string.fn_power_saving_des, R.drawable.ic_fn_power_saving,
            R.color.fn_color_power_saving, R.string.fn_action_save,
            R.string.fn_power_saving_result, R.string.fn_power_saving_result_des, "result_battery.json",
            suggestDescription = R.string.fn_power_saving_suggest
        ),
        /**
         * Uses the same action text and json as JUNK_FILES but overrides no suggestion field, so
         * its suggestion text is its description.
         */
        DEEP_CLEAN(
            5, R.string.fn_deep_clean, R.string.fn_deep_clean_des, R.drawable.ic_fn_deep_clean,
            R.color.fn_color_deep_clean, R.string.fn_action_clean,
            R.string.fn_deep_clean_result, R.string.fn_deep_clean_result_des, "result_clean.json"
        ),
        /**
         * Passes no result arguments, so it gets the generic done title and description and a null
         * jsonResult.
         */
        APP_LOCK(
            6, R.string.fn_app_lock, R.string.fn_app_lock_des, R.drawable.ic_fn_app_lock,
            R.color.fn_color_app_lock, R.string.fn_action_open
        ),
        /**
         * GAME_BOOSTER (7) and GAME_BOOSTER_MAIN (8) carry identical resources and differ only in
         * id. The tool list holds 7 and the home list holds 8, so a screen can tell which entry
         * opened it.
         */
        GAME_BOOSTER(
            7, R.string.fn_game_booster, R.string.fn_game_booster_des, R.drawable.ic_fn_game_booster,
            R.color.fn_color_game_booster, R.string.fn_action_boost,
            R.string.fn_phone_boost_result, R.string.fn_phone_boost_result_des, "result_boost.json"
        ),
        GAME_BOOSTER_MAIN(
            8, R.string.fn_game_booster, R.string.fn_game_booster_des, R.drawable.ic_fn_game_booster,
            R.color.fn_color_game_booster, R.string.fn_action_boost,
            R.string.fn_phone_boost_result, R.string.fn_phone_boost_result_des, "result_boost.json"
        ),
        /**
         * Has its own result texts but no json, so jsonResult stays null.
         */
        NOTIFICATION_MANAGER(
            9, R.string.fn_notification_manager, R.string.fn_notification_manager_des,
            R.drawable.ic_fn_notification_manager, R.color.fn_color_notification_manager,
            R.string.fn_action_clean,
            R.string.fn_notification_manager_result, R.string.fn_notification_manager_result_des
        ),
        /**
         * Id 10 is the one fullPower puts in its extra.
         */
        SMART_CHARGE(
            10, R.string.fn_smart_charge, R.string.fn_smart_charge_des, R.drawable.ic_fn_smart_charge,
            R.color.fn_color_smart_charge, R.string.fn_action_open,
            R.string.fn_smart_charge_result, R.string.fn_smart_charge_result_des, "result_battery.json"
        ),
        /**
         * Like APP_LOCK, this entry and the two after it use the generic result texts and have no
         * json.
         */
        APP_UNINSTALL(
            11, R.string.fn_app_uninstall, R.string.fn_app_uninstall_des, R.drawable.ic_fn_app_uninstall,
            R.color.fn_color_app_uninstall, R.string.fn_action_open
        ),
        DO_NOT_DISTUB(
            12, R.string.fn_do_not_disturb, R.string.fn_do_not_disturb_des, R.drawable.ic_fn_do_not_disturb,
            R.color.fn_color_do_not_disturb, R.string.fn_action_open
        ),
        CREATE_SHORTCUT(
            13, R.string.fn_create_shortcut, R.string.fn_create_shortcut_des, R.drawable.ic_fn_create_shortcut,
            R.color.fn_color_create_shortcut, R.string.fn_action_open
        ),
        /**
         * Ids run from 1 to 14 with no gaps. getFunctionById returns the first match, so every id
         * must stay unique.
         */
        SETTING(
            14, R.string.fn_setting, R.string.fn_setting_des, R.drawable.ic_fn_setting,
            R.color.fn_color_setting, R.string.fn_action_open
        )
    }

    enum class TYPE_DISPLAY_ADAPTER {
        HORIZOLTAL, VERTICAL, SUGGEST
    }

    /**
     * Permissions the app asks for, with the text shown for each.
     */
    enum class PERMISSION_DANGEROUS(val title: String, val description: String) {
        /**
         * These texts are plain strings, not resources, so they do not follow the saved language.
         */
        STORAGE("Storage", "Find and delete junk, large and duplicate files."),
        USAGE_ACCESS("Usage access", "See which apps run, to boost and clean them."),
        OVERLAY("Display over other apps", "Show the boost screen and the app lock."),
        NOTIFICATION_LISTENER("Notification access", "Gather and clean notifications."),
        WRITE_SETTINGS("Modify system settings", "Lower brightness and turn off radios to save power.")
    }

    /** Home tab cards. */
    val LST_HOME_HORIZONTAL = arrayListOf(
        FUNCTION.JUNK_FILES, FUNCTION.PHONE_BOOST, FUNCTION.CPU_COOLER, FUNCTION.POWER_SAVING
    )

    /** Home tab rows. */
    val LST_HOME_VERTICAL = arrayListOf(
        FUNCTION.DEEP_CLEAN, FUNCTION.GAME_BOOSTER_MAIN, FUNCTION.SMART_CHARGE,
        FUNCTION.NOTIFICATION_MANAGER, FUNCTION.APP_LOCK
    )

    /** Tool tab, first section. */
    val LST_TOOL_CLEAN_BOOST = arrayListOf(
        FUNCTION.APP_UNINSTALL, FUNCTION.GAME_BOOSTER, FUNCTION.CREATE_SHORTCUT
    )

    /** Tool tab, second section. FragmentTool drops APP_LOCK from it on API 30+. */
    val LST_TOOL_SECURITY = arrayListOf(
        FUNCTION.APP_LOCK, FUNCTION.NOTIFICATION_MANAGER, FUNCTION.DO_NOT_DISTUB
    )

    /** Functions the result screen may suggest next. */
    val LST_SUGGEST = arrayListOf(
        FUNCTION.JUNK_FILES, FUNCTION.PHONE_BOOST, FUNCTION.CPU_COOLER, FUNCTION.POWER_SAVING
    )

    /**
     * Null for 0 (no extra) or an unknown id.
     */
    fun getFunctionById(id: Int): FUNCTION? {
        // Searches the 14 entries in order. For example, 3 gives CPU_COOLER, and 0 or 15 gives
        // null.
        return FUNCTION.values().firstOrNull { it.id == id }
    }
}
