/*
 * Single-tag read; in UhfReaderTest it returns the first tag in the field, or null when there is
 * none.
 */
package uhfapi;

import entity.TagData;

/** Reading one tag. */
public interface TagApi {
    TagData inventorySingleEpcTidUser();
}
