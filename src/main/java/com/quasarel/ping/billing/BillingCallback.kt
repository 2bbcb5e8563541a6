/*
 * Receives BillingManager's license state, user messages (sometimes empty) and completed
 * purchases.
 */
package com.quasarel.ping.billing

interface BillingCallback {
    fun onLicenseUpdated(hasLicense: Boolean)
    fun showMessage(message: String)
    fun onPurchaseDone()
}
