/*
 * Base for data sources that report each stage of a transfer to registered listeners. A subclass's
 * open, read and close call transferInitializing, transferStarted, bytesTransferred and
 * transferEnded in that order. The DataSpec saved by transferStarted is what bytesTransferred and
 * transferEnded pass on, and transferEnded clears it, so each transfer needs its own start. Every
 * callback carries the isNetwork flag given to the constructor.
 */
package app.filesource;

import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A data source that tells its transfer listeners of each stage of a transfer. */
public abstract class BaseDataSource {
  private final boolean isNetwork;
  private final List<TransferListener> listeners = new ArrayList<>();
  /**
   * Set by transferStarted and cleared by transferEnded; called before a start, bytesTransferred
   * and transferEnded hand listeners null.
   */
  private DataSpec dataSpec;

  protected BaseDataSource(boolean isNetwork) {
    this.isNetwork = isNetwork;
  }

  public final void addTransferListener(TransferListener listener) {
    // Listeners are called in the order they were added, and adding one twice makes it hear each
    // event twice.
    listeners.add(listener);
  }

  public abstract long open(DataSpec dataSpec) throws IOException;

  public abstract int read(byte[] buffer, int offset, int readLength) throws IOException;

  public abstract Uri getUri();

  public abstract void close() throws IOException;

  protected final void transferInitializing(DataSpec dataSpec) {
    for (TransferListener listener : listeners) {
      listener.onTransferInitializing(dataSpec, isNetwork);
    }
  }

  protected final void transferStarted(DataSpec dataSpec) {
    this.dataSpec = dataSpec;
    for (TransferListener listener : listeners) {
      listener.onTransferStart(dataSpec, isNetwork);
    }
  }

  protected final void bytesTransferred(int bytes) {
    for (TransferListener listener : listeners) {
      listener.onBytesTransferred(dataSpec, isNetwork, bytes);
    }
  }

  protected final void transferEnded() {
    for (TransferListener listener : listeners) {
      listener.onTransferEnd(dataSpec, isNetwork);
    }
    // Cleared after the listeners run, so they still see the finished transfer's spec.
    dataSpec = null;
  }
}
