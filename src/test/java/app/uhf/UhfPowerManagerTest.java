/*
 * Checks that powerOn succeeds only when the power status setting is "1", the type is 3 and a
 * context is given. The manager comes from getInstance and is shared across tests, so each test
 * writes the status first and none depends on the order the tests run in.
 */
package app.uhf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UhfPowerManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final UhfPowerManager manager = UhfPowerManager.getInstance();

    /** The test's own write of the status plays the device's power service. */
    private void powerStatus(String status) {
        // Writes the status straight into Settings.System, which Robolectric keeps in memory.
        Settings.System.putString(context.getContentResolver(), "com.rscja.uhf_power_status", status);
    }

    @Test
    public void powerOnFollowsThePowerStatus() {
        powerStatus("1");
        assertTrue(manager.powerOn(context, 3));
        powerStatus("0");
        // The same call gives false once the status is "0", so the result follows the setting at
        // the time of the call.
        assertFalse(manager.powerOn(context, 3));
    }

    @Test
    public void powerOnNeedsTypeThreeAndAContext() {
        powerStatus("1");
        // Type 2 fails even though the status is "1".
        assertFalse(manager.powerOn(context, 2));
        // A null context makes powerOn return false rather than throw.
        assertFalse(manager.powerOn(null, 3));
    }
}
