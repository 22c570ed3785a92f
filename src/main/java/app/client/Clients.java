/*
 * Publishes one shared instance of each of the package's client builders, so code outside
 * app.client can reach them.
 */
package app.client;

import api.ClientApi;

/** The builders of this package, for callers outside it. */
public final class Clients {
    /**
     * Builds a ClientImpl from ConnectionOptions; ClientsTest shows other options types throw
     * ClassCastException.
     */
    public static final ClientApi.AbstractBuilder BUILDER = new ClientBuilder();
    public static final ClientApi.AbstractBuilder UNSUPPORTED_BUILDER = new UnsupportedClientFactory();
}
