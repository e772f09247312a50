/*
 * Builds the title menu screen. It sizes and wires four menu images and two corner icons using
 * percentages of the screen size that SCREEN computes. Outside a Japan locale it switches the
 * background and images to English resources. Clicks arrive in onClick, which starts the practice,
 * time attack or ranking screen, finishes the activity, shows the rule dialog through the
 * activity's managed dialog id, or builds the volume dialog. The volume dialog sets the music
 * stream volume and stores the background music switch under the same preferences file and key
 * that SoundManager reads.
 */
package com.ellalor.game.mahjong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ellalor.game.mahjong.R;
import com.ellalor.game.mahjong.data.Const;
import com.ellalor.game.mahjong.data.SCREEN;
import com.ellalor.game.mahjong.ranking.Ranking;

import java.util.Locale;

public class Main extends Activity implements View.OnClickListener {

	/**
	 * Menu image ids in the order they are wired. EN_BUTTON is read at the same index, so both
	 * arrays must keep the same order and length.
	 */
	private static final int[] ID_BUTTON = { R.id.btnPractice, R.id.btnAttack, R.id.btnRanking, R.id.btnExit };

	private static final int[] EN_BUTTON = { R.drawable.btn_practice_en, R.drawable.btn_timeattack_en,
			R.drawable.btn_ranking_en, R.drawable.btn_exit_en };

	/**
	 * Id passed to showDialog. onCreateDialog builds the same rule dialog whatever id it receives.
	 */
	private static final int DIALOG_RULE = 0;

	/**
	 * Pending background music switch, shared by the volume dialog's checkbox and OK button. It is
	 * static, so it outlives this activity instance.
	 */
	private static boolean onSoundBG = true;

	RelativeLayout menuLayout;
	Button btnHelp, btnSound;

	String country;

	/**
	 * Volume picked on the seek bar but not yet applied. Only the OK button writes it to the
	 * stream.
	 */
	private int volumeTemp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		// Must run before initPadding, initButton and initIcons, because they size views from
		// SCREEN.WIDTH and SCREEN.HEIGHT.
		SCREEN.initialize(this);

		menuLayout = (RelativeLayout) findViewById(R.id.backLayout);

		// Kept in a field because initButton reads it too. Any country other than Japan gets the
		// English background and buttons.
		country = Locale.getDefault().getCountry();
		if (country.equalsIgnoreCase(Locale.JAPAN.getCountry())) {
			menuLayout.setBackgroundResource(R.drawable.bg_main_ja);
		} else {
			menuLayout.setBackgroundResource(R.drawable.bg_main_en);
		}

		initPadding();
		initButton();

		initIcons();
	}

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btnPractice:
			intent = new Intent(this, Level.class);
			startActivity(intent);
			break;
		case R.id.btnAttack:
			intent = new Intent(this, GameTime.class);
			startActivity(intent);
			break;
		case R.id.btnRanking:
			intent = new Intent(this, Ranking.class);
			startActivity(intent);
			break;
		case R.id.btnExit:
			this.finish();
			break;
		case R.id.btnSound:
			Dialog dialog = volumeSetting();
			dialog.show();
			break;
		case R.id.btnHelp:
			// Goes through the managed dialog path, so the rule dialog is built by onCreateDialog.
			showDialog(DIALOG_RULE);
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(final int id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.txtRule);
		builder.setMessage(R.string.txtHowToPlay);
		// The empty listener still adds an OK button, and tapping it closes the dialog.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();
	}

	private void initPadding() {
		LinearLayout body = (LinearLayout) findViewById(R.id.body);
		// Pushes the menu down to 60% of the usable height. For example, HEIGHT 1205 gives a top
		// padding of 723 px.
		int paddingTop = (SCREEN.HEIGHT * 60) / 100;
		body.setPadding(0, paddingTop, 0, 0);
	}

	private void initIcons() {
		btnSound = (Button) findViewById(R.id.btnSound);
		btnHelp = (Button) findViewById(R.id.btnHelp);

		// Both icons are square and sized from the width. On a 720 px wide screen each one is 115
		// px with a 28 px side margin, because integer division truncates.
		int iconWidth = (SCREEN.WIDTH * 16) / 100;
		int iconHeight = (SCREEN.WIDTH * 16) / 100;
		int marginSide = (SCREEN.WIDTH * 4) / 100;
		// Places the icons at 90% of HEIGHT, and HEIGHT already excludes the banner.
		int marginTop = (SCREEN.HEIGHT * 90) / 100;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.width = iconWidth;
		params.height = iconHeight;
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.setMargins(marginSide, marginTop, 0, 0);
		btnSound.setLayoutParams(params);
		btnSound.setBackgroundResource(R.drawable.button_sound);
		btnSound.setOnClickListener(this);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.width = iconWidth;
		params.height = iconHeight;
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, marginTop, marginSide, 0);
		btnHelp.setLayoutParams(params);
		btnHelp.setBackgroundResource(R.drawable.button_rule);
		btnHelp.setOnClickListener(this);
	}

	private void initButton() {
		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// One LayoutParams object is shared by all four buttons, so they get identical sizes: 50%
		// and 10% of the screen width, e.g. 360 by 72 px at width 720.
		panelParams.width = (SCREEN.WIDTH * 50) / 100;
		panelParams.height = (SCREEN.WIDTH * 10) / 100;
		panelParams.bottomMargin = (SCREEN.HEIGHT * 4) / 100;

		ImageView[] buttons = new ImageView[ID_BUTTON.length];
		for (int i = 0; i < ID_BUTTON.length; i++) {
			buttons[i] = (ImageView) findViewById(ID_BUTTON[i]);
			// In Japan the drawables from the layout stay. Elsewhere the English image at the same
			// index replaces them.
			if (!country.equalsIgnoreCase(Locale.JAPAN.getCountry())) {
				buttons[i].setBackgroundResource(EN_BUTTON[i]);
			}
			buttons[i].setLayoutParams(panelParams);
			buttons[i].setOnClickListener(this);
		}
	}

	private Dialog volumeSetting() {
		SharedPreferences pref = getSharedPreferences(Const.SETTING_SOUND, 0);

		// Works on the music stream, the same one that SoundManager's pool and player use.
		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		final int volVal = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.seekbar);

		int dialogWidth = (SCREEN.WIDTH * 92) / 100;
		int dialogHeight = (SCREEN.WIDTH * 84) / 100;
		int padding = (SCREEN.WIDTH * 8) / 100;
		// The window is sized after setContentView: 92% by 84% of the screen width.
		dialog.getWindow().setLayout(dialogWidth, dialogHeight);

		LinearLayout layoutVolume = (LinearLayout) dialog.findViewById(R.id.panel);
		LinearLayout layoutCheckMusic = (LinearLayout) dialog.findViewById(R.id.checkMusic);
		layoutVolume.setPadding(padding, padding, padding, 0);
		layoutCheckMusic.setPadding(padding, padding, 0, padding);

		int btnWidth = (SCREEN.WIDTH * 40) / 100;
		int btnHeight = (SCREEN.WIDTH * 16) / 100;
		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(btnWidth, btnHeight);
		Button btnOK = (Button) dialog.findViewById(R.id.btn_dialog_seekbar_ok);
		btnOK.setLayoutParams(panelParams);

		Button btnCancel = (Button) dialog.findViewById(R.id.btn_dialog_seekbar_cancel);
		btnCancel.setLayoutParams(panelParams);

		final TextView tv = (TextView) dialog.findViewById(R.id.brightness_level);
		SeekBar volControl = (SeekBar) dialog.findViewById(R.id.seek);
		// Max is set before progress so that a current volume above the default max of 100 is not
		// clipped.
		volControl.setMax(maxVolume);
		volControl.setProgress(volVal);
		// Starts at the current volume, so pressing OK without moving the bar keeps it.
		volumeTemp = volControl.getProgress();
		volControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				volumeTemp = progress;
				// Integer percent, truncated. Progress 7 of max 15 shows 46%.
				tv.setText(progress * 100 / maxVolume + "%");
			}
		});

		tv.setText(volControl.getProgress() * 100 / maxVolume + "%");
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flag 0 changes the volume without showing the system volume panel. The switch is
				// then saved with a synchronous commit.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeTemp, 0);
				pref.edit().putBoolean(Const.BG_ON, onSoundBG).commit();
				dialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves both the stream volume and the saved switch unchanged.
				dialog.dismiss();
			}
		});

		CheckBox onOffMusic = (CheckBox) dialog.findViewById(R.id.on_off_sound_bg);
		// Read from preferences with a default of true. It is set before the listener is attached,
		// so setChecked does not trigger a flip.
		onSoundBG = pref.getBoolean(Const.BG_ON, true);
		onOffMusic.setChecked(onSoundBG);
		onOffMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Flips the pending flag on every change event. The flag is persisted only when OK
				// is pressed.
				onSoundBG = !onSoundBG;
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning false leaves key handling to the dialog, so Back still dismisses it.
				return false;
			}
		});

		return dialog;
	}
}
