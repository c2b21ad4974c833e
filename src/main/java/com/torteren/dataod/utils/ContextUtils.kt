package com.torteren.dataod.utils

import com.selmevio.cleaner.utilts.ContextLanguageUtils

/**
 * The app's locale wrapper is the one the duplicate finder already has:
 * ContextUtils.updateLocale(ctx, lang) returns a context whose resources use that language.
 */
typealias ContextUtils = ContextLanguageUtils
