/*
 * Drives the practice screen at level 3 through Robolectric. The tests check that the hand tiles
 * match the question and that candidate taps toggle between chosen and neutral images. A right or
 * wrong submit should show its result text and sound, and after one second of looper time the
 * screen either moves to a new question or keeps the same one. The private question and the
 * tapping helpers come from GameScreens.
 */
package com.ellalor.game.mahjong.activity;

import static com.ellalor.game.mahjong.activity.GameScreens.ID_SELECT;
import static com.ellalor.game.mahjong.activity.GameScreens.background;
import static com.ellalor.game.mahjong.activity.GameScreens.pass;
import static com.ellalor.game.mahjong.activity.GameScreens.played;
import static com.ellalor.game.mahjong.activity.GameScreens.question;
import static com.ellalor.game.mahjong.activity.GameScreens.submit;
import static com.ellalor.game.mahjong.activity.GameScreens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellalor.game.mahjong.R;
import com.ellalor.game.mahjong.data.SCREEN;
import com.ellalor.game.mahjong.tempai.TempaiQuestion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GamePracticeTest {
    /**
     * Thirteen hand tile views, in the same order as question.content.
     */
    private static final int[] ID_CONTENT = { R.id.pai01, R.id.pai02, R.id.pai03, R.id.pai04, R.id.pai05,
            R.id.pai06, R.id.pai07, R.id.pai08, R.id.pai09, R.id.pai10, R.id.pai11, R.id.pai12, R.id.pai13 };

    private GamePractice game;
    private TextView result;

    @Before
    public void start() {
        // setup() runs create, start and resume, so the first question is already on screen.
        game = Robolectric.buildActivity(GamePractice.class, new Intent().putExtra("LEVEL", 3)).setup().get();
        result = (TextView) game.findViewById(R.id.result);
    }

    /**
     * Compares each of the nine candidate buttons with the expected image by drawable resource id.
     */
    private void assertCandidatesShow(int[] images) {
        for (int i = 0; i < ID_SELECT.length; i++) {
            assertEquals(images[i], background(game.findViewById(ID_SELECT[i])));
        }
    }

    @Test
    public void rightAnswerScoresAndMovesOn() {
        TempaiQuestion question = question(game);
        for (int i = 0; i < ID_CONTENT.length; i++) {
            assertEquals(question.content[i], background(game.findViewById(ID_CONTENT[i])));
        }
        // The first touch shows candidate 4's chosen image and the second turns it back to
        // neutral, so the submit below starts with nothing marked.
        touch(game, 4);
        assertEquals(question.choiced[4], background(game.findViewById(ID_SELECT[4])));
        touch(game, 4);
        assertCandidatesShow(question.neutral);

        submit(game, question.answer);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(game.getString(R.string.txtSuccess), result.getText().toString());
        assertTrue(played(R.raw.right));
        // Advances the main looper one second; by then the result is hidden and the next question
        // has been dealt.
        pass(1);
        assertEquals(View.INVISIBLE, result.getVisibility());
        // Checks object identity only, so a new question with identical tiles would still pass.
        assertNotSame(question, question(game));
        assertCandidatesShow(question(game).neutral);
    }

    @Test
    public void wrongAnswerKeepsTheQuestion() {
        TempaiQuestion question = question(game);
        // Nine false entries mark no candidate before submitting.
        submit(game, new boolean[9]);
        assertEquals(game.getString(R.string.txtFailure), result.getText().toString());
        assertTrue(played(R.raw.wrong));
        // A touch while the result shows must leave candidate 0 on its neutral image.
        touch(game, 0); // frozen while the result shows
        assertEquals(question.neutral[0], background(game.findViewById(ID_SELECT[0])));
        pass(1);
        // After a miss, the very same question object stays in place.
        assertSame(question, question(game));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void resultMarksFitTheScreen() {
        // Initialised with the xhdpi activity, so SCREEN.WIDTH reflects that density.
        SCREEN.initialize(game);
        submit(game, new boolean[9]);
        // The failure text, and below the success text, must not be larger in pixels than the
        // screen width.
        assertTrue(result.getTextSize() <= SCREEN.WIDTH);
        pass(1);
        submit(game, question(game).answer);
        assertTrue(result.getTextSize() <= SCREEN.WIDTH);
    }

    @Test
    public void giveUpShowsTheAnswerAndSubmitBecomesNext() {
        TempaiQuestion question = question(game);
        Button submit = (Button) game.findViewById(R.id.btnSubmit);
        game.findViewById(R.id.btnGiveup).performClick();
        // After giving up, each candidate in the answer shows its chosen image and every other
        // candidate stays neutral.
        for (int i = 0; i < ID_SELECT.length; i++) {
            int expected = question.answer[i] ? question.choiced[i] : question.neutral[i];
            assertEquals(expected, background(game.findViewById(ID_SELECT[i])));
        }
        assertEquals(game.getString(R.string.btnNext), submit.getText().toString());

        // The button now labelled Next moves on after a second and then reads Submit again.
        submit.performClick();
        pass(1);
        assertNotSame(question, question(game));
        assertEquals(game.getString(R.string.btnSubmit), submit.getText().toString());
    }

    @Test
    public void backCloses() {
        game.findViewById(R.id.btnBack).performClick();
        assertTrue(game.isFinishing());
    }
}
