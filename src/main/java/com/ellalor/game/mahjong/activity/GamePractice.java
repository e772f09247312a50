/*
 * Runs one practice round at a time: it fetches a TempaiQuestion for the level passed in the
 * starting intent, draws its 13 tile images, and offers nine toggle buttons whose on/off state is
 * kept in selected. Submit compares that state with the question's answer, shows a result text for
 * one second through a CountDownTimer, then loads a new question after a correct answer or a
 * give-up, or keeps the same one for a retry. The isClickable flag blocks further button clicks
 * from a press until that timer ends, and the giveup flag turns Submit into a plain "next" action.
 */
package com.ellalor.game.mahjong.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalor.game.mahjong.R;
import com.ellalor.game.mahjong.data.Log;
import com.ellalor.game.mahjong.data.SCREEN;
import com.ellalor.game.mahjong.data.SoundManager;
import com.ellalor.game.mahjong.tempai.TempaiManager;
import com.ellalor.game.mahjong.tempai.TempaiQuestion;

import java.util.Arrays;

public class GamePractice extends Activity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Index i matches ID_CONTENT[i] and question.content[i], so all three must line up.
     */
    private ImageButton[] contentButton = new ImageButton[13];
    private static final int[] ID_CONTENT = { R.id.pai01, R.id.pai02, R.id.pai03, R.id.pai04,
                                              R.id.pai05, R.id.pai06, R.id.pai07, R.id.pai08,
                                              R.id.pai09, R.id.pai10, R.id.pai11, R.id.pai12, R.id.pai13 };

    private ImageButton[] selectButton = new ImageButton[9];
    private static final int[] ID_SELECT = { R.id.btn01, R.id.btn02, R.id.btn03,
                                             R.id.btn04, R.id.btn05, R.id.btn06,
                                             R.id.btn07, R.id.btn08, R.id.btn09 };
    /**
     * selected[i] is true exactly when selectButton[i] shows its choiced image; Arrays.equals
     * against question.answer returns false whenever the two arrays differ in length.
     */
    private boolean[] selected = new boolean[9];

    private Button btnSubmit;
    private Button btnBack;
    private Button btnGiveup;
    private int level;
    /**
     * True from a give-up press until nextQuestion resets it; while true, Submit skips grading and
     * the timer always advances.
     */
    private boolean giveup = false;
    private TextView resultText;

    private String tag = "Game Time";

    private CountDownTimer dialogShowTimer;
    private TempaiQuestion question;

    /**
     * Cleared on each accepted click and set again by the timer's onFinish or at once on give-up;
     * a second tap before then is ignored.
     */
    private boolean isClickable = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to level 1 when the intent carries no LEVEL extra.
        level  = getIntent().getIntExtra("LEVEL", 1);
        loadSound();
        SoundManager.initBGInGame();
        setContentView(R.layout.game_practice);

        // Views are looked up only after setContentView; nextQuestion may run before initButton
        // only because giveup is still false, so it never touches the not-yet-assigned btnSubmit.
        initContent();
        initSelection();
        initMargin();
        nextQuestion();
        initButton();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN toggles, so one press flips a choice once; returning false leaves the
        // event to the view's own handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Choices are frozen while the result text is on screen.
            if (resultText.getVisibility() != View.VISIBLE) {
                // Finds which of the nine buttons was touched by matching its ID, then flips both
                // its image and its selected flag.
                for (int i = 0; i < 9; i++) {
                    if (v.getId() == ID_SELECT[i]) {
                        if (! selected[i]) {
                            SoundManager.playSound(SoundManager.CLICK, 1);
                            selectButton[i].setBackgroundResource(question.choiced[i]);
                            selected[i] = true;
                        } else {
                            SoundManager.playSound(SoundManager.CLICK, 1);
                            selectButton[i].setBackgroundResource(question.neutral[i]);
                            selected[i] = false;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Back leaves isClickable false, which is harmless because the activity finishes.
        if(isClickable) {
            isClickable = false;
            switch (view.getId()) {
                case R.id.btnBack:
                    finish();
                    break;
                case R.id.btnSubmit:

                    // After a give-up, Submit only clicks; the timer below then sees giveup and
                    // loads the next question.
                    if (giveup) {
                        SoundManager.playSound(SoundManager.CLICK, 1);
                    } else if (Arrays.equals(selected, question.answer)) {
                        // Text size follows screen width, e.g. a width of 1080 gives 648 pixels here
                        // and 864 for the failure text.
                        resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCREEN.WIDTH * 60 / 100);
                        resultText.setText(R.string.txtSuccess);
                        SoundManager.playSound(SoundManager.RIGHT, 1);
                        resultText.setVisibility(View.VISIBLE);
                    } else {
                        // Example: a 1080-pixel-wide screen gives 864-pixel text here.
                        resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SCREEN.WIDTH * 80 / 100);
                        resultText.setText(R.string.txtFailure);
                        SoundManager.playSound(SoundManager.WRONG, 1);
                        resultText.setVisibility(View.VISIBLE);
                    }
                    // A fresh timer is made per submit, replacing the previous reference that
                    // onDestroy would cancel.
                    initDialogShowTimer();
                    dialogShowTimer.start();
                    break;
                case R.id.btnGiveup:
                    // No timer runs for a give-up, so clicks are re-enabled directly below.
                    giveup = true;
                    btnSubmit.setText(R.string.btnNext);

                    showCorrectAnswer();
                    isClickable = true;
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onFinish from touching views or loading questions after the activity is
        // gone.
        if (dialogShowTimer != null) {
            dialogShowTimer.cancel();
            dialogShowTimer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoundManager.pauseBGInGame();
        Log.d("Pause", "Start");
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoundManager.playBGInGame();
    }

    private void initDialogShowTimer() {
        // Total and tick interval are both one second, so only onFinish does any work.
        dialogShowTimer = new CountDownTimer(1000L, 1000L) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                resultText.setVisibility(View.INVISIBLE);
                // Move on only after a correct answer or a give-up; otherwise let the player retry
                if (Arrays.equals(selected, question.answer) || giveup) {
                    nextQuestion();
                }
                // Re-enables clicks whether or not the question changed.
                isClickable = true;
            }
        };
    }

    private void initContent() {
        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Example: a 1080-pixel width gives tiles of 75 by 140 pixels after integer division.
        panelParams.width = SCREEN.WIDTH * 7 / 100;
        panelParams.height = SCREEN.WIDTH * 13 / 100;

        for (int i = 0; i < ID_CONTENT.length; i++) {
            contentButton[i] = (ImageButton) findViewById(ID_CONTENT[i]);
            // One params object is shared by all 13 tiles.
            contentButton[i].setLayoutParams(panelParams);
        }
    }

    private void initSelection() {
        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Example: a 1080-pixel width gives 216 by 280 choice buttons with a 10-pixel margin on
        // each side.
        panelParams.width = SCREEN.WIDTH * 20 / 100;
        panelParams.height = SCREEN.WIDTH * 26 / 100;
        int margin = SCREEN.WIDTH / 100;
        panelParams.setMargins(margin, margin, margin, margin);

        for (int i = 0; i < ID_SELECT.length; i++) {
            selectButton[i] = (ImageButton) findViewById(ID_SELECT[i]);
            // Choice buttons react to touch, not click, so they bypass the isClickable gate.
            selectButton[i].setOnTouchListener(this);
            selectButton[i].setLayoutParams(panelParams);
        }
    }

    private void initMargin() {
        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = SCREEN.WIDTH * 7 / 100;
        panelParams.setMargins(0, margin, 0, 0);

        LinearLayout questionLayout = (LinearLayout)findViewById(R.id.questionLayout);
        LinearLayout selectionLayout = (LinearLayout)findViewById(R.id.selectLayout);
        LinearLayout answerLayout = (LinearLayout)findViewById(R.id.answerLayout);

        // Each of the three rows gets a top padding of 7% of screen width, e.g. 75 pixels at 1080.
        questionLayout.setPadding(0, margin, 0, 0);
        selectionLayout.setPadding(0, margin, 0, 0);
        answerLayout.setPadding(0, margin, 0, 0);

    }

    private void initButton() {
        // Example: a 1080 by 1920 screen gives buttons of 345 by 192 pixels.
        int buttonWidth = SCREEN.WIDTH * 32 / 100;
        int buttonHeight = SCREEN.HEIGHT * 10 / 100;
        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setTextSize(SCREEN.FONT_M);
        btnBack.setShadowLayer(1, 1, 1, Color.BLACK);
        btnBack.setLayoutParams(panelParams);
        btnBack.setOnClickListener(this);

        // Each button gets its own params object built from the same size.
        panelParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setTextSize(SCREEN.FONT_M);
        btnSubmit.setShadowLayer(1, 1, 1, Color.BLACK);
        btnSubmit.setLayoutParams(panelParams);
        btnSubmit.setOnClickListener(this);

        panelParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        btnGiveup = (Button) findViewById(R.id.btnGiveup);
        btnGiveup.setTextSize(SCREEN.FONT_M);
        btnGiveup.setShadowLayer(1, 1, 1, Color.BLACK);
        btnGiveup.setLayoutParams(panelParams);
        btnGiveup.setOnClickListener(this);

        // onTouch and the timer read resultText, so it must be found here before any touch
        // arrives.
        resultText = (TextView)findViewById(R.id.result);
    }

    private void nextQuestion() {
        // The loops below expect content to hold at least 13 images and neutral at least nine.
        question = TempaiManager.getInstance().getQuestion(level);

        for (int i = 0; i < contentButton.length; i++) {
            contentButton[i].setBackgroundResource(question.content[i]);
        }

        for (int i = 0; i < selectButton.length; i++) {
            selectButton[i].setBackgroundResource(question.neutral[i]);
            // Clearing every flag here keeps selected matching the neutral images just drawn.
            selected[i] = false;
        }

        // Restores the Submit label that a give-up changed to Next.
        if (giveup) {
            btnSubmit.setText(R.string.btnSubmit);
            giveup = false;
        }
    }

    private void loadSound() {
        Log.d(tag, "loadSound start");
        SoundManager.getInstance();
        // Sounds are set up with the application context rather than the activity.
        SoundManager.initSounds(getApplicationContext());
        SoundManager.loadSounds();
        Log.d(tag, "loadSound end");
    }

    private void showCorrectAnswer() {
        // Only the images change; selected keeps the player's own picks, and Submit does not grade
        // them while giveup is set.
        for (int i = 0; i < selectButton.length; i++) {
            if (! question.answer[i]) {
                selectButton[i].setBackgroundResource(question.neutral[i]);
            } else {
                selectButton[i].setBackgroundResource(question.choiced[i]);
            }
        }
    }
}
