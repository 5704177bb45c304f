// Stand-in for the in-app billing library's purchase details (its obfuscated i).
package c.b.a.a.a;

public class i {
}
