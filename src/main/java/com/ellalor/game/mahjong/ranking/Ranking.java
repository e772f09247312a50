/*
 * Opens a full-screen tab view whose two tabs both run HighScoresFromServer and differ only in the
 * boolean "last_visit" extra. The score and the show_dialog flag come from the Intent that started
 * this activity and are forwarded as extras to the first tab.
 */
package com.ellalor.game.mahjong.ranking;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;

import com.ellalor.game.mahjong.R;

/**
 * ランキングをタブで表示するアクティビティ。
 */
public class Ranking extends TabActivity {
    private int score = 0;
    private boolean showDialog = false;
    TabHost tabHost;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call and
        // the full-screen flag must stay ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ranking);
        TabHost tabHost = getTabHost(); 

        Intent i = this.getIntent();
        // Both extras fall back to false and 0 when the launcher omits them.
        this.showDialog = i.getBooleanExtra("show_dialog", false);
        this.score = i.getIntExtra("score", 0);

        TabHost.TabSpec score_tspec = tabHost.newTabSpec("Score Ranking");
        score_tspec.setIndicator("", getResources().getDrawable(R.drawable.cup));
        Intent highscore = new Intent(this, HighScoresFromServer.class);
        // The same activity serves both tabs, and this flag is what tells the two instances apart.
        highscore.putExtra("last_visit", false);
        highscore.putExtra("score", this.score);
        highscore.putExtra("show_dialog", this.showDialog);
        score_tspec.setContent(highscore); 

        TabHost.TabSpec visit_tspec = tabHost.newTabSpec("Last Visit");
        visit_tspec.setIndicator("", getResources().getDrawable(R.drawable.calendar));
        Intent visitday = new Intent(this, HighScoresFromServer.class);
        visitday.putExtra("last_visit", true);
        highscore.putExtra("score", this.score);
        highscore.putExtra("show_dialog", this.showDialog);
        visit_tspec.setContent(visitday); 

        tabHost.addTab(score_tspec);
        tabHost.addTab(visit_tspec);
    }
}
