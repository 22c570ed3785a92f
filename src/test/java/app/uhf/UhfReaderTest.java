/*
 * Drives UhfReader against the DeviceAPI module object, covering connection states, single and
 * continuous reads, signal-level decay, output power range, region round trips, hardware type text
 * and EPC/user mode. The module and the reader are shared by every test, so setUp makes the module
 * answer, empties its tag field and reconnects. tearDown stops any inventory and clears all
 * listeners so nothing carries into the next test. Results delivered through the main looper are
 * only seen after Robolectric idles it.
 */
package app.uhf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.rscja.team.mtk.deviceapi.DeviceAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import entity.TagData;
import uhfapi.ReaderState;

@RunWith(RobolectricTestRunner.class)
public class UhfReaderTest {
    /**
     * 24 hex digits make a 12-byte EPC, for which addTag sets pc to (24 / 4) << 11 = 0x3000.
     */
    private static final String EPC1 = "E20000000000000000000001";
    private static final String EPC2 = "E20000000000000000000002";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * a() returns one static instance, so tags, power and region set here persist from test to
     * test.
     */
    private final DeviceAPI module = DeviceAPI.a();
    private final UhfReader reader = UhfReader.getInstance();

    @Before
    public void setUp() {
        // Restored first because a test that failed may have left the module silent.
        module.setAnswering(true);
        module.clearTags();
        // Reconnecting here means every test starts with a connected reader.
        assertTrue(reader.init2(context));
    }

    @After
    public void tearDown() {
        module.setAnswering(true);
        // Stops any inventory a test left running, so its thread cannot report tags into the next
        // test.
        reader.stopInventory2();
        reader.setTagListener(null);
        reader.setPowerListener(null);
        reader.setStateListener(null);
    }

    @Test
    public void connectTellsEachState() {
        List<ReaderState> states = new ArrayList<>();
        // Added after setUp's init2, so only the states from the next init2 reach this list.
        reader.setStateListener((state, source) -> states.add(state));
        assertTrue(reader.init2(context));
        assertEquals(Arrays.asList(ReaderState.CONNECTING, ReaderState.CONNECTED), states);

        module.setAnswering(false);
        // With the module silent, init2 fails and the last state reported is DISCONNECTED; the
        // states before it are not checked.
        assertFalse(reader.init2(context));
        assertEquals(ReaderState.DISCONNECTED, states.get(states.size() - 1));
    }

    @Test
    public void singleReadGivesTheFirstTag() {
        // addTag stores RSSI as 65535 minus tenths of a dB, so -45.5 goes out as 65535 - 455 =
        // 65080 and must come back as "-45.50".
        module.addTag(EPC1, "0102030405060708", -45.5f);
        module.addTag(EPC2, "", -60f);
        // Only the first tag added is returned; EPC2 is ignored by a single read.
        TagData tag = reader.inventorySingleEpcTidUser();
        assertEquals(EPC1, tag.getEpc());
        assertEquals("0102030405060708", tag.getUser());
        assertEquals("-45.50", tag.getRssi());

        module.clearTags();
        // With no tags in the field the single read gives null, not an empty TagData.
        assertNull(reader.inventorySingleEpcTidUser());
    }

    @Test
    public void continuousReadReportsEachTagAndStops() throws InterruptedException {
        module.addTag(EPC1, "0102", -45.5f);
        module.addTag(EPC2, "", -60f);
        List<TagData> tags = new ArrayList<>();
        reader.setTagListener(tags::add);
        assertTrue(reader.startInventoryDefault());
        // A second start while the inventory is running must return false.
        assertFalse(reader.startInventoryDefault());
        awaitTags(tags, 2);
        // Tags must be reported in the order addTag put them in the field.
        assertEquals(EPC1, tags.get(0).getEpc());
        assertEquals("0102", tags.get(0).getUser());
        assertEquals("-45.50", tags.get(0).getRssi());
        assertEquals(EPC2, tags.get(1).getEpc());

        assertTrue(reader.stopInventory2());
        // getAllStackTraces lists only live threads, so this waits up to 2 s for each
        // InventoryThread still running and requires that it has finished.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof UhfReader.InventoryThread) {
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void signalLevelRisesThenDecays() throws InterruptedException {
        module.addTag(EPC1, "", -40f);
        List<String> levels = new ArrayList<>();
        reader.setPowerListener((level, isNew) -> levels.add(level + " " + isNew));
        List<TagData> tags = new ArrayList<>();
        reader.setTagListener(tags::add);
        assertTrue(reader.startInventoryDefault());
        awaitTags(tags, 1);
        // One fresh reading of level 90 for a -40 dBm tag, and no decay step has fired before the
        // clock moves.
        assertEquals(Arrays.asList("90 true"), levels);

        // idleFor moves the main looper's clock and runs the tasks that fall due, so within 1000
        // ms exactly one decay step to 86 must have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("90 true", "86 false"), levels);
        // Only 20 ms more brings the next step, 86 - 4 = 82, so later steps must come at least
        // this often.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(Arrays.asList("90 true", "86 false", "82 false"), levels);
    }

    @Test
    public void outputPowerIsKeptWithinTheModulesRange() {
        assertTrue(reader.setPower2(20));
        assertEquals(20, reader.getPower2());
        // 31 is outside the module's 1 to 30 range, so the set fails and the earlier 20 remains.
        assertFalse(reader.setPower2(31));
        assertEquals(20, reader.getPower2());
    }

    @Test
    public void regionCodesComeBackAsTheyWentOut() {
        // Each code must read back unchanged right after it is set, including 3, which is set
        // last.
        for (int mode : new int[]{1, 2, 4, 8, 22, 50, 51, 52, 128, 3}) {
            assertTrue(reader.setFrequencyMode2(mode));
            assertEquals(mode, reader.getFrequencyMode2());
        }
    }

    @Test
    public void hardwareTypeTurnsALastLetterIntoANumber() {
        // The module answers with a status byte and a length before the text, which the reader
        // must strip; "ABCD" must come back as "ABC20" from both methods.
        module.setHardwareVersion("ABCD");
        assertEquals("ABC20", reader.getHardwareType2());
        assertEquals("ABC20", reader.getHwType());
        // A last character that is already a digit is kept as it is.
        module.setHardwareVersion("ABC1");
        assertEquals("ABC1", reader.getHardwareType2());
        assertEquals("ABC1", reader.getHwType());

        // Built directly instead of through getInstance and never given init2, so both calls
        // return null.
        UhfReader unconnected = new UhfReader();
        assertNull(unconnected.getHardwareType2());
        assertNull(unconnected.getHwType());
    }

    @Test
    public void epcUserModeNeedsTheModule() {
        // setEpcUserMode succeeds only while the module answers.
        assertTrue(reader.setEpcUserMode());
        module.setAnswering(false);
        assertFalse(reader.setEpcUserMode());
    }

    /** Runs the main looper until the listener holds count tags, for at most two seconds. */
    private static void awaitTags(List<TagData> tags, int count) throws InterruptedException {
        // Up to 200 rounds of 10 ms, about two seconds, idling the main looper each round so that
        // work posted there can run.
        for (int i = 0; i < 200 && tags.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An exact match, so extra tags fail the test just as missing ones do.
        assertEquals(count, tags.size());
    }
}
