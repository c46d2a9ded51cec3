/*
 * Tests the static music API of the audio manager under Robolectric. A track is loaded, played,
 * has its volume changed, and follows the activity's pause and resume. A loss of audio focus
 * pauses it and a regain resumes it. The MediaPlayer shadow needs a media info provider before any
 * track is loaded, and the game activity is set up before any audio call.
 */
package com.pridaria.game2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameAudioManagerTest {
    @Test
    public void aMusicTrackPlaysPausesResumesAndStops() {
        // MediaInfo(1000, 0) describes every source as a 1000 ms clip with no preparation delay,
        // so players become ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<Game2Activity> game = Robolectric.buildActivity(Game2Activity.class).setup();

        GameAudioManager.loadMusicTrack(0, "music/theme.wav");
        GameAudioManager.playMusic(0, 0.5f, true);
        assertTrue(GameAudioManager.isMusicPlaying(0));
        assertTrue(GameAudioManager.player[0].isPlaying());
        GameAudioManager.setMusicVolume(0, 0.25f);
        // Only the left channel is checked: the 0.25 must reach the player unchanged.
        assertTrue(shadowOf(GameAudioManager.player[0]).getLeftVolume() == 0.25f);

        // Pausing the activity stops the player but keeps the manager's playing flag, and that
        // flag is what lets resume restart it.
        game.pause();
        assertFalse(GameAudioManager.player[0].isPlaying());
        assertTrue(GameAudioManager.isMusicPlaying(0));
        game.resume();
        assertTrue(GameAudioManager.player[0].isPlaying());

        // stopMusic while paused clears the playing flag, so the following resume must leave the
        // player silent.
        game.pause();
        GameAudioManager.stopMusic(0);
        assertFalse(GameAudioManager.isMusicPlaying(0));
        game.resume();
        assertFalse(GameAudioManager.player[0].isPlaying());
    }

    @Test
    public void losingAudioFocusPausesTheMusic() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Game2Activity activity = Robolectric.buildActivity(Game2Activity.class).setup().get();
        GameAudioManager.loadMusicTrack(0, "music/theme.wav");
        GameAudioManager.playMusic(0, 1f, true);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The manager's focus listener is taken from the last request the AudioManager shadow
        // recorded, so playMusic must have asked for focus.
        ShadowAudioManager.AudioFocusRequest request = shadowOf(audio).getLastAudioFocusRequest();
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(GameAudioManager.player[0].isPlaying());
        assertTrue(GameAudioManager.haveLostAudioFocus());

        // Regaining focus restarts playback and clears the lost-focus flag.
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(GameAudioManager.player[0].isPlaying());
        assertFalse(GameAudioManager.haveLostAudioFocus());
    }
}
