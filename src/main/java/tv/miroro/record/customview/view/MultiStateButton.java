/*
 * A TextView that keeps eight boolean flags, each tied to its own custom drawable state attribute,
 * so selector drawables and color lists can react to them. Every setter returns early when the
 * value is unchanged; otherwise it stores the value and calls refreshDrawableState.
 * onCreateDrawableState then merges the attribute of each set flag into the state array.
 * setSelected and isSelected are overridden to use their own flag, so the framework's selected
 * state is never set and state_multi_selected is applied instead.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import tv.miroro.record.R;

public class MultiStateButton extends TextView {

    private boolean muted;
    private boolean speaker;
    private boolean male;
    private boolean recording;
    private boolean mic;
    private boolean filter;
    private boolean privacy;
    private boolean selectedFlag;

    public MultiStateButton(Context context) {
        super(context);
    }

    public MultiStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Single-element arrays in the form mergeDrawableStates expects; each flag merges only its own
     * attribute.
     */
    private static final int[] STATE_MUTE = {R.attr.state_mute};

    public void setMuted(boolean muted) {
        if (this.muted == muted) {
            return;
        }
        this.muted = muted;
        refreshDrawableState();
    }

    private static final int[] STATE_SPEAKER = {R.attr.state_speaker};

    public void setSpeaker(boolean speaker) {
        if (this.speaker == speaker) {
            return;
        }
        this.speaker = speaker;
        refreshDrawableState();
    }

    private static final int[] STATE_MALE = {R.attr.state_male};

    public void setMale(boolean male) {
        if (this.male == male) {
            return;
        }
        this.male = male;
        refreshDrawableState();
    }

    private static final int[] STATE_RECORD = {R.attr.state_record};

    public void setRecording(boolean recording) {
        if (this.recording == recording) {
            return;
        }
        this.recording = recording;
        refreshDrawableState();
    }

    private static final int[] STATE_MIC = {R.attr.state_mic};

    public void setMic(boolean mic) {
        if (this.mic == mic) {
            return;
        }
        this.mic = mic;
        refreshDrawableState();
    }

    private static final int[] STATE_FILTER = {R.attr.state_filter};

    public void setFilter(boolean filter) {
        if (this.filter == filter) {
            return;
        }
        this.filter = filter;
        refreshDrawableState();
    }

    private static final int[] STATE_PRIVACY = {R.attr.state_privacy};

    public boolean isPrivacy() {
        return privacy;
    }

    public void setPrivacy(boolean privacy) {
        if (this.privacy == privacy) {
            return;
        }
        this.privacy = privacy;
        refreshDrawableState();
    }

    /**
     * Reports the private flag rather than the framework's selected state, which this class never
     * changes.
     */
    @Override
    public boolean isSelected() {
        return selectedFlag;
    }

    private static final int[] STATE_MULTI_SELECTED = {R.attr.state_multi_selected};

    /**
     * Does not call super, so the standard state_selected never appears; only STATE_MULTI_SELECTED
     * is added.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selectedFlag == selected) {
            return;
        }
        selectedFlag = selected;
        refreshDrawableState();
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isSpeaker() {
        return speaker;
    }

    public boolean isMale() {
        return male;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isMic() {
        return mic;
    }

    public boolean isFilter() {
        return filter;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves 8 extra slots, one for each custom state, because mergeDrawableStates writes
        // into free slots of this array. Any new flag needs this count raised.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 8);
        if (muted) {
            mergeDrawableStates(drawableState, STATE_MUTE);
        }
        if (speaker) {
            mergeDrawableStates(drawableState, STATE_SPEAKER);
        }
        if (male) {
            mergeDrawableStates(drawableState, STATE_MALE);
        }
        if (recording) {
            mergeDrawableStates(drawableState, STATE_RECORD);
        }
        if (mic) {
            mergeDrawableStates(drawableState, STATE_MIC);
        }
        if (filter) {
            mergeDrawableStates(drawableState, STATE_FILTER);
        }
        if (privacy) {
            mergeDrawableStates(drawableState, STATE_PRIVACY);
        }
        if (selectedFlag) {
            mergeDrawableStates(drawableState, STATE_MULTI_SELECTED);
        }
        return drawableState;
    }

}
