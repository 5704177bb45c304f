/*
 * Checks under Robolectric that the transcoder reads the bitmap only when the drawable is
 * requested and scales by the density of the Resources it was given. Also checks that it rejects
 * null Resources at construction.
 */
package com.bumptech.glide.load.p.h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapDrawableTranscoderTest {

    @Test
    public void turnsABitmapIntoADrawableOfTheGivenResourcesWhenAskedFor() {
        Configuration xhdpi = new Configuration();
        // 320 dpi against the bitmap's 160 gives a scale of 2, so the 20 px wide bitmap reports an
        // intrinsic width of 40.
        xhdpi.densityDpi = 320;
        Resources resources = RuntimeEnvironment.getApplication().createConfigurationContext(xhdpi).getResources();
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(160);
        int[] asked = {0};
        // This override counts get() calls, so the test can tell when the wrapped bitmap is
        // actually read.
        Resource<Bitmap> source = new BitmapResource(bitmap, new BitmapPoolAdapter()) {
            @Override
            public Bitmap get() {
                asked[0]++;
                return super.get();
            }
        };

        Resource<BitmapDrawable> drawable = new BitmapDrawableTranscoder(resources).transcode(source, new Options());
        // Zero reads right after transcode shows the drawable is built lazily, not during the
        // call.
        assertEquals(0, asked[0]);
        BitmapDrawable made = drawable.get();
        assertSame(bitmap, made.getBitmap());
        // Scaled by the density of the Resources it was made with.
        assertEquals(40, made.getIntrinsicWidth());
        // Exactly one read in total: the bitmap is fetched once, when drawable.get builds the
        // drawable, and not again by the checks.
        assertEquals(1, asked[0]);
    }

    @Test
    public void refusesNullResources() {
        assertThrows(NullPointerException.class, () -> new BitmapDrawableTranscoder(null));
    }
}
