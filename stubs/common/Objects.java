/*
 * Stand-in for the remote service's client framework, which can't be had here: hands on to
 * java.util.Objects.
 */
package common;

public final class Objects {
    private Objects() {
    }

    public static boolean equals(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }

    public static int hash(Object... values) {
        return java.util.Objects.hash(values);
    }
}
