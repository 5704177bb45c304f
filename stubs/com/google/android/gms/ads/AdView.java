// Stand-in for Google Mobile Ads' AdView: a banner that, once filled, shows a solid box with the
// word "Ad" at its size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private AdListener adListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** The stand-in serves every unit alike. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * This loads even when no size or unit id was set, unlike the SDK, which requires both before
     * loadAd.
     */
    public void loadAd(AdRequest request) {
        MobileAds.load(request, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(MobileAds.noFillError());
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // With no size set, this measures as a 320×50 dp banner and ignores the parent's measure
        // specs.
        AdSize size = adSize != null ? adSize : AdSize.BANNER;
        setMeasuredDimension((int) (size.getWidth() * density), (int) (size.getHeight() * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.rgb(255, 224, 130));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(getHeight() / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.7f, paint);
    }
}
