package app.client;

import api.ClientApi;

/** The options of the API that UnsupportedClientFactory stands for. */
public final class LegacyOptions implements ClientApi.Options {
}
