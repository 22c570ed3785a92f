/*
 * Interface for a continuous tag inventory, whose booleans report success and whose tags arrive as
 * TagData.
 */
package uhfapi;

import entity.TagData;

/** Continuous inventory: start it, poll the tags that it reports, stop it. */
public interface InventoryApi {
    boolean startInventoryDefault();

    TagData getReceivedTag();

    boolean stopInventory2();
}
