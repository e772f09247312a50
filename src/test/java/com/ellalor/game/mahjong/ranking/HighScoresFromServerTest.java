/*
 * Runs the ranking screen against a score server started as a separate JVM, and points the
 * activity at it through the system property. Each test opens the screen and waits for the
 * background load by idling the main looper until the shared progress dialog closes. It then reads
 * the rows from the last HTML handed to the WebView. The tests cover saving through the name
 * dialog, ordering on both tabs, blank names, paging and a server that is down.
 */
package com.ellalor.game.mahjong.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ellalor.game.mahjong.R;
import com.ellalor.game.mahjong.data.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs against the score server stand-in, started as the README starts it. */
@RunWith(RobolectricTestRunner.class)
public class HighScoresFromServerTest {
    private Process server;

    @Before
    public void startServer() throws Exception {
        // Uses the same JVM that runs the tests, which starts the server straight from its source
        // file.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/ScoreServer.java", "0").redirectErrorStream(true).start();
        // Blocks until the server prints its first line, whose last space-separated word is taken
        // as the port.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        String port = line.substring(line.lastIndexOf(' ') + 1);
        // Set before any activity is built, since serverUrl() reads the property on each load.
        System.setProperty(HighScoresFromServer.SERVER_PROPERTY, "http://localhost:" + port + "/game/mahjong");
    }

    @After
    public void stopServer() {
        // Clearing the property makes later loads fall back to Const.URL_SERVER.
        server.destroy();
        System.clearProperty(HighScoresFromServer.SERVER_PROPERTY);
    }

    private static HighScoresFromServer open(boolean lastVisit, boolean showDialog, int score) throws Exception {
        Intent intent = new Intent().putExtra("last_visit", lastVisit).putExtra("show_dialog", showDialog)
                .putExtra("score", score);
        HighScoresFromServer ranking = Robolectric.buildActivity(HighScoresFromServer.class, intent).setup().get();
        awaitLoaded();
        return ranking;
    }

    private static void awaitLoaded() throws InterruptedException {
        // Waits up to 1000 rounds of 10 ms, about ten seconds. Each round idles the main looper so
        // onPostExecute can run and close the static dialog.
        for (int i = 0; i < 1000 && Utils.LoadData.dialog.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(Utils.LoadData.dialog.isShowing());
    }

    /** The rows of the page that the list shows, as "name score". */
    private static List<String> rows(HighScoresFromServer ranking) {
        String page = shadowOf((WebView) ranking.findViewById(R.id.web_view_high_score))
                .getLastLoadDataWithBaseURL().data;
        List<String> rows = new ArrayList<>();
        // Non-greedy cells. For example, "<td>Bob</td><td>300</td>" becomes "Bob 300". Names come
        // back HTML-escaped, so "Ann & co" appears as "Ann &amp; co".
        Matcher row = Pattern.compile("<td>(.*?)</td><td>(\\d+)</td>").matcher(page);
        while (row.find()) {
            rows.add(row.group(1) + " " + row.group(2));
        }
        return rows;
    }

    /** A time attack ends: the score tab asks for the name and saves it. */
    private static HighScoresFromServer save(String name, int score) throws Exception {
        // Opens the score tab with the dialog requested and the given score.
        HighScoresFromServer ranking = open(false, true, score);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(ranking.getString(R.string.your_score, score),
                ((TextView) dialog.findViewById(R.id.text_view_player_score)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edittext_playername)).setText(name);
        dialog.findViewById(R.id.button_ok).performClick();
        // Waits for the upload and the reload that follows it.
        awaitLoaded();
        assertFalse(dialog.isShowing());
        return ranking;
    }

    @Test
    public void savedScoresAreListedHighestFirstAndNewestFirstOnTheVisitTab() throws Exception {
        save("Bob", 300);
        HighScoresFromServer ranking = save("Ann & co", 120);
        // The score tab lists the higher score first.
        assertEquals(List.of("Bob 300", "Ann &amp; co 120"), rows(ranking));
        assertEquals(ranking.getString(R.string.top_high_score),
                ((TextView) ranking.findViewById(R.id.ranking_title)).getText().toString());

        HighScoresFromServer visits = open(true, false, 0);
        // The visit tab lists the newer save first, and Ann was saved after Bob.
        assertEquals(List.of("Ann &amp; co 120", "Bob 300"), rows(visits));
        assertEquals(ranking.getString(R.string.top_last_visit),
                ((TextView) visits.findViewById(R.id.ranking_title)).getText().toString());
    }

    @Test
    public void emptyNameSendsNothingAndCancelCloses() throws Exception {
        open(false, true, 500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_playername)).setText("  ");
        dialog.findViewById(R.id.button_ok).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());

        // Every test starts its own server, so an empty list shows that nothing was saved.
        assertEquals(List.of(), rows(open(false, false, 0)));
    }

    @Test
    public void pagesMoveByTenNeverBelowZeroAndHomeCloses() throws Exception {
        // Eleven saves with scores 0 to 10, one more than a page holds.
        for (int score = 0; score <= 10; score++) {
            save("P" + score, score);
        }
        HighScoresFromServer ranking = open(false, false, 0);
        assertEquals(10, rows(ranking).size());
        // The first page holds ten rows with the highest first; the next page holds only the
        // lowest, "P0 0".
        assertEquals("P10 10", rows(ranking).get(0));

        ranking.findViewById(R.id.button_next).performClick();
        awaitLoaded();
        assertEquals(List.of("P0 0"), rows(ranking));

        ranking.findViewById(R.id.button_previous).performClick();
        awaitLoaded();
        // The second press stays at offset 0 because previous clamps there, so the first page
        // shows again.
        ranking.findViewById(R.id.button_previous).performClick();
        awaitLoaded();
        assertEquals("P10 10", rows(ranking).get(0));

        ranking.findViewById(R.id.button_home).performClick();
        assertTrue(ranking.isFinishing());
    }

    @Test
    public void unreachableServerShowsTheConnectionFailMessage() throws Exception {
        // Waiting for the process to exit ensures the port is closed before the screen tries to
        // load.
        server.destroy();
        server.waitFor();
        HighScoresFromServer ranking = open(false, false, 0);
        ViewGroup content = (ViewGroup) ranking.findViewById(android.R.id.content);
        // The failure layout replaces the whole content, so its first child holds the message.
        assertEquals(ranking.getString(R.string.internet_connection_fail),
                ((TextView) content.getChildAt(0)).getText().toString());
    }
}
