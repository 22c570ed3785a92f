/*
 * Drives FileDataSource against a temporary file and records every listener callback as text in
 * events, so each test can check the returned values and the order of callbacks. The one listener
 * is added in setUp, and each recorded flag is expected to be false for a file.
 */
package app.filesource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDataSourceTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final FileDataSource source = new FileDataSource();
    /**
     * Entries look like "start false" for stage events and "bytes 5" for byte counts.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        source.addTransferListener(new TransferListener() {
            @Override
            public void onTransferInitializing(DataSpec dataSpec, boolean isNetwork) {
                events.add("initializing " + isNetwork);
            }

            @Override
            public void onTransferStart(DataSpec dataSpec, boolean isNetwork) {
                events.add("start " + isNetwork);
            }

            @Override
            public void onBytesTransferred(DataSpec dataSpec, boolean isNetwork, int bytes) {
                events.add("bytes " + bytes);
            }

            @Override
            public void onTransferEnd(DataSpec dataSpec, boolean isNetwork) {
                events.add("end " + isNetwork);
            }
        });
    }

    /**
     * Writes bytes 0 to 9, so each byte equals its own offset; newFile throws if data.bin already
     * exists, so call this at most once per test.
     */
    private Uri tenByteFile() throws Exception {
        File file = folder.newFile("data.bin");
        Files.write(file.toPath(), new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        return Uri.fromFile(file);
    }

    @Test
    public void readsFromThePositionToTheEnd() throws Exception {
        // Open at position 2 with length -1 returns the 10 - 2 = 8 bytes left in the file.
        assertEquals(8, source.open(new DataSpec(tenByteFile(), 2, -1)));
        byte[] buffer = new byte[10];
        assertEquals(5, source.read(buffer, 0, 5));
        // Asks for 5 bytes but only 3 remain after the first read took bytes 2 to 6.
        assertEquals(3, source.read(buffer, 5, 5));
        // At the end of the file a read returns -1, the C_END_OF_INPUT-style marker, and fires no
        // bytes event.
        assertEquals(-1, source.read(buffer, 8, 2));
        // A zero-length read returns 0 even at the end, and adds nothing to events.
        assertEquals(0, source.read(buffer, 8, 0));
        assertArrayEquals(new byte[]{2, 3, 4, 5, 6, 7, 8, 9}, Arrays.copyOf(buffer, 8));
        source.close();
        // A second close is allowed and must not fire a second end event, since events holds only
        // one "end false".
        source.close();
        // Exactly one initializing and one start before the two byte counts, then one end.
        assertEquals(Arrays.asList("initializing false", "start false", "bytes 5", "bytes 3", "end false"),
                events);
    }

    @Test
    public void failuresTellTheirReason() throws Exception {
        String missing = new File(folder.getRoot(), "missing").getPath();
        // A file that does not exist must fail open with reason 2005.
        assertEquals(2005, openFails(Uri.fromFile(new File(missing))).reason);

        // A URI with a query part must be refused with reason 1004, whatever file the path names.
        DataSourceException query = openFails(Uri.parse(missing + "?part"));
        assertEquals(1004, query.reason);
        assertTrue(query.getMessage().startsWith("uri has query and/or fragment"));

        // Position 11 is past the end of the 10-byte file, which must fail with reason 2008.
        assertEquals(2008, openFails(tenByteFile(), 11).reason);
        source.close();
        // Each failed open still fires initializing, but never start or end, and the close after
        // the failures fires no end either.
        assertEquals(Arrays.asList("initializing false", "initializing false", "initializing false"), events);
    }

    private DataSourceException openFails(Uri uri) {
        return openFails(uri, 0);
    }

    /**
     * Returns the DataSourceException that open throws; fail throws an AssertionError, so the
     * return after it is never reached and is there only because Java requires a return on every
     * path.
     */
    private DataSourceException openFails(Uri uri, long position) {
        try {
            source.open(new DataSpec(uri, position, -1));
        } catch (DataSourceException e) {
            return e;
        }
        fail("open succeeded");
        return null;
    }
}
