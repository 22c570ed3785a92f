/*
 * Connection states; UhfReaderTest expects CONNECTING then CONNECTED, or DISCONNECTED when
 * connecting fails.
 */
package uhfapi;

public enum ReaderState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
