/*
 * Loads the game's fifteen short sound effects into one shared SoundPool and plays them by raw
 * resource ID. InitSound must run first. It fills soundIds in a fixed order, and the switch in
 * playSound maps each resource ID to that same slot, so the two lists must change together.
 * cleanUpIfEnd releases the pool and clears the static state.
 */
package com.garbevan.guessdraw;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class CustomSoundPool {

    static SoundPool soundPool = null;
    static int[] soundIds;

    public static void InitSound(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // At most five sounds play at once; the older constructor below keeps the same limit
            // on the music stream.
            soundPool = new SoundPool.Builder().setMaxStreams(5).build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }

        soundIds = new int[15];

        soundIds[0] = soundPool.load(context, R.raw.button_click, 1);
        soundIds[1] = soundPool.load(context, R.raw.coin, 1);
        soundIds[2] = soundPool.load(context, R.raw.correct, 1);
        soundIds[3] = soundPool.load(context, R.raw.error, 1);

        soundIds[4] = soundPool.load(context, R.raw.letter1, 1);
        soundIds[5] = soundPool.load(context, R.raw.letter2, 1);
        soundIds[6] = soundPool.load(context, R.raw.letter3, 1);
        soundIds[7] = soundPool.load(context, R.raw.letter4, 1);
        soundIds[8] = soundPool.load(context, R.raw.letter5, 1);
        soundIds[9] = soundPool.load(context, R.raw.letter6, 1);
        soundIds[10] = soundPool.load(context, R.raw.letter7, 1);
        soundIds[11] = soundPool.load(context, R.raw.letter8, 1);

        soundIds[12] = soundPool.load(context, R.raw.letter_back, 1);

        soundIds[13] = soundPool.load(context, R.raw.tip_sound, 1);
        soundIds[14] = soundPool.load(context, R.raw.start, 1);
    }

    static void playSound(int id) {

        // Before InitSound, or after cleanUpIfEnd, the pool is null and every call is silently
        // ignored.
        if (soundPool == null) {
            return;
        }

        int soundId = 0;

        // Any resource ID not listed leaves soundId at 0, so it plays the button click.
        switch (id) {
            case R.raw.button_click: soundId = 0; break;
            case R.raw.coin: soundId = 1; break;
            case R.raw.correct: soundId = 2; break;
            case R.raw.error: soundId = 3; break;

            case R.raw.letter1: soundId = 4; break;
            case R.raw.letter2: soundId = 5; break;
            case R.raw.letter3: soundId = 6; break;
            case R.raw.letter4: soundId = 7; break;
            case R.raw.letter5: soundId = 8; break;
            case R.raw.letter6: soundId = 9; break;
            case R.raw.letter7: soundId = 10; break;
            case R.raw.letter8: soundId = 11; break;

            case R.raw.letter_back: soundId = 12; break;

            case R.raw.tip_sound: soundId = 13; break;

            case R.raw.start: soundId = 14; break;
        }

        // Plays at full volume on both channels, with priority 1, no loop and the normal playback
        // rate.
        soundPool.play(soundIds[soundId], 1, 1, 1, 0, 1);
    }

    final public void cleanUpIfEnd()
    {
        // After this, playSound returns early until InitSound is called again.
        soundIds = null;
        soundPool.release();
        soundPool = null;
    }
}
