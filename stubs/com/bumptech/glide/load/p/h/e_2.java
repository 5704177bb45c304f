// Replacement for Glide's resource transcoder interface (obfuscated e_2): turns a resource of Z
// into one of R.
package com.bumptech.glide.load.p.h;

import com.bumptech.glide.load.i;
import com.bumptech.glide.load.n.u;

public interface e_2<Z, R> {
    u<R> a(u<Z> toTranscode, i options);
}
