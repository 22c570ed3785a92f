/*
 * Stand-in for the remote service's client framework, which can't be had here: only the members
 * that app.client calls.
 */
package common;

import java.util.Set;

/** The settings that a client is built with. */
public class ClientSettings {
    private final Set<String> requiredScopes;

    public ClientSettings(Set<String> requiredScopes) {
        this.requiredScopes = requiredScopes;
    }

    public Set<String> getRequiredScopes() {
        return requiredScopes;
    }
}
