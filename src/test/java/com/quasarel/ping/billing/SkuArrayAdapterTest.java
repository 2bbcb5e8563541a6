/*
 * Renders SkuArrayAdapter rows for three products and checks their title, price, trial and
 * discount views. A subscription shows its price with the period appended and a trial line, with
 * the discounted-price view hidden. An in-app product whose original price differs shows that
 * original struck through and the current price beside it. One whose two prices match shows a
 * plain price.
 */
package com.quasarel.ping.billing;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.quasarel.ping.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkuArrayAdapterTest {
    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    private static boolean struck(View row) {
        // True when the strike-through bit is set in the price view's paint flags.
        return (text(row, R.id.textViewSkuPrice).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    @Test
    public void rowsShowSubscriptionDiscountAndPlainPrice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SkuArrayAdapter adapter = new SkuArrayAdapter(context, R.layout.layout_sku, Arrays.asList(
                new SkuDetails("{\"type\":\"subs\",\"title\":\"S\",\"price\":\"1.00\","
                        + "\"subscriptionPeriod\":\"P1M\",\"freeTrialPeriod\":\"P7D\"}"),
                new SkuDetails("{\"type\":\"inapp\",\"price\":\"2.00\",\"original_price\":\"3.00\"}"),
                new SkuDetails("{\"type\":\"inapp\",\"price\":\"4.00\",\"original_price\":\"4.00\"}")));
        FrameLayout parent = new FrameLayout(context);

        View subs = adapter.getView(0, null, parent);
        assertEquals("S", text(subs, R.id.textViewSkuTitle).getText().toString());
        // The periods P1M and P7D are shown as 1Month and 7Day.
        assertEquals("1.00/1Month", text(subs, R.id.textViewSkuPrice).getText().toString());
        assertEquals("Trial period: 7Day", text(subs, R.id.textViewSkuTrialPeriod).getText().toString());
        assertEquals(View.GONE, text(subs, R.id.textViewSkuDiscountedPrice).getVisibility());

        View discounted = adapter.getView(1, null, parent);
        assertEquals(true, struck(discounted));
        assertEquals("3.00", text(discounted, R.id.textViewSkuPrice).getText().toString());
        TextView now = text(discounted, R.id.textViewSkuDiscountedPrice);
        assertEquals(View.VISIBLE, now.getVisibility());
        assertEquals("2.00", now.getText().toString());

        // Passing the struck, discounted row as convertView checks that a reused view gets its
        // strike-through flag and discount visibility reset.
        View plain = adapter.getView(2, discounted, parent);
        assertEquals(false, struck(plain));
        assertEquals("4.00", text(plain, R.id.textViewSkuPrice).getText().toString());
        assertEquals(View.GONE, text(plain, R.id.textViewSkuDiscountedPrice).getVisibility());
    }
}
