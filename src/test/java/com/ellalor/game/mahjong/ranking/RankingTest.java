/*
 * Robolectric test that starts the Ranking activity with a dialog flag and a score, then reads the
 * intent behind each of its two tabs. Both tabs must open HighScoresFromServer; only the score tab
 * passes the score and dialog flag on.
 */
package com.ellalor.game.mahjong.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @Test
    public void tabsOpenTheScoreListAndTheLastVisits() {
        Intent start = new Intent().putExtra("show_dialog", true).putExtra("score", 321);
        // setup() runs the activity's start-up steps, so the tab specs exist before the tab host
        // is read.
        TabHost tabs = Robolectric.buildActivity(Ranking.class, start).setup().get().getTabHost();

        Intent score = shadowOf(shadowOf(tabs).getSpecByTag("Score Ranking")).getContentAsIntent();
        assertEquals(HighScoresFromServer.class.getName(), score.getComponent().getClassName());
        // The default true means this passes only if the score tab sets last_visit to false
        // itself.
        assertFalse(score.getBooleanExtra("last_visit", true));
        assertEquals(321, score.getIntExtra("score", 0));
        assertTrue(score.getBooleanExtra("show_dialog", false));

        Intent visits = shadowOf(shadowOf(tabs).getSpecByTag("Last Visit")).getContentAsIntent();
        assertEquals(HighScoresFromServer.class.getName(), visits.getComponent().getClassName());
        assertTrue(visits.getBooleanExtra("last_visit", false));
    }
}
