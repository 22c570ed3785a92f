/*
 * Reads a byte range of a local file through a RandomAccessFile. open resolves the URI to a file,
 * seeks to the requested position and works out how many bytes remain. read caps each call at that
 * count and lowers it, and close releases the file. Listener hooks fire in order:
 * transferInitializing, then transferStarted after a successful open, bytesTransferred per read
 * and transferEnded on close. I/O failures are rethrown as FileDataSourceException with an integer
 * reason code.
 */
package app.filesource;

import android.net.Uri;
import android.os.Build;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import util.FileHelper;
import util.Util;

/**
 * A data source for reading from a local file.
 */
public final class FileDataSource extends BaseDataSource {

  /** Thrown when opening, reading or closing the local file fails. */
  public static class FileDataSourceException extends DataSourceException {

    public FileDataSourceException(Throwable cause, int reason) {
      super(cause, reason);
    }

    public FileDataSourceException(String message, Throwable cause, int reason) {
      super(message, cause, reason);
    }
  }

  private RandomAccessFile file;
  private Uri uri;
  private long bytesRemaining;
  private boolean opened;

  public FileDataSource() {
    super(false);
  }

  @Override
  public long open(DataSpec dataSpec) throws FileDataSourceException {
    uri = dataSpec.uri;
    // Reported before the file is opened, so listeners see the attempt even when openFile or the
    // seek fails.
    transferInitializing(dataSpec);
    file = openFile(uri);
    try {
      file.seek(dataSpec.position);
      // A length of -1 means read to the end, so a 1000-byte file opened at position 200 yields
      // 800; any other length is used as given.
      bytesRemaining = dataSpec.length == -1L ? file.length() - dataSpec.position
          : dataSpec.length;
    } catch (IOException e) {
      throw new FileDataSourceException(e, 2000);
    }
    // A position past the end gives a negative count, for example position 1200 in a 1000-byte
    // file yields -200. The file stays open, and close still releases it because close checks file
    // rather than opened.
    if (bytesRemaining < 0) {
      throw new FileDataSourceException(null, null, 2008);
    }

    // Set only after every check passes, so close calls transferEnded only for transfers that
    // transferStarted announced.
    opened = true;
    transferStarted(dataSpec);

    return bytesRemaining;
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws FileDataSourceException {
    // A zero-length request returns 0 before the end check, so it never signals end of input.
    if (readLength == 0) {
      return 0;
    } else if (bytesRemaining == 0) {
      return -1;
    }

    int bytesRead;
    try {
      // The cast cannot overflow because the minimum never exceeds readLength; with 5000 bytes
      // left and readLength 4096, 4096 are requested.
      int bytesToRead = (int) Math.min(bytesRemaining, readLength);
      bytesRead = Util.openStream(file).read(buffer, offset, bytesToRead);
    } catch (IOException e) {
      throw new FileDataSourceException(e, 2000);
    }

    // An end-of-stream result of -1 is returned unchanged and leaves the counters alone.
    if (bytesRead > 0) {
      bytesRemaining -= bytesRead;
      bytesTransferred(bytesRead);
    }

    return bytesRead;
  }

  @Override
  public Uri getUri() {
    return uri;
  }

  @Override
  public void close() throws FileDataSourceException {
    // Cleared first, so getUri returns null after close even when closing the file throws.
    uri = null;
    try {
      if (file != null) {
        file.close();
      }
    } catch (IOException e) {
      throw new FileDataSourceException(e, 2000);
    } finally {
      // Runs even if closing fails, so the reference is dropped and transferEnded fires once per
      // successful open.
      file = null;
      if (opened) {
        opened = false;
        transferEnded();
      }
    }
  }

  private static RandomAccessFile openFile(Uri uri) throws FileDataSourceException {
    try {
      return new RandomAccessFile(FileHelper.getFile(uri.getPath()), "r");
    } catch (FileNotFoundException e) {
      // A missing file whose URI carries a query or fragment gets reason 1004 and a message naming
      // the likely parsing cause.
      if (!TextUtils.isEmpty(uri.getQuery()) || !TextUtils.isEmpty(uri.getFragment())) {
        throw new FileDataSourceException(
            String.format(
                "uri has query and/or fragment, which are not supported. Did you call Uri.parse()"
                    + " on a string containing '?' or '#'? Use Uri.fromFile(new File(path)) to"
                    + " avoid this. path=%s,query=%s,fragment=%s",
                uri.getPath(), uri.getQuery(), uri.getFragment()),
            e,
            1004);
      }
      // On API 21 and above an EACCES errno cause maps to 2006, the same as the SecurityException
      // case; every other missing-file failure maps to 2005.
      throw new FileDataSourceException(e,
              Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                  && ErrnoChecker.isPermissionDenied(e.getCause())
              ? 2006
              : 2005);
    } catch (SecurityException e) {
      throw new FileDataSourceException(e, 2006);
    } catch (RuntimeException e) {
      throw new FileDataSourceException(e, 2000);
    }
  }

  /**
   * Returns true only for an ErrnoException whose errno is EACCES; null or any other throwable
   * gives false.
   */
  private static final class ErrnoChecker {

    private static boolean isPermissionDenied(Throwable maybeErrnoException) {
      return maybeErrnoException instanceof ErrnoException
          && ((ErrnoException) maybeErrnoException).errno == OsConstants.EACCES;
    }
  }
}
