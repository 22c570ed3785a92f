/*
 * Static helpers that turn reader frames held as char arrays into hex or plain text.
 */
package tools;

public final class HexUtil {
    public static final String TAG_PREFIX = "Reader_";
    public static final boolean DEBUG = false;

    private HexUtil() {
    }

    /** Upper-case hex, two digits for each of the first n chars. */
    public static String toHex(char[] data, int n) {
        StringBuilder hex = new StringBuilder(n * 2);
        for (int i = 0; i < n; i++) {
            // Only the low byte of each char is printed, so chars 0x0A and 0x1FF give "0AFF"; n
            // greater than data.length throws, and n of 0 gives an empty string.
            hex.append(String.format("%02X", data[i] & 0xFF));
        }
        return hex.toString();
    }

    /** The first n chars as text, one char for each byte. */
    public static String toAscii(char[] data, int n) {
        // Chars are copied unmasked, and n greater than data.length throws an
        // IndexOutOfBoundsException.
        return new String(data, 0, n);
    }
}
