/*
 * Hands a decoded Bitmap resource back as a BitmapDrawable resource built with the Resources given
 * at construction, and ignores the options.
 */
package com.bumptech.glide.load.p.h;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.Preconditions;

/**
 * An {@link ResourceTranscoder} that converts {@link Bitmap}s into {@link
 * BitmapDrawable}s.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
  private final Resources resources;

  public BitmapDrawableTranscoder(Resources resources) {
    // A null Resources fails here at construction rather than later, when a drawable is built from
    // the bitmap.
    Preconditions.checkNotNull(resources);
    this.resources = resources;
  }

  @Override
  public Resource<BitmapDrawable> transcode(Resource<Bitmap> toTranscode, Options options) {
    // The Bitmap resource is wrapped rather than copied, and Glide's lazy resource gives null when
    // toTranscode is null.
    return LazyBitmapDrawableResource.obtain(resources, toTranscode);
  }
}
