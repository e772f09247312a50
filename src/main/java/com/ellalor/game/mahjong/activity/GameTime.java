/*
 * Runs a timed quiz: each round shows 13 tile images and 9 toggle buttons, and the player submits
 * the set of toggles that matches the question's answer. onCreate builds the views in a fixed
 * order, loads the first question for the level, and starts a countdown that ends the activity
 * when it runs out. A submit stops the countdown, shows a success or failure text for one second
 * through a second timer, then updates score and level, moves on or stays on the same question,
 * and restarts the countdown from the remaining time. After the target score, the remaining time
 * goes to the ranking screen, and the back key opens a pause dialog that stops and later rebuilds
 * the timers.
 */
package com.ellalor.game.mahjong.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalor.game.mahjong.R;
import com.ellalor.game.mahjong.data.Const;
import com.ellalor.game.mahjong.data.Log;
import com.ellalor.game.mahjong.data.SCREEN;
import com.ellalor.game.mahjong.data.SoundManager;
import com.ellalor.game.mahjong.ranking.Ranking;
import com.ellalor.game.mahjong.tempai.TempaiManager;
import com.ellalor.game.mahjong.tempai.TempaiQuestion;

import java.util.Arrays;

public class GameTime extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Tile view ids in display order; index i is drawn from question.content[i] in nextQuestion.
	 */
	private static final int[] ID_CONTENT = { R.id.pai01, R.id.pai02,
			R.id.pai03, R.id.pai04, R.id.pai05, R.id.pai06, R.id.pai07,
			R.id.pai08, R.id.pai09, R.id.pai10, R.id.pai11, R.id.pai12,
			R.id.pai13 };

	/**
	 * Toggle button ids; index i pairs with selected[i] and with question.neutral, choiced and
	 * answer at the same index.
	 */
	private static final int[] ID_SELECT = { R.id.btn01, R.id.btn02, R.id.btn03,
			R.id.btn04, R.id.btn05, R.id.btn06, R.id.btn07, R.id.btn08,
			R.id.btn09 };

	private ImageButton[] contentButton = new ImageButton[13];
	private ImageButton[] selectButton = new ImageButton[9];
	/**
	 * Toggle state of each selection button, compared element by element with question.answer on
	 * submit.
	 */
	private boolean[] selected = new boolean[9];

	private Button submitButton;
	private RelativeLayout settingLayout;
	private TextView viewScore;
	private TextView viewTime;
	private TextView resultText;
	private CountDownTimer countDownTimer, dialogShowTimer;
	/**
	 * Static, so it is shared by every instance of this activity; onCreate resets it to 1000.
	 */
	private static int timeLeft;
	/**
	 * True while the pause dialog is open; onPause and onResume leave the countdown alone while it
	 * is set.
	 */
	private boolean statePauseGame;

	private TempaiQuestion question;
	private String tag = "Game Time";
	private int level;
	private int score;
	private boolean state_pause;
	/**
	 * Cleared on submit and set again only when the result timer finishes, so a second submit
	 * during the one-second result display is ignored.
	 */
	private boolean isClickable = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		level = 1;
		score = 1;
		timeLeft = 1000;

		state_pause = false;
		statePauseGame = false;
		loadSound();

		SoundManager.initBGInGame();
		setContentView(R.layout.game_time);

		// initContent and initSelection fill the button arrays that nextQuestion draws into, so
		// they must run first.
		initContent();
		initSelection();

		// initMargin also looks up settingLayout, which initSetting adds the score and time views
		// to.
		initMargin();

		nextQuestion();

		initButton();

		initSetting();

		// The countdown's onTick writes to viewTime, so it is built only after initSetting has
		// created that view.
		initCountDownTimer();

		countDownTimer.start();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// Toggles are locked while the result text is showing, so the selection checked again
			// when the result timer finishes is the same one that was submitted.
			if (resultText.getVisibility() != View.VISIBLE) {
				for (int i = 0; i < 9; i++) {

					if (view.getId() == ID_SELECT[i]) {

						if (selected[i] == false) {
							SoundManager.playSound(SoundManager.CLICK, 1.0f);
							selectButton[i]
									.setBackgroundResource(question.choiced[i]);
							selected[i] = true;

						} else {
							SoundManager.playSound(SoundManager.CLICK, 1.0f);
							selectButton[i]
									.setBackgroundResource(question.neutral[i]);
							selected[i] = false;
						}
					}
				}
			}
		}
		// Returning false leaves the touch event unconsumed, so the button's normal handling still
		// runs.
		return false;
	}

	@Override
	public void onClick(View v) {

		if (isClickable) {
			
			isClickable = false;

			switch (v.getId()) {

			case R.id.btnSubmit:

				if (Arrays.equals(selected, question.answer)) {
					// Text size in pixels comes from screen width, not a fixed sp value.
					resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCREEN.WIDTH * 60 / 100);
					resultText.setText(R.string.txtSuccess);
					SoundManager.playSound(SoundManager.RIGHT, 1.0f);
					resultText.setVisibility(View.VISIBLE);

					score++;

					// For example, score 4 gives (3)/3+1 = 2 and score 12 gives 4; from 13 on, the
					// level rises every two points, so 13 gives 5 and 15 gives 6.
					if (score <= 12) {
						level = (score - 1) / 3 + 1;
					} else {
						level = (score - 13) / 2 + 5;
					}

				} else {
					resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCREEN.WIDTH * 80 / 100);
					resultText.setText(R.string.txtFailure);
					SoundManager.playSound(SoundManager.WRONG, 1.0f);
					resultText.setVisibility(View.VISIBLE);

					// Clamped at zero so the restarted countdown is never built from a negative
					// count.
					timeLeft = Math.max(timeLeft - Const.PENALTY, 0);
				}

				// Time is frozen while the result shows; the result timer's onFinish builds a
				// fresh countdown from the updated timeLeft.
				countDownTimer.cancel();

				initDialogShowTimer();
				dialogShowTimer.start();

				break;
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			dialogPause();
		}
		// The back key still reaches the default handling after the dialog is opened.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		destroyTimers();
	}

	@Override
	protected void onPause() {
		super.onPause();

		state_pause = true;
		SoundManager.pauseBGInGame();

		Log.d("Pause", "Start");

		// dialogPause has already cancelled the countdown when the pause dialog is open.
		if (!statePauseGame) {
			countDownTimer.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		SoundManager.playBGInGame();

		// state_pause is false on the first onResume after onCreate, so the countdown that
		// onCreate started is not doubled.
		if (state_pause && !statePauseGame) {
			initCountDownTimer();
			countDownTimer.start();
		}
	}

	private void initCountDownTimer() {

		// Built from the current timeLeft, so each new timer continues from the remaining count
		// rather than from the start; the long literal keeps the multiply from overflowing int.
		countDownTimer = new CountDownTimer(timeLeft * 1000L, Const.INTERVAL) {

			public void onTick(long millisUntilFinished) {

				// Counts down the field itself, one per tick, so the value survives cancelling and
				// rebuilding the timer.
				timeLeft = timeLeft - 1;
				viewTime.setText(Integer.toString(timeLeft));

			}

			public void onFinish() {

				viewTime.setText("0");
				finish();
			}
		};

	}

	private void initDialogShowTimer() {

		dialogShowTimer = new CountDownTimer(1000L, 1000L) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {

				resultText.setVisibility(View.INVISIBLE);

				// True only when the last submit was correct, because the toggles could not change
				// while the result was shown; after a wrong answer the same question and
				// selections stay.
				if (Arrays.equals(selected, question.answer)) {

					if (score > Const.TARGET_SCORE) {
						Intent i = new Intent(getApplicationContext(),
								Ranking.class);
						i.putExtra("show_dialog", true);
						// The remaining time, not the question count, is sent to the ranking
						// screen under the "score" key.
						i.putExtra("score", timeLeft);

						startActivity(i);

						finish();
						// Returns before the countdown is rebuilt, so no timer runs after the
						// activity finishes.
						return;

					} else {
						if (score == Const.TARGET_SCORE) {
							viewScore.setText("LAST");
							nextQuestion();
						} else {
							viewScore.setText(Integer.toString(score));
							nextQuestion();

						}
					}
				}
				initCountDownTimer();
				countDownTimer.start();
				
				isClickable = true;
			}
		};
	}

	private void destroyTimers() {

		// Null checks are needed because the result timer exists only after the first submit.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;

		}

		if (dialogShowTimer != null) {
			dialogShowTimer.cancel();
			dialogShowTimer = null;
		}
	}

	private void initContent() {

		// Sizes come from screen width; with a width of 720, each tile is 50 by 93 pixels.
		int widthContent = SCREEN.WIDTH * 7 / 100;
		int heightContent = SCREEN.WIDTH * 13 / 100;

		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		panelParams.width = widthContent;
		panelParams.height = heightContent;

		// One LayoutParams object is shared by all 13 tiles, so changing it later would resize
		// every tile.
		for (int i = 0; i < ID_CONTENT.length; i++) {
			contentButton[i] = (ImageButton) findViewById(ID_CONTENT[i]);

			contentButton[i].setLayoutParams(panelParams);
		}
	}

	private void initSelection() {

		// With a width of 720, each toggle is 144 by 187 pixels with a 7-pixel margin on every
		// side.
		int widthSelectionButton = SCREEN.WIDTH * 20 / 100;
		int heightSelectionButton = SCREEN.WIDTH * 26 / 100;
		int margin = SCREEN.WIDTH / 100;

		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		panelParams.width = widthSelectionButton;
		panelParams.height = heightSelectionButton;
		panelParams.setMargins(margin, margin, margin, margin) ;

		for (int i = 0; i < ID_SELECT.length; i++) {
			selectButton[i] = (ImageButton) findViewById(ID_SELECT[i]);
			selectButton[i].setOnTouchListener(this);

			selectButton[i].setLayoutParams(panelParams);
		}
	}

	private void initMargin() {

		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int marginTop = SCREEN.WIDTH * 7 / 100;

		panelParams.setMargins(0, marginTop, 0, 0);

		LinearLayout questionLayout = (LinearLayout) findViewById(R.id.questionLayout);
		LinearLayout selectionLayout = (LinearLayout) findViewById(R.id.selectLayout);
		LinearLayout answerLayout = (LinearLayout) findViewById(R.id.answerLayout);
		// Kept in a field because initSetting later adds the score and time views to this layout.
		settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);

		questionLayout.setPadding(0, marginTop, 0, 0);
		selectionLayout.setPadding(0, marginTop, 0, 0);
		answerLayout.setPadding(0, marginTop, 0, 0);
		settingLayout.setPadding(0, marginTop, 0, 0);
	}

	private void initButton() {

		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		panelParams.width = SCREEN.WIDTH * 32 / 100;
		panelParams.height = SCREEN.HEIGHT * 10 / 100;

		int margin = SCREEN.WIDTH * 8 / 100;

		panelParams.setMargins(margin, 0, margin, 0);

		submitButton = (Button) findViewById(R.id.btnSubmit);

		submitButton.setTextSize(SCREEN.FONT_M);

		submitButton.setShadowLayer(1, 1, 1, Color.BLACK);

		submitButton.setLayoutParams(panelParams);
		submitButton.setOnClickListener(this);

		// resultText is found here and is used by onTouch and onClick to lock toggles and show the
		// outcome.
		resultText = (TextView) findViewById(R.id.result);


	}

	private void initSetting() {

		// The score and time views are created in code rather than in the layout and placed on
		// settingLayout.
		viewScore = new TextView(this);
		viewTime = new TextView(this);


		// With a width of 720, both views are 115 pixels square, 633 pixels from the top, score 57
		// from the left edge and time 28 from the right.
		int widthViewSetting = SCREEN.WIDTH * 16 / 100;
		int heightViewSetting = SCREEN.WIDTH * 16 / 100;
		int topMargin = SCREEN.WIDTH * 88 / 100;
		int leftMargin = SCREEN.WIDTH * 8 / 100;
		int rightMargin = SCREEN.WIDTH * 4 / 100;

		RelativeLayout.LayoutParams panelParamsScore = new RelativeLayout.LayoutParams(
				widthViewSetting, heightViewSetting);
		panelParamsScore.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		panelParamsScore.setMargins(leftMargin, topMargin, 0, 0);

		viewScore.setLayoutParams(panelParamsScore);

		viewScore.setTextSize(SCREEN.FONT_S);
		viewScore.setTextColor(Color.BLACK);
		viewScore.setShadowLayer(1, 1, 1, Color.BLACK);
		viewScore.setText(Integer.toString(score));
		viewScore.setBackgroundResource(R.drawable.view_score);
		viewScore.setGravity(Gravity.CENTER);

		settingLayout.addView(viewScore);

		RelativeLayout.LayoutParams panelParamsTimes = new RelativeLayout.LayoutParams(
				widthViewSetting, heightViewSetting);
		panelParamsTimes.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		panelParamsTimes.setMargins(0, topMargin, rightMargin, 0);

		viewTime.setLayoutParams(panelParamsTimes);

		viewTime.setTextSize(SCREEN.FONT_S);
		viewTime.setTextColor(Color.BLACK);
		viewTime.setShadowLayer(1, 1, 1, Color.BLACK);
		viewTime.setText(Integer.toString(timeLeft));
		viewTime.setBackgroundResource(R.drawable.view_time);
		viewTime.setGravity(Gravity.CENTER);

		settingLayout.addView(viewTime);

	}

	private void nextQuestion() {

		// Takes a question for the current level, so a level raised in onClick changes only the
		// questions that follow.
		question = TempaiManager.getInstance().getQuestion(level);

		int j;

		for (j = 0; j < contentButton.length; j++) {
			contentButton[j].setBackgroundResource(question.content[j]);
		}

		// Clearing selected here keeps the toggle state in step with the neutral images just
		// drawn.
		for (j = 0; j < selectButton.length; j++) {
			selectButton[j].setBackgroundResource(question.neutral[j]);
			selected[j] = false;
		}
	}

	private void dialogPause() {

		// The countdown is cancelled here, and statePauseGame stops onPause and onResume from
		// cancelling or restarting it while the dialog is open.
		SoundManager.pauseBGInGame();
		statePauseGame = true;
		countDownTimer.cancel();

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.layoutpause);

		dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_pause);

 		int widthDialog = SCREEN.WIDTH * 88 / 100;
		int heightDialog = SCREEN.HEIGHT * 68 / 100;
		dialog.getWindow().setLayout(widthDialog, heightDialog);
		float textSize = SCREEN.FONT_M;
		TextView textPause = (TextView) dialog.findViewById(R.id.pausetext);
		Button buttonQuit = (Button) dialog.findViewById(R.id.quitpause);
		Button buttonResume = (Button) dialog.findViewById(R.id.resumepause);

		textPause.setTextColor(Color.RED);

		textPause.setTextSize(textSize);
		buttonQuit.setTextSize(textSize);
		buttonResume.setTextSize(textSize);

		textPause.setShadowLayer(2, 1, 1, Color.BLACK);
		buttonQuit.setShadowLayer(1, 1, 1, Color.BLACK);
		buttonResume.setShadowLayer(1, 1, 1, Color.BLACK);

		textPause.setText(R.string.quit_game);
		buttonQuit.setText(R.string.yes);
		buttonResume.setText(R.string.no);

		LinearLayout.LayoutParams layoutPauseText = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutPauseText.setMargins(0, heightDialog / 8, 0, 0);
		textPause.setLayoutParams(layoutPauseText);

		LinearLayout.LayoutParams layoutQuit = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutQuit.setMargins(0, heightDialog * 2 / 10, 0, 0);
		layoutQuit.width = widthDialog / 2;
		buttonQuit.setLayoutParams(layoutQuit);

		LinearLayout.LayoutParams layoutResume = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutResume.setMargins(0, heightDialog / 10, 0, 0);
		layoutResume.width = widthDialog / 2;
		buttonResume.setLayoutParams(layoutResume);

		buttonQuit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		buttonResume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				statePauseGame = false;

				SoundManager.playBGInGame();
				// Drops any old timers before making a new countdown, so two countdowns cannot run
				// together. A result still showing gets its timer again, which starts the countdown.
				destroyTimers();
				initCountDownTimer();
				if (isClickable) {
					countDownTimer.start();
				} else {
					initDialogShowTimer();
					dialogShowTimer.start();
				}
				dialog.dismiss();

			}
		});

		 // Consumes every key, including back, so only the two buttons can close the dialog.
		 dialog.setOnKeyListener(new Dialog.OnKeyListener() {

		 @Override
		 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent
		 event) {
		 return true;
		 }
		 });


		WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();

		WMLP.x = 0;
		
		// With a 720 by 1280 screen, heightDialog is 870 and positionY = 435 - (727 - 640) = 348,
		// so y is set to -348.
		int positionY = (heightDialog)/2 - (101*SCREEN.WIDTH/100 - SCREEN.HEIGHT/2);
		Log.d(tag, "Y: " + positionY);
		WMLP.y = -positionY;

		dialog.getWindow().setAttributes(WMLP);

		dialog.show();
	}

	private void loadSound() {
		Log.d(tag, "loadSound start");
		// Called before initSounds, and onCreate calls this before SoundManager.initBGInGame.
		SoundManager.getInstance();

		SoundManager.initSounds(getApplicationContext());

		SoundManager.loadSounds();
		Log.d(tag, "loadSound end");
	}

}
