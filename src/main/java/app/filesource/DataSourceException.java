/*
 * An IOException that carries an int reason code beside its message and cause, so callers can tell
 * failures apart without parsing text.
 */
package app.filesource;

import java.io.IOException;

/** A data source's failure, with the reason code that tells what failed. */
public class DataSourceException extends IOException {
  /**
   * Whatever the thrower passes is kept unchecked; FileDataSourceTest compares these codes as
   * plain numbers.
   */
  public final int reason;

  public DataSourceException(Throwable cause, int reason) {
    super(cause);
    this.reason = reason;
  }

  public DataSourceException(String message, Throwable cause, int reason) {
    super(message, cause);
    this.reason = reason;
  }
}
