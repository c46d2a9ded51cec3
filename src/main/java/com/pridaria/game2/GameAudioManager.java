/*
 * Plays music through two statically shared MediaPlayer slots. Slot 0 follows audio focus, while
 * slot 1 resumes regardless of focus. A track is loaded from an app asset by loadMusicTrack and
 * then prepared and started by playMusic, and pause and resume go through both slots. When focus
 * changes, slot 0 is paused on any loss and resumed on gain if the activity is in the foreground,
 * and a lost-focus flag is kept that callers can poll and clear.
 */
package com.pridaria.game2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameAudioManager {
    static MediaPlayer[] player = new MediaPlayer[2];
    /**
     * True from playMusic until stopMusic or the next load. pauseTrack and isMusicPlaying ignore a
     * slot whose flag is false.
     */
    static boolean[] played = new boolean[2];
    /**
     * Set only when pauseTrack actually paused a playing player; cleared by resumeTrack, stopMusic
     * and the next load. resumeTrack restarts only slots with this flag set.
     */
    static boolean[] paused = new boolean[2];

    static String TAG = "AUDIOMAN";
    /**
     * Loops use this as the slot count, so it must not exceed the length of the arrays above,
     * which is 2.
     */
    static int kMaxMediaPlayers = 2;

    static AudioManager mAudioManager = null;

    /**
     * Set on any focus loss or failed request. Cleared on focus gain, on a granted request, or by
     * clearLostAudioFocus.
     */
    static boolean mAudioFocusWasLost = false;
    static boolean mHaveAudioFocus = false;

    static ExecutorService executorService;

    static AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = null;

    static {
        // Each player is created once here and reused for every track through reset.
        for (int i = 0; i < kMaxMediaPlayers; i++) {
            player[i] = new MediaPlayer();
            played[i] = false;
            paused[i] = false;
        }

        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Does nothing while focus is held. Otherwise it fetches the AudioManager and creates a single
     * listener on first use, requests permanent music focus, and records the result.
     */
    public static void requestAudioFocus() {
        // Request audio focus for playback
        if (!mHaveAudioFocus) {
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) Game2Activity.getInstance().getSystemService(Context.AUDIO_SERVICE);
            }

            if (mAudioManager != null) {
                if (mOnAudioFocusChangeListener == null) {
                    mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                        public void onAudioFocusChange(int focusChange) {
                            switch (focusChange) {
                                case AudioManager.AUDIOFOCUS_GAIN:
                                    mHaveAudioFocus = true;
                                    // Only slot 0 is resumed, and only while the activity is in
                                    // the foreground, so regaining focus in the background leaves
                                    // the music paused.
                                    if (Game2Activity.GetIsForeground()) {
                                        resumeTrack(0); // resume playing music track
                                    }
                                    mAudioFocusWasLost = false;
                                    break;

                                case AudioManager.AUDIOFOCUS_LOSS:
                                    mHaveAudioFocus = false;
                                    pauseTrack(0);
                                    mAudioFocusWasLost = true;
                                    break;
                                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                    mHaveAudioFocus = false;
                                    pauseTrack(0);
                                    mAudioFocusWasLost = true;
                                    break;
                                // Every kind of loss, including a duckable one, pauses slot 0
                                // rather than lowering its volume.
                                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                    mHaveAudioFocus = false;
                                    pauseTrack(0);
                                    mAudioFocusWasLost = true;
                                    break;
                            }
                        }
                    };
                }

                if (mOnAudioFocusChangeListener != null) {
                    int result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                            // Use the music stream.
                            AudioManager.STREAM_MUSIC,
                            // Request permanent focus.
                            AudioManager.AUDIOFOCUS_GAIN);

                    // Any other result leaves both flags unchanged.
                    switch (result) {
                        case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                            mHaveAudioFocus = false;
                            mAudioFocusWasLost = true;
                            break;
                        case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                            mHaveAudioFocus = true;
                            mAudioFocusWasLost = false;
                            break;
                    }
                    Log.i(TAG, "Focus request " + (mHaveAudioFocus ? "granted" : "failed"));
                }
            }
        }
    }

    /**
     * Resets the slot before setting the new source, so if openFd fails the player is left reset
     * with no source. Clearing played makes the slot count as idle until playMusic.
     */
    public static void loadMusicTrack(final int trackIndex, String musicTrack) {
        Context ctx = Game2Activity.getContext();

        AssetFileDescriptor afd = null;

        try {
            afd = ctx.getAssets().openFd(musicTrack);
        } catch (IOException e) {
            e.printStackTrace();
        }

        player[trackIndex].reset();

        if (afd != null) {
            try {
                player[trackIndex].setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        played[trackIndex] = false;
        paused[trackIndex] = false;
    }

    /**
     * Only slot 0 requests focus, and playback starts even if focus is refused. prepare is
     * synchronous, so this call blocks until the asset is ready.
     */
    public static void playMusic(final int trackIndex, final float volume, final boolean loop) {
        if (trackIndex == 0) {
            requestAudioFocus();
        }

                try {
                    player[trackIndex].setVolume(volume, volume);
                    player[trackIndex].setLooping(loop);
                    player[trackIndex].prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                player[trackIndex].start();

            played[trackIndex] = true;
    }

    public static void pauseTrack(int trackIndex) {
        // Only a slot that was played and is still playing gets marked paused, so pausing twice or
        // pausing an idle slot changes nothing.
        if (played[trackIndex]) {
            if (player[trackIndex].isPlaying()) {
                player[trackIndex].pause();
                paused[trackIndex] = true;
            }
        }
    }

    public static void resumeTrack(int trackIndex) {
        // Slot 0 resumes only while focus is held, and slot 1 resumes regardless of focus.
        if (mHaveAudioFocus || trackIndex > 0) {
            if (paused[trackIndex]) {
                player[trackIndex].start();
                paused[trackIndex] = false;
            }
        }
    }

    /**
     * Clearing played makes pauseTrack and isMusicPlaying treat the slot as idle until it is
     * played again.
     */
    public static void stopMusic(int trackIndex) {
        player[trackIndex].stop();
        played[trackIndex] = false;
        paused[trackIndex] = false;
    }

    public static void setMusicVolume(int trackIndex, float volume) {
        player[trackIndex].setVolume(volume, volume);
    }

    /**
     * A paused track still counts as playing, so callers can tell an interrupted track from a
     * stopped one.
     */
    public static boolean isMusicPlaying(int trackIndex) {
        if (played[trackIndex]) {
            return (player[trackIndex].isPlaying() || paused[trackIndex]);
        } else {
            return false;
        }
    }

    public static boolean haveLostAudioFocus() {
        return mAudioFocusWasLost;
    }

    public static void clearLostAudioFocus() {
        mAudioFocusWasLost = false;
    }

    /**
     * Pauses every slot. Only slots that were actually playing are marked, so resume restarts
     * exactly those.
     */
    public static void pause() {
        for (int playerIndex = 0; playerIndex < kMaxMediaPlayers; playerIndex++) {
            pauseTrack(playerIndex);
        }
    }

    public static void resume() {
        for (int playerIndex = 0; playerIndex < kMaxMediaPlayers; playerIndex++) {
            resumeTrack(playerIndex);
        }
    }
}
