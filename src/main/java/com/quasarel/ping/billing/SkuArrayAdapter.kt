/*
 * Shows a list of Play Billing SkuDetails as rows of layout_sku, one row per entry, reading the
 * constructor's list directly for count, item and row data. Each row's views are looked up once
 * and kept in a ViewHolder in the view's tag, so recycled rows are refilled rather than
 * reinflated. Because of this, getView resets the strike-through flag and discount visibility on
 * every call.
 */
package com.quasarel.ping.billing

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.quasarel.ping.R
import java.util.Locale

class SkuArrayAdapter(
    context: Context,
    resource: Int,
    private val skus: List<SkuDetails>
) : ArrayAdapter<SkuDetails>(context, resource, skus) {

    // Turns a period such as "P1M" into "1Month"
    private fun formatPeriod(period: String): String {
        // Only the leading "P" is removed before a suffix is added after the last letter, so "P3D"
        // becomes "3Day" and "P1Y" becomes "1Year". Other units such as "P1W" come back as "1W",
        // and strings not starting with "P" are returned unchanged.
        var result = period
        if (period.startsWith("P")) {
            result = result.substring(1)
            result = if (period.endsWith("D")) {
                "${result}ay"
            } else if (period.endsWith("Y")) {
                "${result}ear"
            } else if (period.endsWith("M")) {
                "${result}onth"
            } else {
                result
            }
        }
        return result
    }

    override fun getItem(position: Int): SkuDetails? {
        return skus[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return skus.size
    }

    override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View {
        var convertView = recycledView
        val skuDetails = skus[position]
        val holder: ViewHolder
        if (convertView == null) {
            val inflater: LayoutInflater? = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
            convertView = inflater!!.inflate(R.layout.layout_sku, null)
            holder = ViewHolder().apply {
                title = convertView.findViewById(R.id.textViewSkuTitle)
                description = convertView.findViewById(R.id.textViewSkuDescription)
                price = convertView.findViewById(R.id.textViewSkuPrice)
                discountedPrice = convertView.findViewById(R.id.textViewSkuDiscountedPrice)
                setIcon(convertView.findViewById(R.id.imageViewSkuIcon))
                trialPeriod = convertView.findViewById(R.id.textViewSkuTrialPeriod)
            }
            // Storing the holder in the tag lets the else branch reuse it without more
            // findViewById calls, which assumes every recycled view came from this adapter.
            convertView.tag = holder
        }
        else {
            holder = convertView.tag as ViewHolder
        }

        holder.title?.text = skuDetails.title
        holder.description?.text = skuDetails.description

        if(skuDetails.type == BillingClient.SkuType.SUBS) {
            holder.discountedPrice?.visibility = View.GONE
            // This is cleared because a recycled row may still carry the strike-through set for a
            // discounted one-time product.
            holder.price!!.paintFlags = holder.price!!.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            // A price of "$4.99" with period "P1M" is shown as "$4.99/1Month".
            holder.price?.text = String.format(Locale.US, "%s/%s", skuDetails.price, formatPeriod(skuDetails.subscriptionPeriod))

            if(skuDetails.freeTrialPeriod.isNotEmpty()) {
                holder.trialPeriod?.text =
                    String.format(Locale.US, "Trial period: %s", formatPeriod(skuDetails.freeTrialPeriod))
            }
        }
        else {
            // A differing original price means a discount: the original price is struck through
            // and the current price appears in discountedPrice.
            if(skuDetails.originalPrice != skuDetails.price) {
                holder.price!!.paintFlags = holder.price!!.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                holder.discountedPrice?.text = String.format(Locale.US, "%s", skuDetails.price)
                holder.discountedPrice?.visibility = View.VISIBLE
            }
            else {
                holder.discountedPrice?.visibility = View.GONE
                holder.price!!.paintFlags = holder.price!!.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
            // The price field always shows the original price, which equals price when there is no
            // discount.
            holder.price?.text = String.format(Locale.US, "%s",
                skuDetails.originalPrice
            )
        }

        return convertView
    }

    private inner class ViewHolder {
        var title: TextView? = null
        var description: TextView? = null
        var price: TextView? = null
        var discountedPrice: TextView? = null
        var trialPeriod: TextView? = null
        fun setIcon(view: ImageView) {
        }
    }

}
