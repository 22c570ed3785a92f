/*
 * Switches the reader module's power for a context and type, returning whether it succeeded.
 */
package uhfapi;

import android.content.Context;

public interface PowerApi {
    boolean powerOn(Context context, int type);
}
