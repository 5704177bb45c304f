// Bridge for the obfuscated multidex installer: androidx.multidex's MultiDex.install.
package b.n;

import android.content.Context;

import androidx.multidex.MultiDex;

public class a_2 {
    public static void d(Context context) {
        MultiDex.install(context);
    }
}
