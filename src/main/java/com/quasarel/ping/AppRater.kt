/*
 * Counts launches in the private "apprater" preferences and, from the third launch on, shows a
 * dialog built in code asking the user to rate the app. appLaunched bumps the counter and passes
 * its open editor to showRateDialog, whose buttons write through that same editor. Rating or done
 * sets dontshowagain and ends all prompts; remind-me or cancelling resets the counter through
 * deferRating.
 */
package com.quasarel.ping

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

object AppRater {

    /**
     * Set by appLaunched and read when the rate button builds the store links.
     */
    private var packageName: String = ""
        private set

    private val MIN_LAUNCHES_UNTIL_PROMPT = 3L

    @JvmStatic
    fun appLaunched(mContext: Context) {
        val prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE)
        packageName = mContext.packageName

        // Never show the dialog again once the user rated or declined
        if (prefs.getBoolean("dontshowagain", false)) {
            return@appLaunched
        }

        val editor = prefs.edit()

        // Increment launch counter
        val launchCount = prefs.getLong("launch_count", 0) + 1
        editor.putLong("launch_count", launchCount)

        // Read before showRateDialog sets it, so the done button is left out on the first display
        // and offered from the second display on.
        val rateDialogDisplayed = prefs.getBoolean("RATE_DIALOG_DISPLAYED", false)

        // Wait at least n launches before opening
        if (launchCount >= MIN_LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(mContext, editor, launchCount, rateDialogDisplayed)
        }
        editor.apply()
    }

    /**
     * The dialog only opens at counts of 3 or more, so both branches store 0: count 3 gives 3 − 3
     * = 0, count 5 gives 0, and three more launches pass before the next prompt.
     */
    private fun deferRating(editor: SharedPreferences.Editor?, launchCount: Long) {
        editor?.let {
            // Move the launch counter back so the prompt waits for more launches
            it.putLong(
                "launch_count",
                if (launchCount > MIN_LAUNCHES_UNTIL_PROMPT) 0 else (launchCount - MIN_LAUNCHES_UNTIL_PROMPT)
            )
            it.apply()
        }
    }

    private fun showRateDialog(
        context: Context,
        editor: SharedPreferences.Editor?,
        launchCount: Long,
        rateDialogDisplayed: Boolean
    ) {
        val dialog = Dialog(context, R.style.DarkDialogStyle)
        dialog.setTitle(context.getString(R.string.apprater_title) + " Ping Tool")

        val window = dialog.window!!
        window.setBackgroundDrawableResource(R.drawable.btn_selector_dark)

        val ll = LinearLayout(context)
        ll.orientation = LinearLayout.VERTICAL

        val tv = TextView(context)
        tv.text = context.getString(R.string.apprater_summary)
        // Width is in pixels.
        tv.width = 240
        tv.setPadding(4, 0, 4, 10)
        tv.setTextColor(ContextCompat.getColor(context, R.color.dark_theme_textview_color))
        ll.addView(tv)

        val b1 = Button(context)
        b1.text = context.getString(R.string.apprater_rate)
        b1.setOnClickListener {
            editor?.let {
                it.putBoolean("dontshowagain", true)
                it.apply()
            }
            // The market: scheme targets the store app; when no activity handles it, the same
            // listing is opened as a web page.
            try {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            }
            dialog.dismiss()
        }
        ll.addView(b1)

        if (rateDialogDisplayed) {
            val b2 = Button(context)
            b2.text = context.getString(R.string.apprater_done)
            b2.setOnClickListener {
                editor?.let {
                    it.putBoolean("dontshowagain", true)
                    it.apply()
                }
                dialog.dismiss()
            }
            ll.addView(b2)
        }

        val b3 = Button(context)
        b3.text = context.getString(R.string.apprater_remind_me)
        b3.setOnClickListener {
            deferRating(editor, launchCount)
            dialog.dismiss()
        }
        ll.addView(b3)

        // Set as soon as the dialog is built, so a display counts even if the user picks nothing.
        editor?.let {
            it.putBoolean("RATE_DIALOG_DISPLAYED", true)
            it.apply()
        }

        // Cancelling, for example with back, defers like remind-me; the buttons use dismiss, which
        // does not fire this listener.
        dialog.setOnCancelListener {
            deferRating(editor, launchCount)
        }

        dialog.setContentView(ll)
        dialog.show()
    }

}
