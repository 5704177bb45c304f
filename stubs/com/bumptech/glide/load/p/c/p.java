// Replacement for Glide's lazy BitmapDrawable resource (obfuscated p): the drawable is made from
// the Resources and the bitmap resource when it is first asked for.
package com.bumptech.glide.load.p.c;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import c.c.a.s.i;

import com.bumptech.glide.load.n.u;

public final class p implements u<BitmapDrawable> {
    private final Resources resources;
    private final u<Bitmap> bitmapResource;
    private BitmapDrawable drawable;

    private p(Resources resources, u<Bitmap> bitmapResource) {
        this.resources = i.a(resources);
        this.bitmapResource = i.a(bitmapResource);
    }

    /** Null when there is no bitmap resource. */
    public static u<BitmapDrawable> a(Resources resources, u<Bitmap> bitmapResource) {
        return bitmapResource == null ? null : new p(resources, bitmapResource);
    }

    @Override
    public BitmapDrawable get() {
        if (drawable == null) {
            drawable = new BitmapDrawable(resources, bitmapResource.get());
        }
        return drawable;
    }
}
