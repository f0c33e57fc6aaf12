/*
 * Holds message text, lists of positions, tags and RichText pieces, a dirty flag and selection
 * state in extraInfo.
 */
package com.meldavel.drarero.live.constants;

import java.util.ArrayList;

import tv.miroro.zues.toolkit.richtext.RichText;

public class RichMessage {
    public boolean dirty = false;
    public String text = "";
    public ArrayList<Integer> positions = new ArrayList<>();
    public ArrayList<String> tags = new ArrayList<>();
    public ArrayList<RichText> richTexts = new ArrayList<>();
    public SelectionState extraInfo = new SelectionState();

    /**
     * Clear the all data.
     */
    public void reset(){
        // Reset leaves text, the lists and extraInfo null, not empty, so new instances must be
        // assigned before reuse.
        dirty = false;
        text = null;
        if(positions != null){
            positions.clear();
            positions = null;
        }
        if(tags != null){
            tags.clear();
            tags = null;
        }
        // The richTexts list is only dropped, not cleared, so any other holder of that list keeps
        // its contents.
        richTexts = null;
        if(extraInfo != null){
            extraInfo.options.clear();
            extraInfo.options = null;
            extraInfo = null;
        }
    }
}
