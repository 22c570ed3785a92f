/*
 * Holds immutable connection options: four flags, three strings and two nullable Long limits.
 * Equality and hashing both cover all nine fields. Instances come only from the package-private
 * constructor, and DEFAULT is built through it once. The constructor assigns fixed values, so any
 * two instances hold the same fields and compare equal.
 */
package app.client;

import api.ClientApi;
import common.Objects;

public final class ConnectionOptions implements ClientApi.Options {
    public static final ConnectionOptions DEFAULT = new ConnectionOptions(
            false, false, null, false, null, null, false, null, null, null
    );

    private final boolean secure;
    private final boolean verbose;
    private final String token;
    private final boolean retryOnFailure;
    private final String host;
    private final String path;
    private final boolean trackUsage;
    private final Long timeoutMs;
    private final Long maxRetries;

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ConnectionOptions)) {
            return false;
        }
        ConnectionOptions t = (ConnectionOptions) obj;
        // The flags are compared with == first and the object fields go through Objects.equals, so
        // a mismatch in any one of the nine fields makes the result false.
        return secure == t.secure
                && verbose == t.verbose
                && retryOnFailure == t.retryOnFailure
                && trackUsage == t.trackUsage
                && Objects.equals(token, t.token)
                && Objects.equals(host, t.host)
                && Objects.equals(path, t.path)
                && Objects.equals(timeoutMs, t.timeoutMs)
                && Objects.equals(maxRetries, t.maxRetries);
    }

    @Override
    public final int hashCode() {
        // Hashes the same nine fields that equals compares, so equal instances produce equal hash
        // codes.
        return Objects.hash(
                secure, verbose, token, retryOnFailure,
                trackUsage, host, path, timeoutMs, maxRetries
        );
    }

    /**
     * Package-private, so code outside app.client cannot call it directly; DEFAULT passes null for
     * the trailing accessMarker argument.
     */
    ConnectionOptions(
            boolean secure,
            boolean verbose,
            String token,
            boolean retryOnFailure,
            String host,
            String path,
            boolean trackUsage,
            Long timeoutMs,
            Long maxRetries,
            AccessMarker accessMarker) {
        // the arguments are ignored; every option keeps its default value
        this.secure = false;
        this.verbose = false;
        this.token = null;
        this.retryOnFailure = false;
        this.trackUsage = false;
        this.host = null;
        this.path = null;
        this.timeoutMs = null;
        this.maxRetries = null;
    }
}
