/*
 * Told of each reader state change, together with the source object, whose type is T.
 */
package uhfapi;

public interface StateListener<T> {
    void onStateChanged(ReaderState state, T source);
}
