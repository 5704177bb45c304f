// Replacement for Glide's load options (obfuscated i): no option is read here.
package com.bumptech.glide.load;

public final class i {
}
