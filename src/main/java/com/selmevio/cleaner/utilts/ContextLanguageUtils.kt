/*
 * Gives back a context whose resources resolve in the given language, and also makes that language
 * the process-wide default Locale for any later formatting.
 */
package com.selmevio.cleaner.utilts

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object ContextLanguageUtils {

    /**
     * Returns a context whose resources resolve in the given language.
     */
    fun updateLocale(ctx: Context, lang: String): Context {
        val locale = Locale(lang)
        Locale.setDefault(locale)
        val configuration = Configuration(ctx.resources.configuration)
        configuration.setLocale(locale)
        return ctx.createConfigurationContext(configuration)
    }
}
