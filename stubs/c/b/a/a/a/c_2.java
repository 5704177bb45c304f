// Stand-in for the in-app billing library's processor (its obfuscated c_2) and its handler c_3:
// there is no store here. Initialising reports d() on the main looper; no listing is known; a
// purchase answers unpaid with a billing error, unless a test's own call marked the product paid.
package c.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class c_2 {
    /** The error code a purchase answers with: the user did not pay. */
    public static final int UNPAID = 1;
    /** Products that a test's own call marked paid; nothing else adds to it. */
    public static final Set<String> paidByTest = new HashSet<>();
    /** Listings (product id to price text) that a test's own call gave; none otherwise. */
    public static final Map<String, String> pricesByTest = new HashMap<>();

    private final c_3 handler;
    private boolean released;

    private c_2(c_3 handler) {
        this.handler = handler;
    }

    public static c_2 a(Context context, String licenseKey, c_3 handler) {
        return new c_2(handler);
    }

    /** Initialises: d() follows on the main looper. */
    public void c() {
        later(new Runnable() {
            @Override
            public void run() {
                handler.d();
            }
        });
    }

    /** Purchases or subscribes to productId. */
    public void a(Activity activity, final String productId) {
        later(new Runnable() {
            @Override
            public void run() {
                if (d(productId)) {
                    handler.a(productId, new i());
                } else {
                    handler.a(UNPAID, null);
                }
            }
        });
    }

    /** The store listing of productId, or null when none is known. */
    public h b(String productId) {
        String price = pricesByTest.get(productId);
        return price == null ? null : new h(price);
    }

    /** Whether productId is purchased. */
    public boolean d(String productId) {
        return paidByTest.contains(productId);
    }

    /** Handles no activity result: there is no store screen. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Releases: nothing is reported after this. */
    public void f() {
        released = true;
    }

    private void later(final Runnable report) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    report.run();
                }
            }
        });
    }

    public interface c_3 {
        /** Billing is initialised. */
        void d();

        /** productId was purchased. */
        void a(String productId, i details);

        /** Billing answered with an error. */
        void a(int errorCode, Throwable error);

        /** Purchase history was restored. */
        void b();
    }
}
