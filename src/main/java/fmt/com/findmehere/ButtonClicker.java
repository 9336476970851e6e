/*
 * Wraps one MediaPlayer that holds the click sound. start() rewinds and replays it, and release()
 * frees it, so start() must not be called after release().
 */
package fmt.com.findmehere;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The short click that a button press plays. Built when an activity resumes and released when it
 * pauses.
 */
public class ButtonClicker {

    /**
     * Left package-visible because MainActivityTest reads it to check the player's state.
     */
    MediaPlayer player;

    public ButtonClicker(Context context) {
        player = MediaPlayer.create(context, R.raw.click);
    }

    public void start() {
        // Each press plays the click from its beginning.
        player.seekTo(0);
        player.start();
    }

    public void release() {
        player.release();
    }
}
