/*
 * Serializable wrapper around a list of game comments.
 */
package tv.miroro.record.datastruct;

import java.io.Serializable;
import java.util.ArrayList;

public class GameCommentBean implements Serializable {

    public ArrayList<GameCommentItem> mGameCommentList = new ArrayList<>();

    public GameCommentBean() {

    }

    /**
     * After release the list is null, so later use needs a null check; a second call does nothing.
     */
    public void release() {
        if (mGameCommentList != null) {
            mGameCommentList.clear();
            mGameCommentList = null;
        }
    }

}
