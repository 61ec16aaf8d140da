/*
 * Prepares the app's sounds. Five short clips are loaded into a one-stream SoundPool, keyed by
 * name in mSounds. A longer notification clip goes into a MediaPlayer. All fields are public, so
 * callers play clips and record a volume directly. When the long clip finishes, the music stream
 * volume is restored to originalVolume, but only if a caller stored a value of 0 or more there.
 */
package com.norrovan.merchantapp;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {
    /**
     * -1 means no volume was saved; the completion listener then leaves the volume as it is.
     */
    public Integer originalVolume = -1;
    public Integer mCurrentStreamId = 0;
    public SoundPool mShortPlayer = null;
    public Map<String, Integer> mSounds = new HashMap<String, Integer>();
    public MediaPlayer mMediaPlayer = null;

    public SoundManager(Context ctx) {
        //Setup tone playing using soundpool
        AudioAttributes.Builder aab = new AudioAttributes.Builder();
        aab.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
        aab.setUsage(AudioAttributes.USAGE_MEDIA);

        SoundPool.Builder spb = new SoundPool.Builder();
        // With one stream, at most one short clip plays at a time.
        spb.setMaxStreams(1);
        spb.setAudioAttributes(aab.build());
        mShortPlayer = spb.build();
        // load returns the sound ID at once while decoding continues in the background, so a clip
        // played right after construction may not be ready yet.
        mSounds.put("ding", mShortPlayer.load(ctx, R.raw.dingling , 1));
        mSounds.put("win", mShortPlayer.load(ctx, R.raw.cheering , 1));
        mSounds.put("lose", mShortPlayer.load(ctx, R.raw.lose , 1));
        mSounds.put("wood", mShortPlayer.load(ctx, R.raw.wood, 1));
        mSounds.put("neworder", mShortPlayer.load(ctx, R.raw.neworder, 1));

        // Set up long play using android's media player framework.
        mMediaPlayer = MediaPlayer.create(ctx, R.raw.notification);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // A restored volume of 0 is valid; only negative values skip the restore.
                if (originalVolume >= 0) {
                    AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume,0);
                }
            }
        });
    }
}
