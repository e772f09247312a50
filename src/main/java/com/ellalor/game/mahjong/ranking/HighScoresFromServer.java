/*
 * Shows the score server's ranking in a WebView, ten rows a page, where the previous and next
 * buttons move a shared row offset and home closes the screen. Each load rebuilds the list URL
 * from that offset and the tab flag, then hands it to LoadRanking. LoadRanking first posts the
 * score form if one is given, then fetches the list, both off the main thread. Afterwards it shows
 * the HTML or swaps the whole layout for a connection failure message. When the intent asks for
 * the name dialog, the plain list loads first, and the dialog's OK starts a second load that
 * carries the score form.
 */
package com.ellalor.game.mahjong.ranking;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ellalor.game.mahjong.R;
import com.ellalor.game.mahjong.data.Const;
import com.ellalor.game.mahjong.data.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One tab of the ranking: the score list (or the last visits) from the score server, ten rows a
 * page. With show_dialog it first asks for the player's name and uploads the time attack score.
 */
public class HighScoresFromServer extends Activity implements View.OnClickListener {
    /** Overrides Const.URL_SERVER, e.g. to point the app at a score server on this machine. */
    public static final String SERVER_PROPERTY = "mahjong.score.server";
    /**
     * Rows per page, used both as the number parameter in the URL and as the step of the previous
     * and next buttons, so paging moves by exactly one server page.
     */
    private static final int NUMBER = 10;

    private WebView webView;
    /**
     * Read once in onCreate; when true, every list URL gets the last-visit parameter and the title
     * names that tab.
     */
    private boolean lastVisit;
    /**
     * Time attack score from the intent, 0 when absent; it is shown in the name dialog and encoded
     * into the uploaded form.
     */
    private int score;
    /**
     * Offset of the first row requested. Previous clamps it at 0, but next has no upper bound, so
     * paging past the end asks for an empty page.
     */
    private int start = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.high_score_from_server);

        Intent i = getIntent();
        lastVisit = i.getBooleanExtra("last_visit", false);
        score = i.getIntExtra("score", 0);

        TextView title = (TextView) findViewById(R.id.ranking_title);
        title.setText(lastVisit ? R.string.top_last_visit : R.string.top_high_score);
        webView = (WebView) findViewById(R.id.web_view_high_score);
        findViewById(R.id.button_previous).setOnClickListener(this);
        findViewById(R.id.button_home).setOnClickListener(this);
        findViewById(R.id.button_next).setOnClickListener(this);

        // The list loads before the dialog opens. A save later reloads it with the upload sent
        // first, so the page shown afterwards already holds the new score.
        loadRanking(null);
        if (i.getBooleanExtra(Const.SHOW_DIALOG, false)) {
            playerNameInput().show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_previous:
            // Example: from 5 this gives max(-5, 0) = 0, and from 20 it gives 10.
            start = Math.max(start - NUMBER, 0);
            loadRanking(null);
            break;
        case R.id.button_next:
            start += NUMBER;
            loadRanking(null);
            break;
        case R.id.button_home:
            finish();
            break;
        }
    }

    /**
     * The property is read on every load, so setting or clearing it at run time affects the next
     * request; when it is unset, Const.URL_SERVER is used.
     */
    private static String serverUrl() {
        return System.getProperty(SERVER_PROPERTY, Const.URL_SERVER);
    }

    /**
     * @param upload the score form to send first, or null to only read the list
     */
    private void loadRanking(String upload) {
        // The offset and page size are appended as decimal text. For example, on the third page
        // start is 20 and NUMBER adds 10.
        String url = serverUrl() + Const.TOP_HIGH_SCORE + Const.START + start + Const.AND + Const.NUMBER + NUMBER;
        if (lastVisit) {
            url += Const.AND + Const.LAST_VISIT;
        }
        // The argument order matters: doInBackground reads the list URL as params[0] and the
        // optional form, which may be null, as params[1].
        new LoadRanking().execute(url, upload);
    }

    private Dialog playerNameInput() {
        // A new dialog is built on each call. The no-title feature is requested before
        // setContentView, because Android rejects window features once content is set.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.player_name_input);

        TextView textScore = (TextView) dialog.findViewById(R.id.text_view_player_score);
        textScore.setText(getString(R.string.your_score, score));
        final EditText editName = (EditText) dialog.findViewById(R.id.edittext_playername);

        dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editName.getText().toString();
                // A rejected name returns before anything is sent, and the dialog stays open for
                // another try.
                if (Utils.checkNullOrEmpty(name)) {
                    return;
                }
                // The same string goes into the form and into the score encoding, so both carry
                // one matching value.
                String publicKey = Utils.getCurrentTime();
                try {
                    // Only the name goes through URLEncoder. For example, "Ann & co" becomes
                    // "Ann+%26+co", so its ampersand cannot split the form into extra fields.
                    loadRanking(Const.USER_NAME + "=" + URLEncoder.encode(name, "UTF-8")
                            + Const.AND + Const.PUBLIC_KEY_NAME + "=" + publicKey
                            + Const.AND + Const.HIGH_SCORE_NAME + "="
                            + Utils.encryptionScore(String.valueOf(score), publicKey, Const.PRIVATE_KEY)
                            + Const.AND + Const.DEVICE + "=" + Const.DEVICE_ANDROID);
                } catch (UnsupportedEncodingException e) {
                    // Java always supports UTF-8, so this branch cannot run; the AssertionError
                    // records that.
                    throw new AssertionError(e);
                }
                // Dismissed as soon as the load starts; the upload and reload continue behind the
                // progress dialog.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Sends the form (POST) when one is given, else reads the page (GET).
     *
     * @return the body of the answer
     */
    private static String request(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (form != null) {
                // Enabling output turns the request into a POST. Without a form, the connection
                // keeps its default GET.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                // Closing the stream finishes the request body before the response is read.
                out.close();
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Failures surface here as IOException, including HTTP error statuses, which
            // HttpURLConnection reports by throwing from getInputStream.
            Utils.copy(connection.getInputStream(), body);
            // The body is decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on failure, so no connection is left open.
            connection.disconnect();
        }
    }

    /**
     * params[0]: the list page; params[1]: the score form to send first, or null.
     */
    private class LoadRanking extends Utils.LoadData {
        /**
         * Written on the background thread and read in onPostExecute; null means one of the
         * requests threw.
         */
        private String page;

        @Override
        protected void initDialog() {
            // Stores the progress dialog in the dialog field inherited from Utils.LoadData.
            dialog = ProgressDialog.show(HighScoresFromServer.this, null, getString(R.string.loading_ranking));
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground, so the progress dialog
            // is showing for the whole request.
            initDialog();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // The upload comes before the list fetch, so the fetched page can include the new
                // score. If the upload throws, the fetch is skipped and page becomes null.
                if (params[1] != null) {
                    // The answer to the upload is read but not used.
                    request(serverUrl() + Const.RECEIVE_SCORE, params[1]);
                }
                page = request(params[0], null);
            } catch (IOException e) {
                page = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (page == null) {
                // Replaces the entire layout, so the paging and home buttons are no longer on
                // screen after a failure.
                setContentView(R.layout.internet_connection_fail);
            } else {
                // With a null base URL the page is rendered from the string alone, as UTF-8 HTML.
                webView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
            }
        }
    }
}
