/*
 * Tests the main menu: starting from the launcher intent, artwork that depends on the locale, the
 * menu buttons, the help dialog and the sound dialog. The sound dialog's volume and
 * background-music box take effect only on OK. SoundManager's own dialog is also tested on a game
 * screen. Music is checked through SoundManager's static mBGInGame player. ShadowMediaPlayer is
 * given media info for the bgm resource first, so that player can be prepared.
 */
package com.ellalor.game.mahjong.activity;

import static com.ellalor.game.mahjong.activity.GameScreens.background;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ellalor.game.mahjong.R;
import com.ellalor.game.mahjong.data.SoundManager;
import com.ellalor.game.mahjong.ranking.Ranking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** The README's start command: the launcher intent brings up the menu. */
    @Test
    public void startsFromLauncherIntent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the package manager, so the test follows the manifest's
        // launcher entry rather than naming Main.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(main instanceof Main);
        // Under the test's default locale the English drawables are expected.
        assertEquals(R.drawable.bg_main_en, background(main.findViewById(R.id.backLayout)));
        assertEquals(R.drawable.btn_practice_en, background(main.findViewById(R.id.btnPractice)));
        assertEquals(R.drawable.btn_exit_en, background(main.findViewById(R.id.btnExit)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnRanking).getVisibility());
    }

    @Test
    public void japanGetsTheJapaneseArt() {
        Locale before = Locale.getDefault();
        // setDefault changes the whole JVM's locale, so the finally block restores it and the
        // other tests keep the English art.
        Locale.setDefault(Locale.JAPAN);
        try {
            Main main = Robolectric.setupActivity(Main.class);
            assertEquals(R.drawable.bg_main_ja, background(main.findViewById(R.id.backLayout)));
            assertEquals(R.drawable.btn_timeattack_jp, background(main.findViewById(R.id.btnAttack)));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        Main main = Robolectric.setupActivity(Main.class);
        int[] buttons = { R.id.btnPractice, R.id.btnAttack, R.id.btnRanking };
        // Parallel to buttons: the screen that each button must start.
        Class<?>[] screens = { Level.class, GameTime.class, Ranking.class };
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Each click's intent is consumed here, so the next pass sees only its own.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.btnExit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void helpIconShowsTheRules() {
        Main main = Robolectric.setupActivity(Main.class);
        main.findViewById(R.id.btnHelp).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.txtRule), shadowOf(dialog).getTitle().toString());
        assertEquals(main.getString(R.string.txtHowToPlay), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal that the button posts run before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static Dialog openSoundDialog(Main main) {
        main.findViewById(R.id.btnSound).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void soundDialogSetsTheVolumeOnOkOnly() {
        Main main = Robolectric.setupActivity(Main.class);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        Dialog dialog = openSoundDialog(main);
        ((SeekBar) dialog.findViewById(R.id.seek)).setProgress(max);
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.brightness_level)).getText().toString());
        // Cancel closes the dialog and must leave the stream volume where it was.
        dialog.findViewById(R.id.btn_dialog_seekbar_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        dialog = openSoundDialog(main);
        ((SeekBar) dialog.findViewById(R.id.seek)).setProgress(1);
        dialog.findViewById(R.id.btn_dialog_seekbar_ok).performClick();
        assertFalse(dialog.isShowing());
        // Progress 1 gives stream volume 1, so the bar's progress is applied directly as the
        // volume index.
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private static Activity startWithMusic(Class<? extends Activity> game) {
        Context context = RuntimeEnvironment.getApplication();
        // Registers media info for the bgm resource, with a duration of 1000 ms and no preparation
        // delay. Without it, the shadow player rejects that data source.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.bgm),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        return Robolectric.buildActivity(game).setup().get();
    }

    private static MediaPlayer music() {
        // mBGInGame is static, so the owner passed is null.
        return (MediaPlayer) GameScreens.field(null, SoundManager.class, "mBGInGame");
    }

    private static boolean musicPlaysInPractice() {
        startWithMusic(GamePractice.class);
        boolean playing = music().isPlaying();
        // Stops the music so the next game start begins without a playing player.
        SoundManager.stopBGInGame();
        return playing;
    }

    @Test
    public void backgroundMusicBoxIsKeptOnOkAndHonouredByTheGame() {
        Main main = Robolectric.setupActivity(Main.class);

        Dialog dialog = openSoundDialog(main);
        ((CheckBox) dialog.findViewById(R.id.on_off_sound_bg)).setChecked(false);
        dialog.findViewById(R.id.btn_dialog_seekbar_cancel).performClick();
        // Reopening the dialog shows the setting as currently stored.
        assertTrue(((CheckBox) openSoundDialog(main).findViewById(R.id.on_off_sound_bg)).isChecked());
        assertTrue(musicPlaysInPractice());

        dialog = openSoundDialog(main);
        ((CheckBox) dialog.findViewById(R.id.on_off_sound_bg)).setChecked(false);
        // With OK the unticked box is kept, and the next practice game starts silent.
        dialog.findViewById(R.id.btn_dialog_seekbar_ok).performClick();
        assertFalse(((CheckBox) openSoundDialog(main).findViewById(R.id.on_off_sound_bg)).isChecked());
        assertFalse(musicPlaysInPractice());
    }

    @Test
    public void soundManagerDialogShowsOnTheGameAndItsBoxStopsTheMusic() {
        Activity game = startWithMusic(GamePractice.class);
        assertTrue(music().isPlaying());

        Dialog dialog = SoundManager.volumeSetting(game);
        dialog.show();
        // A non-null window token shows the dialog is attached to the game activity's window.
        assertNotNull(dialog.getWindow().getAttributes().token);
        ((CheckBox) dialog.findViewById(R.id.on_off_sound_bg)).setChecked(false);
        dialog.findViewById(R.id.btn_dialog_seekbar_ok).performClick();
        // Unticking the box and pressing OK stops the music that is already playing.
        assertFalse(music().isPlaying());
    }
}
