/*
 * Wraps a path string in a File, without checking or creating anything on disk.
 */
package util;

import java.io.File;

public final class FileHelper {
    private FileHelper() {
    }

    public static File getFile(String path) {
        return new File(path);
    }
}
