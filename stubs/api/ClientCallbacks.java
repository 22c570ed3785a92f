/*
 * Stand-in for the remote service's client framework, which can't be had here: only the members
 * that app.client calls.
 */
package api;

public interface ClientCallbacks {
    /** Told when a client connects or is suspended. */
    interface ConnectionCallbacks {
    }

    /** Told when a client fails to connect. */
    interface ConnectionFailedListener {
    }
}
