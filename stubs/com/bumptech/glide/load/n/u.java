// Replacement for Glide's resource type (obfuscated u): a resource that hands out its value.
package com.bumptech.glide.load.n;

public interface u<Z> {
    Z get();
}
