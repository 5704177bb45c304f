// Replacement for Glide's preconditions helper (obfuscated c.c.a.s.i).
package c.c.a.s;

public final class i {
    /** Returns the argument; throws NullPointerException when it is null. */
    public static <T> T a(T argument) {
        if (argument == null) {
            throw new NullPointerException("Argument must not be null");
        }
        return argument;
    }
}
