/*
 * Checks the two builders in Clients. BUILDER must give a ClientImpl carrying the settings' scopes
 * and must reject options of another type. UNSUPPORTED_BUILDER must never return a client,
 * throwing for either options type. Robolectric supplies the Context and main Looper that
 * createClient takes.
 */
package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import api.ClientApi;
import api.ClientCallbacks;
import common.ClientSettings;
import impl.ClientImpl;

@RunWith(RobolectricTestRunner.class)
public class ClientsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ClientSettings settings = new ClientSettings(Set.of("email", "profile"));
    /**
     * Empty anonymous classes are enough here because these callback interfaces declare no
     * methods.
     */
    private final ClientCallbacks.ConnectionCallbacks callbacks = new ClientCallbacks.ConnectionCallbacks() {
    };
    private final ClientCallbacks.ConnectionFailedListener failedListener =
            new ClientCallbacks.ConnectionFailedListener() {
            };

    /**
     * Every call passes the same context, looper, settings and callbacks, so only the builder and
     * the options vary between assertions.
     */
    private ClientApi.Client create(ClientApi.AbstractBuilder builder, Object options) {
        return builder.createClient(context, Looper.getMainLooper(), settings, options, callbacks, failedListener);
    }

    @Test
    public void builderMakesAClientWithTheSettingsScopes() {
        // The cast itself checks that BUILDER returns a ClientImpl; its requiredScopes must equal
        // the set that the settings were built with.
        ClientImpl client = (ClientImpl) create(Clients.BUILDER, ConnectionOptions.DEFAULT);
        assertEquals(Set.of("email", "profile"), client.requiredScopes);
        // A ClassCastException for LegacyOptions shows that BUILDER casts to its own options type
        // rather than taking any ClientApi.Options.
        assertThrows(ClassCastException.class, () -> create(Clients.BUILDER, new LegacyOptions()));
    }

    @Test
    public void unsupportedBuilderNeverReturnsAClient() {
        // NullPointerException with LegacyOptions and ClassCastException with ConnectionOptions
        // mean neither kind of options yields a client.
        assertThrows(NullPointerException.class, () -> create(Clients.UNSUPPORTED_BUILDER, new LegacyOptions()));
        assertThrows(ClassCastException.class,
                () -> create(Clients.UNSUPPORTED_BUILDER, ConnectionOptions.DEFAULT));
    }
}
