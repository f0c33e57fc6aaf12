package tv.miroro.record.utils;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the short alert the anchor hears for room messages that ask for it (metaInfo.tips).
 */
public class SoundManager {
    private static final SoundManager instance = new SoundManager();
    private ToneGenerator toneGenerator;

    public static SoundManager getInstance() {
        return instance;
    }

    /**
     * tips is the number of beeps.
     */
    public synchronized void play(int tips) {
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME / 2);
        }
        toneGenerator.startTone(tips > 1 ? ToneGenerator.TONE_PROP_BEEP2 : ToneGenerator.TONE_PROP_BEEP);
    }

    public synchronized void release() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
