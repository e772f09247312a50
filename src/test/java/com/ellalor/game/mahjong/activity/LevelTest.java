/*
 * Presses each of the eight level buttons and checks that each starts the practice screen with
 * LEVEL set to its position, 1 through 8. It then checks that the back key finishes the screen
 * without starting anything.
 */
package com.ellalor.game.mahjong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ellalor.game.mahjong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {

    @Test
    public void eachButtonOpensPracticeAtItsLevelAndTheBackKeyCloses() {
        Level level = Robolectric.setupActivity(Level.class);
        int[] buttons = { R.id.btnLevel1, R.id.btnLevel2, R.id.btnLevel3, R.id.btnLevel4,
                R.id.btnLevel5, R.id.btnLevel6, R.id.btnLevel7, R.id.btnLevel8 };
        for (int i = 0; i < buttons.length; i++) {
            level.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only its own
            // button's start, and the final null check means back started nothing.
            Intent started = shadowOf(level).getNextStartedActivity();
            assertEquals(GamePractice.class.getName(), started.getComponent().getClassName());
            // Index 0 maps to LEVEL 1 and index 7 to LEVEL 8.
            assertEquals(i + 1, started.getIntExtra("LEVEL", 0));
        }
        level.findViewById(R.id.backkey).performClick();
        assertTrue(level.isFinishing());
        assertEquals(null, shadowOf(level).getNextStartedActivity());
    }
}
