/*
 * Gives activities a base that applies a saved language to their context and offers a dialog to
 * confirm before leaving.
 */
package com.selmevio.cleaner

import android.app.AlertDialog
import android.content.Context
import com.selmevio.cleaner.utilts.ContextLanguageUtils
import com.selmevio.cleaner.utilts.PreferenceDupUtils
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {
    override fun attachBaseContext(base: Context?) {
        // Wraps the context with the stored locale, and uses the unchanged base if no language is
        // saved or base is null.
        super.attachBaseContext(
            PreferenceDupUtils.getLanguage()?.let { appLocale ->
                base?.let {
                    ContextLanguageUtils.updateLocale(it, appLocale)
                }
            } ?: base
        )
    }

    fun showConfirmBack(action: () -> Unit) {
        val dialog = AlertDialog.Builder(this).setMessage(getString(R.string.text_des_cancel_scan))
            .setNeutralButton(getString(R.string.cancel)) { _, _ ->

            }.setPositiveButton(getString(R.string.ok)) { _, _ ->
                action()
            }
        // A finishing activity should not show the dialog, so the action runs at once instead.
        if (!isFinishing) {
            dialog.show()
        } else action()
    }
}
