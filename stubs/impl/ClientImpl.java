/*
 * Stand-in for the remote service's client framework, which can't be had here: the client keeps
 * what it is built with and connects to nothing.
 */
package impl;

import android.content.Context;
import android.os.Looper;

import java.util.Set;

import api.ClientApi;
import api.ClientCallbacks;
import common.ClientSettings;

public class ClientImpl implements ClientApi.Client {
    public final Context context;
    public final Looper looper;
    public final boolean enabled;
    public final ClientSettings clientSettings;
    public final Set<String> requiredScopes;
    public final ClientCallbacks.ConnectionCallbacks connectionCallbacks;
    public final ClientCallbacks.ConnectionFailedListener connectionFailedListener;

    public ClientImpl(
            Context context,
            Looper looper,
            boolean enabled,
            ClientSettings clientSettings,
            Set<String> requiredScopes,
            ClientCallbacks.ConnectionCallbacks connectionCallbacks,
            ClientCallbacks.ConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.looper = looper;
        this.enabled = enabled;
        this.clientSettings = clientSettings;
        this.requiredScopes = requiredScopes;
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
    }

    public static Set<String> getRequiredScopes(ClientSettings clientSettings) {
        return clientSettings.getRequiredScopes();
    }
}
