// Bridge for the obfuscated multidex application base class: androidx.multidex's
// MultiDexApplication.
package b.n;

import androidx.multidex.MultiDexApplication;

public class b_2 extends MultiDexApplication {
}
