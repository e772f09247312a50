/*
 * Static helpers shared by the screen tests. They read private fields by reflection, get the
 * drawable id behind a view's background, send taps to the nine candidate buttons and submit an
 * answer. They also advance the main looper's clock and check which sounds SoundManager's pool
 * played.
 */
package com.ellalor.game.mahjong.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ellalor.game.mahjong.R;
import com.ellalor.game.mahjong.data.SoundManager;
import com.ellalor.game.mahjong.tempai.TempaiQuestion;

import java.lang.reflect.Field;
import java.time.Duration;

/** What the screen tests share: private state, images shown, the question and the player's taps. */
final class GameScreens {
    /**
     * Nine candidate buttons; index i corresponds to answer[i] and to the question's image arrays.
     */
    static final int[] ID_SELECT = { R.id.btn01, R.id.btn02, R.id.btn03, R.id.btn04, R.id.btn05,
            R.id.btn06, R.id.btn07, R.id.btn08, R.id.btn09 };

    private GameScreens() {
    }

    /**
     * getDeclaredField finds only fields declared on exactly the given class, so callers pass the
     * declaring class. A null owner reads a static field.
     */
    static Object field(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes a test failure.
            throw new AssertionError(e);
        }
    }

    static TempaiQuestion question(Activity game) {
        // The field must be declared on the activity's own runtime class.
        return (TempaiQuestion) field(game, game.getClass(), "question");
    }

    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static void touch(Activity game, int candidate) {
        // Only an ACTION_DOWN at (0, 0) is sent, with no ACTION_UP; the candidate screens react to
        // that alone.
        game.findViewById(ID_SELECT[candidate]).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** Marks the candidates of the given answer and submits. */
    static void submit(Activity game, boolean[] answer) {
        for (int i = 0; i < answer.length; i++) {
            if (answer[i]) {
                touch(game, i);
            }
        }
        game.findViewById(R.id.btnSubmit).performClick();
    }

    static void pass(int seconds) {
        // Runs every main looper task scheduled within the next given number of seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static boolean played(int sound) {
        // Reads SoundManager's static mSoundPool and asks its shadow whether the resource was ever
        // played.
        return shadowOf((SoundPool) field(null, SoundManager.class, "mSoundPool")).wasResourcePlayed(sound);
    }
}
