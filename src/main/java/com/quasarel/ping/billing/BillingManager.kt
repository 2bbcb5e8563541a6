/*
 * Manages a one-time in-app license through the Play Billing client: connecting, checking owned
 * purchases, offering the product and completing its purchase. initBillingClient must run first;
 * it builds the client with this object as purchase listener and starts an asynchronous connection
 * whose success sets setupFinished and reports license state through BillingCallback.
 * refreshPurchases then either shows a product picker, if no verified purchase is owned, or toasts
 * the stored setup error. A chosen product goes through launchBillingFlow to onPurchasesUpdated
 * and handlePurchase, which verify the signature, acknowledge and notify the callback. The other
 * public methods check setupFinished before touching the lateinit client.
 */
package com.quasarel.ping.billing

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.quasarel.ping.MainActivity
import com.quasarel.ping.R
import java.io.IOException

class BillingManager(
    private val activity: MainActivity,
    private val onPurchaseCheckedListener: BillingCallback
) : PurchasesUpdatedListener {


    /**
     * True only between a successful connection and disconnect; it decides whether purchases are
     * queried and whether refreshPurchases shows the picker or the stored error.
     */
    private var setupFinished: Boolean = false
    /**
     * Only read in onBillingServiceDisconnected, where false silences the disconnect message.
     */
    var canRetry: Boolean = true
    /**
     * Holds the formatted setup failure for refreshPurchases to toast; a successful setup or
     * disconnect empties it, and then refreshPurchases shows nothing.
     */
    private var pendingMessage: String = ""
    /**
     * Counted as owning the license in updateLicenseState even when no purchase is queried.
     */
    private var lifetimeOwned = false
    private lateinit var billingClient: BillingClient

    /**
     * Asks for details of the single in-app product; success opens the picker, connection-type
     * failures show the network error text and every other failure shows the not-available text.
     */
    private fun querySkuDetails() {
        val skuList = ArrayList<String>()
        skuList.add("lifetime_license")

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build(),
            object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(billingResult: BillingResult, list: List<SkuDetails>?) {

                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                        showSkuPicker(list)
                    } else {
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ||
                            billingResult.responseCode == BillingClient.BillingResponseCode.ERROR ||
                            billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                        ) {
                            onPurchaseCheckedListener.showMessage(
                                activity.getString(
                                    R.string.purchase_failed_network_error_text
                                )
                            )
                        } else {
                            onPurchaseCheckedListener.showMessage(
                                activity.getString(
                                    R.string.dialog_purchase_not_available_title
                                )
                            )
                        }
                    }
                }
            })
    }

    /**
     * Only PURCHASED purchases are processed, so pending ones are left untouched here. A failed
     * signature check reports the failure and grants nothing; otherwise an unacknowledged purchase
     * is acknowledged first and an acknowledged one is granted at once, both ending in
     * updateLicenseState(true) and onPurchaseDone.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // Verify signature
            val signedData = purchase.originalJson
            val signature = purchase.signature
            if (!verifySignature(signedData, signature)) {
                onPurchaseCheckedListener.showMessage(activity.getString(R.string.purchase_failed_text))
                return
            }

            // Acknowledge purchase if not done before
            if (!purchase.isAcknowledged) {
                val ackPurchase = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                val params = ackPurchase.build()
                billingClient.acknowledgePurchase(params,
                    object : AcknowledgePurchaseResponseListener {
                        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                            updateLicenseState(true)
                            onPurchaseCheckedListener.onPurchaseDone()
                        }
                    })
            } else if (purchase.isAcknowledged) {
                updateLicenseState(true)
                onPurchaseCheckedListener.onPurchaseDone()
            }
        }
    }

    /**
     * Synchronously reads the client's in-app purchases and returns true at the first PURCHASED
     * entry whose signature verifies; it does not check which product the purchase is for, and a
     * null list or no match gives false.
     */
    private fun hasOwnedPurchase(): Boolean {
        val purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (purchases.purchasesList != null) {
            for (purchase in purchases.purchasesList!!) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // Perform signature check
                    val signedData = purchase.originalJson
                    val signature = purchase.signature
                    if (verifySignature(signedData, signature)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Do a blocking verification of the signed data using the public key.
     */
    private fun verifySignature(signedData: String, signature: String): Boolean {

        // An IOException from the verifier is printed and counted as a failed check; other
        // exceptions are not caught here.
        val ret: Boolean = try {
            SignatureVerifier.verify(
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsHXvIk28n8Tg0wH36KBaQ32TyHzpPDn1UNuP4CVBdDz24bpkWWS01JeU17PBhxllsk1Y7mT/7Bmx+e3RQ9WyMDuJBhrDwYSg1BkKoxKI6peE1+l3gtCKOADCsVQ6763xfPK2/tj2WGtvmmOQ1ZM6Xr8GMZJzhEf0sWnwCzcbPs2mA2njX3Oo/gVXLUA+MNHKx4MV+7TZXqaMzCSdLyUmTEPNJ4RfSiXQ1Os5jdSe/qyttVb2FTSxjGAWWq5rTTQzZ4/+PFXfntiaskqOZed3Tyw9ncStn8y/XPoGXpbuCBSY7w3wGT/T6L7AqPZ0cbAtqQPQN3SVJ/R6JgyYMXAKuwIDAQAB",
                signedData, signature
            )
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }

        return ret
    }

    private fun launchBillingFlow(skuDetails: SkuDetails) {
        val builder = BillingFlowParams.newBuilder()
        builder.setSkuDetails(skuDetails)
        val params = builder.build()

        billingClient.launchBillingFlow(activity, params)
    }

    /**
     * Each row comes from SkuArrayAdapter; tapping row i launches the billing flow for skus[i].
     * Back and outside touch cannot cancel the dialog, so it closes through a row or the cancel
     * button, which also sends an empty message to the callback.
     */
    private fun showSkuPicker(skus: List<SkuDetails>) {
        val adapter = SkuArrayAdapter(activity, R.layout.layout_sku, skus)

        val builder = AlertDialog.Builder(activity, R.style.DarkDialogStyle)
        builder.setTitle(activity.getString(R.string.btn_purchase))
        builder.setAdapter(adapter, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                launchBillingFlow(skus[i])
            }
        })
        builder.setPositiveButton(
            activity.getString(android.R.string.cancel),
            object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    onPurchaseCheckedListener.showMessage("")

                    di.cancel()
                }
            })
        builder.setCancelable(false)

        // Show the sku picker, if the activity hasn't been finished
        if (!activity.isFinishing)
            builder.show()
    }

    private fun startConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            // On success the license state is read and reported at once; on failure a text such as
            // "<unable text>, rc: 3, reason: <debug text>" is stored for refreshPurchases and an
            // empty message is sent.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    setupFinished = true
                    pendingMessage = ""
                    updateLicenseState(true)
                } else {
                    pendingMessage =
                        String.format(
                            "%s, rc: %s, reason: %s",
                            activity.getString(R.string.unable_to_check_license_status),
                            billingResult.responseCode, billingResult.debugMessage
                        )

                    onPurchaseCheckedListener.showMessage("")
                }
            }

            // setupFinished is left as it was here; only the message depends on canRetry.
            override fun onBillingServiceDisconnected() {
                if (canRetry)
                    onPurchaseCheckedListener.showMessage(activity.getString(R.string.unable_to_check_license_status))
            }
        })
    }

    /**
     * Delivers results of launchBillingFlow. OK with a list processes each purchase; a user cancel
     * shows the plain failure text; unavailable, disconnected and timeout append " rc: <code>" to
     * the network text; any other code gives a text such as "<failure text>, rc: 7".
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (purchase in list) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            onPurchaseCheckedListener.showMessage(activity.getString(R.string.purchase_failed_text))
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE ||
            billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ||
            billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT
        ) {
            onPurchaseCheckedListener.showMessage(
                activity.getString(R.string.purchase_failed_network_error_text) + String.format(
                    " rc: %s",
                    billingResult.responseCode
                )
            )
        } else {
            onPurchaseCheckedListener.showMessage(
                String.format(
                    "%s, rc: %s",
                    activity.getString(R.string.purchase_failed_text),
                    billingResult.responseCode
                )
            )
        }
    }

    /**
     * Returns true if a verified purchase is found (queried only once setup finished) or
     * lifetimeOwned is set, so before setup the result equals lifetimeOwned. With notify, the
     * result also goes to onLicenseUpdated.
     */
    fun updateLicenseState(notify: Boolean): Boolean {
        var hasOwnedPurchase = false
        if (setupFinished) {
            hasOwnedPurchase = hasOwnedPurchase()
        }

        // Check if the lifetime license is owned.
        if (hasOwnedPurchase || lifetimeOwned) {
            hasOwnedPurchase = true
        }

        // Notify the caller about the result, if needed
        if (notify)
            onPurchaseCheckedListener.onLicenseUpdated(hasOwnedPurchase)

        return hasOwnedPurchase
    }

    /**
     * Ends the connection only if setup finished and the client is ready; clearing setupFinished
     * and pendingMessage makes a later refreshPurchases do nothing.
     */
    fun disconnect() {
        if (setupFinished) {
            if (billingClient.isReady) {
                billingClient.endConnection()
                setupFinished = false
                pendingMessage = ""
            }
        }
    }

    /**
     * Passes notify=false, so the callback hears nothing when a license is owned; without one, the
     * product query starts. Before setup, only a stored failure message is toasted.
     */
    fun refreshPurchases() {
        if (setupFinished) {
            if (!updateLicenseState(false)) {
                querySkuDetails()
            }
        } else {
            if (pendingMessage.isNotEmpty()) {
                ToastHelper.showToast(activity, pendingMessage, Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * Replaces any earlier client with a new one and starts its connection.
     */
    fun initBillingClient() {
        val builder: BillingClient.Builder = BillingClient.newBuilder(activity)
        builder.enablePendingPurchases()
        builder.setListener(this) // purchase updates are delivered to onPurchasesUpdated
        billingClient = builder.build()

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        startConnection()
    }

}
