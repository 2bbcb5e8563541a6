// Stand-in for the Facebook Audience Network SDK, which is not served here: the banner is a plain
// solid box of its height with the word "Ad" in the middle; loading fetches nothing.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View implements Ad {

    /** Built by {@link AdViewLoadConfigBuilder}; carries the listener to a load. */
    public static final class AdViewLoadConfig {
        private final AdListener listener;

        private AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }

    public final class AdViewLoadConfigBuilder {
        private AdListener listener;

        private AdViewLoadConfigBuilder() {
        }

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }

    private final AdSize adSize;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean destroyed = false;

    /**
     * The placement id is ignored.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
        setBackgroundColor(Color.DKGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    /**
     * This calls back synchronously on the caller's thread with no request made, and onAdClicked
     * and onLoggingImpression are never reported; the SDK reports a load later and reports
     * impressions when the banner is seen.
     */
    public void loadAd(AdViewLoadConfig config) {
        AdListener listener = config == null ? null : config.listener;
        if (listener == null) {
            return;
        }
        if (destroyed) {
            listener.onError(this, new AdError("Ad was destroyed"));
        } else {
            listener.onAdLoaded(this);
        }
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int h = Math.round(adSize.getHeight() * density);
        // Full width when the parent gives a bound, else a 320dp banner.
        int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Math.round(320 * density) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText("Ad", getWidth() / 2f, y, textPaint);
    }
}
