/*
 * Receives each tapped emoji cell, including backspace but not blank padding cells.
 */
package tv.miroro.zues.widget.emoji.view;

import tv.miroro.zues.widget.emoji.Emojicon;

public interface EmojiClickListener {
    void onEmojiSelected(Emojicon emojicon);

}
