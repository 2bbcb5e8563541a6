// Stand-in for the Unity Ads SDK, which is not served here: the banner is a plain solid box of
// its size with the word "Ad" in the middle; loading fetches nothing and just reports loaded.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class BannerView extends View {

    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        /**
         * This stub never calls onBannerClick or onBannerLeftApplication, unlike the SDK when the
         * banner is tapped.
         */
        void onBannerClick(BannerView bannerView);

        void onBannerLeftApplication(BannerView bannerView);
    }

    private final UnityBannerSize size;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IListener listener;
    private boolean destroyed = false;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.size = size;
        float density = getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.DKGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener == null) {
            return;
        }
        if (destroyed) {
            listener.onBannerFailedToLoad(this, new BannerErrorInfo("Banner was destroyed"));
        } else {
            // The callback runs at once on the calling thread, while the SDK calls back later and
            // asynchronously.
            listener.onBannerLoaded(this);
        }
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = Math.round(size.getWidth() * density);
        int h = Math.round(size.getHeight() * density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText("Ad", getWidth() / 2f, y, textPaint);
    }
}
