/*
 * Tests the time attack screen. Twenty right answers should raise the level on a fixed schedule
 * and end in the ranking, with the remaining time as the score. A miss costs nine seconds, clamped
 * at zero, and the clock carries on after the app is left and resumed. The back key's pause dialog
 * should freeze the clock until resume, or end the game on quit. Time is read from the static
 * timeLeft field and from the two texts GameTime adds to the settings layout.
 */
package com.ellalor.game.mahjong.activity;

import static com.ellalor.game.mahjong.activity.GameScreens.field;
import static com.ellalor.game.mahjong.activity.GameScreens.pass;
import static com.ellalor.game.mahjong.activity.GameScreens.question;
import static com.ellalor.game.mahjong.activity.GameScreens.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalor.game.mahjong.R;
import com.ellalor.game.mahjong.data.SCREEN;
import com.ellalor.game.mahjong.ranking.Ranking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GameTimeTest {
    /**
     * Kept so the lifecycle test can pause, stop, restart and resume the activity.
     */
    private ActivityController<GameTime> controller;
    private GameTime game;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(GameTime.class).setup();
        game = controller.get();
    }

    /** The question counter and the clock, in the order GameTime adds them. */
    private String shown(int child) {
        // Child 0 is the question counter and child 1 is the clock text.
        RelativeLayout setting = (RelativeLayout) game.findViewById(R.id.settingLayout);
        return ((TextView) setting.getChildAt(child)).getText().toString();
    }

    private int timeLeft() {
        // timeLeft is static, so the owner passed is null.
        return (Integer) field(null, GameTime.class, "timeLeft");
    }

    @Test
    public void twentyRightAnswersOpenTheRankingWithTheTimeLeft() {
        // levels[k] is the level expected after k+1 right answers. For example, the sixth answer
        // brings level 3.
        int[] levels = { 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8 };
        for (int answered = 1; answered < 20; answered++) {
            submit(game, question(game).answer);
            pass(1);
            // The counter shows the next question's number, and "LAST" once nineteen answers are
            // in.
            assertEquals(answered == 19 ? "LAST" : String.valueOf(answered + 1), shown(0));
            assertEquals(levels[answered - 1], field(game, GameTime.class, "level"));
        }
        submit(game, question(game).answer);
        pass(1);

        // After the twentieth right answer and one more second, the ranking must have been
        // started.
        Intent ranking = shadowOf(game).getNextStartedActivity();
        assertEquals(Ranking.class.getName(), ranking.getComponent().getClassName());
        assertTrue(ranking.getBooleanExtra("show_dialog", false));
        assertEquals(timeLeft(), ranking.getIntExtra("score", -1));
        // About twenty seconds of looper time have passed in total, yet more than 900 must remain.
        assertTrue(timeLeft() > 900);
        assertTrue(game.isFinishing());
    }

    @Test
    public void aMissCostsNineSecondsAndNeverGoesBelowZero() throws Exception {
        int before = timeLeft();
        submit(game, new boolean[9]);
        // The penalty applies at submit time, before any looper time passes.
        assertEquals(before - 9, timeLeft());
        pass(1);
        // A miss keeps the question, so the counter still reads 1.
        assertEquals("1", shown(0));

        Field time = GameTime.class.getDeclaredField("timeLeft");
        time.setAccessible(true);
        // At 5 seconds, a 9-second penalty would give -4; the clock must stop at 0 instead.
        time.set(null, 5);
        submit(game, new boolean[9]);
        assertEquals(0, timeLeft());
        // Two seconds let the result pass and the game end at zero.
        pass(2);
        assertEquals("0", shown(1));
        assertTrue(game.isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void resultMarkFitsTheScreen() {
        SCREEN.initialize(game);
        submit(game, question(game).answer);
        assertTrue(((TextView) game.findViewById(R.id.result)).getTextSize() <= SCREEN.WIDTH);
    }

    @Test
    public void clockRunsOnFromTheTimeLeftAfterLeavingTheApp() {
        // With 995 seconds gone, the activity is left and restarted. Ten more seconds must bring
        // the clock to exactly 0 without ever reading below it.
        pass(995);
        controller.pause().stop();
        controller.restart().resume();
        for (int second = 0; second < 10; second++) {
            pass(1);
            assertTrue(shown(1), Integer.parseInt(shown(1)) >= 0);
        }
        assertEquals("0", shown(1));
        assertTrue(game.isFinishing());
    }

    @Test
    public void backKeyPausesTheClockUntilResumeAndQuitEnds() {
        // onKeyDown is called directly rather than through key dispatch.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog pause = ShadowDialog.getLatestDialog();
        assertTrue(pause.isShowing());
        assertEquals(game.getString(R.string.quit_game), ((TextView) pause.findViewById(R.id.pausetext)).getText().toString());
        String time = shown(1);
        pass(5);
        // The clock text must not change during five seconds with the pause dialog open.
        assertEquals(time, shown(1));

        pause.findViewById(R.id.resumepause).performClick();
        assertFalse(pause.isShowing());
        pass(5);
        // After resuming and five more seconds, the clock must read six less than at the pause.
        // For example, 950 becomes 944.
        assertEquals(Integer.parseInt(time) - 6, Integer.parseInt(shown(1)));

        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second back press opens a new pause dialog, and its quit button finishes the game.
        ShadowDialog.getLatestDialog().findViewById(R.id.quitpause).performClick();
        assertTrue(game.isFinishing());
    }
}
