/*
 * Calls that connect the reader and change its settings, where each setter returns whether the
 * module accepted the value and each getter reads the current one back.
 */
package uhfapi;

import android.content.Context;

/** Connecting the reader and its settings. */
public interface ReaderApi {
    boolean init2(Context context);

    boolean setPower2(int dbm);

    int getPower2();

    boolean setFrequencyMode2(int mode);

    int getFrequencyMode2();

    String getHardwareType2();

    String getHwType();

    boolean setEpcUserMode();
}
