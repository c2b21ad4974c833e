/*
 * Formats a message with the calling method and line number, then sends it both to Firebase
 * through Analytic and to Logcat under a tag built from the caller's file name. Each public method
 * first fills the three shared fields from a fresh stack trace, then createLog reads them. The
 * fields therefore hold whatever the latest call recorded.
 */
package com.evrelin.data.clean.utils

import android.util.Log
import com.evrelin.data.clean.tracking.Analytic

object LoggerAds {
    /**
     * Holds the stack frame's file name, not a class name; it is put in front of the analytics
     * text and forms the Logcat tag.
     */
    private var mClassName: String = ""
    private var mMethodName: String = ""
    private var mLineNumber: Int = 0

    // sElements[1] is the frame that called the logging method
    private fun getMethodNames(sElements: Array<StackTraceElement>) {
        mClassName = sElements[1].fileName
        mMethodName = sElements[1].methodName
        mLineNumber = sElements[1].lineNumber
    }

    private fun createLog(log: String): String {
        val buffer = StringBuffer()
        buffer.append("[")
        buffer.append(mMethodName)
        buffer.append(":")
        buffer.append(mLineNumber)
        buffer.append("]")
        buffer.append(log)
        return buffer.toString()
    }

    /**
     * getMethodNames runs first, so the analytics line carries the class, method and line of this
     * logging call.
     */
    fun d(message: String) {
        getMethodNames(Throwable().stackTrace)
        Analytic.logDebugFunction(mClassName + createLog(message))

        Log.d("phone_clean_tag - $mClassName", createLog(message))
    }

    @JvmStatic
    fun e(message: String) {
        getMethodNames(Throwable().stackTrace)
        Analytic.logErrorFunction(mClassName + createLog(message))
        Log.e("phone_clean_tag - $mClassName", createLog(message))
    }

    @JvmStatic
    fun crash(message: String) {
        getMethodNames(Throwable().stackTrace)
        Analytic.logCrashFunction(mClassName + createLog(message))

        Log.e("phone_clean_tag - $mClassName", createLog(message))
    }
}
