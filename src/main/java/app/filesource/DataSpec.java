/*
 * Says which bytes of a URI a source should read: from position onward, either length bytes or to
 * the end.
 */
package app.filesource;

import android.net.Uri;

/** The part of a resource that a data source reads. */
public final class DataSpec {
  public final Uri uri;
  /**
   * Byte offset from the start of the resource; the constructor does not check it against the
   * resource's size.
   */
  public final long position;
  /** The number of bytes to read, or -1 to read to the end. */
  public final long length;

  public DataSpec(Uri uri, long position, long length) {
    this.uri = uri;
    this.position = position;
    this.length = length;
  }
}
