/*
 * Builds the client for this API: createClient takes the framework's context, looper, settings,
 * options and callbacks and returns a new ClientImpl wired to them, with the required scopes
 * derived from the same settings.
 */
package app.client;

import api.ClientApi;
import api.ClientCallbacks;
import android.content.Context;
import android.os.Looper;
import common.ClientSettings;
import impl.ClientImpl;

final class ClientBuilder extends ClientApi.AbstractBuilder {
    @Override
    public final ClientApi.Client createClient(
            Context context,
            Looper looper,
            ClientSettings clientSettings,
            Object options,
            ClientCallbacks.ConnectionCallbacks connectionCallbacks,
            ClientCallbacks.ConnectionFailedListener connectionFailedListener) {
        // Options must be a ConnectionOptions or null, because any other type makes this cast
        // throw ClassCastException before a client is made.
        ConnectionOptions connectionOptions = (ConnectionOptions) options;
        return new ClientImpl(
                context,
                looper,
                true,
                clientSettings,
                ClientImpl.getRequiredScopes(clientSettings),
                connectionCallbacks,
                connectionFailedListener);
    }
}
