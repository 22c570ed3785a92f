/*
 * Stand-in for the remote service's client framework, which can't be had here: only the members
 * that app.client calls.
 */
package api;

import android.content.Context;
import android.os.Looper;

import common.ClientSettings;

public interface ClientApi {
    /** Builds the client of an API from its options. */
    abstract class AbstractBuilder {
        public abstract Client createClient(
                Context context,
                Looper looper,
                ClientSettings clientSettings,
                Object options,
                ClientCallbacks.ConnectionCallbacks connectionCallbacks,
                ClientCallbacks.ConnectionFailedListener connectionFailedListener);
    }

    /** A client of the remote service. */
    interface Client {
    }

    /** The options that an API's client is built with. */
    interface Options {
    }
}
