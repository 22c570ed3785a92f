/*
 * Callbacks that BaseDataSource fires per transfer: initializing, start, bytes zero or more times,
 * then end.
 */
package app.filesource;

/** Told of each stage of a data source's transfers. */
public interface TransferListener {
  void onTransferInitializing(DataSpec dataSpec, boolean isNetwork);

  void onTransferStart(DataSpec dataSpec, boolean isNetwork);

  void onBytesTransferred(DataSpec dataSpec, boolean isNetwork, int bytes);

  void onTransferEnd(DataSpec dataSpec, boolean isNetwork);
}
