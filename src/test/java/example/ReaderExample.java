/*
 * Walks through what a calling app does and prints the results rather than asserting them. It puts
 * two tags in the module's field, connects, prints one single read, then runs a continuous
 * inventory until both tags are reported or about two seconds pass, and stops it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.uhf.UhfReader;
import com.rscja.team.mtk.deviceapi.DeviceAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import entity.TagData;

/** What a calling app does: connect the reader, read one tag, then run a continuous inventory. */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {
    @Test
    public void readTags() throws InterruptedException {
        // The tags stay in DeviceAPI's shared instance after this test ends.
        DeviceAPI.a().addTag("E28011700000020A1B2C3D4E", "11223344", -45.5f);
        DeviceAPI.a().addTag("E28011700000020A1B2C3D4F", "55667788", -62.3f);

        UhfReader reader = UhfReader.getInstance();
        System.out.println("connected: " + reader.init2(RuntimeEnvironment.getApplication()));
        // print needs a non-null tag, which holds here because two tags were added above; with an
        // empty field the single read gives null and print would throw a NullPointerException.
        print("single read", reader.inventorySingleEpcTidUser());

        List<TagData> tags = new ArrayList<>();
        reader.setTagListener(tag -> {
            print("inventory", tag);
            tags.add(tag);
        });
        reader.startInventoryDefault();
        // The same wait as awaitTags in UhfReaderTest but with no assertion, so it ends quietly if
        // fewer than two tags arrive.
        for (int i = 0; i < 200 && tags.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("stopped: " + reader.stopInventory2());
    }

    private static void print(String what, TagData tag) {
        System.out.println(what + ": EPC " + tag.getEpc() + ", user " + tag.getUser() + ", RSSI " + tag.getRssi());
    }
}
