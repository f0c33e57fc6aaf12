/*
 * Serializable wrapper holding a list of ShareInfo entries; the list is empty from construction.
 */
package tv.miroro.record.datastruct;

import java.io.Serializable;
import java.util.ArrayList;

public class NewShareinfo implements Serializable {
    public ArrayList<ShareInfo> shareInfos = new ArrayList<ShareInfo>();
}
