/*
 * Result of a parse: a payload, an optional SparseArray, a message and a result code.
 */
package tv.miroro.record.datastruct;

import android.util.SparseArray;

public class ParserRet {
    public Object mData = null;
    public SparseArray mData2 = null;
    public String mMessage;
    public int mRc;
}
