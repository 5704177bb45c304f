package com.bumptech.glide.load.p.h;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import c.c.a.s.i;

import com.bumptech.glide.load.n.u;
import com.bumptech.glide.load.p.c.p;

/**
 * An {@link e_2} that converts {@link Bitmap}s into {@link
 * BitmapDrawable}s.
 */
public class b_2 implements e_2<Bitmap, BitmapDrawable> {
  private final Resources a;

  /**
   * The Resources passed here is kept and used for every conversion this instance performs.
   */
  public b_2(Resources resources) {
    i.a(resources);
    this.a = resources;
  }

  @Override
  public u<BitmapDrawable> a(u<Bitmap> toTranscode, com.bumptech.glide.load.i options) {
    // The options argument is not read; the result depends only on the stored Resources and the
    // input.
    return p.a(a, toTranscode);
  }
}
