// Stand-in for the in-app billing library's store listing: p is the price text.
package c.b.a.a.a;

public class h {
    public final String p;

    h(String p) {
        this.p = p;
    }
}
