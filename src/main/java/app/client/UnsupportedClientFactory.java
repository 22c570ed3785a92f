/*
 * A builder whose createClient never yields a client: it casts the options to LegacyOptions,
 * throwing ClassCastException for any other non-null type, and otherwise throws
 * NullPointerException through throw null.
 */
package app.client;

import api.ClientApi;
import api.ClientCallbacks;
import android.content.Context;
import android.os.Looper;
import common.ClientSettings;

final class UnsupportedClientFactory extends ClientApi.AbstractBuilder {
    @Override
    public final ClientApi.Client createClient(
            Context context,
            Looper looper,
            ClientSettings clientSettings,
            Object options,
            ClientCallbacks.ConnectionCallbacks connectionCallbacks,
            ClientCallbacks.ConnectionFailedListener connectionFailedListener) {
        LegacyOptions legacyOptions = (LegacyOptions) options;
        throw null;
    }
}
