/*
 * Static Android helpers: the running SDK level, and an InputStream over a RandomAccessFile's
 * descriptor.
 */
package util;

import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class Util {
    /** The device's SDK level. */
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /** A stream that reads from the file's current position, and moves it. */
    public static InputStream openStream(RandomAccessFile file) throws IOException {
        // The stream shares the RandomAccessFile's descriptor, so reads through either one move
        // the same position.
        return new FileInputStream(file.getFD());
    }
}
