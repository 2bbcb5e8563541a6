/*
 * Wraps Toast so nothing is shown once the activity is finishing; BillingManager uses it.
 */
package com.quasarel.ping.billing

import android.app.Activity
import android.widget.Toast

object ToastHelper {

    fun showToast(activity: Activity, text: String, duration: Int) {
        if (!activity.isFinishing)
            Toast.makeText(activity, text, duration).show()
    }
}
