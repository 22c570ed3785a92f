/*
 * Callback handed each tag that a continuous inventory reports, one call per tag.
 */
package uhfapi;

import entity.TagData;

public interface TagListener {
    void onTag(TagData tagData);
}
