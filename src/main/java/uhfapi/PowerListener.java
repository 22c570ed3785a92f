/*
 * Receives signal-level updates; in UhfReaderTest a fresh reading is followed by decay steps of 4.
 */
package uhfapi;

public interface PowerListener {
    /**
     * @param level the signal level
     * @param isNew true for a newly read level, false for a decay step
     */
    void onPowerChanged(int level, boolean isNew);
}
