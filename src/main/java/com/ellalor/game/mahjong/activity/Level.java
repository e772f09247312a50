/*
 * Shows a menu of eight level buttons and a back image, scaled from the screen width and banner
 * height. Each level button opens GamePractice with its level number as the "LEVEL" extra, and the
 * back image closes the menu.
 */
package com.ellalor.game.mahjong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalor.game.mahjong.R;
import com.ellalor.game.mahjong.data.SCREEN;

import java.util.Locale;

public class Level extends Activity implements View.OnClickListener {

	/**
	 * Eight button ids; the switch in onClick maps each one to its level number 1 to 8.
	 */
	private static final int[] ID_BUTTON = { R.id.btnLevel1, R.id.btnLevel2,
			R.id.btnLevel3, R.id.btnLevel4, R.id.btnLevel5, R.id.btnLevel6,
			R.id.btnLevel7, R.id.btnLevel8 };

	private TextView caption;
	private ImageView backkey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.level);

		initButtons();

		initPadding();

		initHeader();
		initFooter();

	}

	@Override
	public void onClick(View v) {

		// The intent is built before the switch, so any id that falls to the default case still
		// starts GamePractice with no "LEVEL" extra.
		Intent intent = new Intent(this, GamePractice.class);

		switch (v.getId()) {

		case R.id.btnLevel1:

			intent.putExtra("LEVEL", 1);

			break;

		case R.id.btnLevel2:

			intent.putExtra("LEVEL", 2);
			break;

		case R.id.btnLevel3:

			intent.putExtra("LEVEL", 3);
			break;

		case R.id.btnLevel4:

			intent.putExtra("LEVEL", 4);
			break;

		case R.id.btnLevel5:

			intent.putExtra("LEVEL", 5);

			break;

		case R.id.btnLevel6:

			intent.putExtra("LEVEL", 6);
			break;

		case R.id.btnLevel7:

			intent.putExtra("LEVEL", 7);
			break;

		case R.id.btnLevel8:

			intent.putExtra("LEVEL", 8);
			break;

		case R.id.backkey:
			finish();
			// Returns here so the back image closes the menu without starting a game.
			return;

		default:
			break;
		}

		startActivity(intent);

	}

	private void initButtons() {

		// With a width of 720, each button is 288 by 144 pixels with a 14-pixel margin, and one
		// LayoutParams object is shared by all eight.
		int btnWidth = SCREEN.WIDTH * 40 / 100;
		int btnHeight = SCREEN.WIDTH * 20 / 100;

		int btnMargin = SCREEN.WIDTH * 2 / 100;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				btnWidth, btnHeight);
		params.setMargins(btnMargin, btnMargin, btnMargin, btnMargin);

		Button[] button = new Button[ID_BUTTON.length];

		for (int i = 0; i < ID_BUTTON.length; i++) {

			button[i] = (Button) findViewById(ID_BUTTON[i]);

			button[i].setTextSize(SCREEN.FONT_M);
			button[i].setLayoutParams(params);
			button[i].setOnClickListener(this);
		}
	}

	private void initPadding() {

		int padding = SCREEN.WIDTH * 2 / 100;

		LinearLayout body = (LinearLayout) findViewById(R.id.body);

		// The top padding is three times the side padding, 42 against 14 pixels on a 720-wide
		// screen.
		body.setPadding(padding, padding * 3, padding, padding);
	}

	private void initHeader() {

		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		ViewGroup.LayoutParams params = header.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = SCREEN.BANNER;

		caption = (TextView) findViewById(R.id.caption);
		caption.setTextSize(SCREEN.FONT_M);
	}

	private void initFooter() {

		LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
		ViewGroup.LayoutParams params = footer.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = SCREEN.BANNER;

		backkey = (ImageView) findViewById(R.id.backkey);

		ViewGroup.LayoutParams imgParams = backkey.getLayoutParams();
		// Gives the back image a 4:3 width-to-height ratio at banner height.
		imgParams.width = SCREEN.BANNER * 4 / 3;
		imgParams.height = SCREEN.BANNER;

		backkey.setOnClickListener(this);
		
		String country = Locale.getDefault().getCountry();

		// Compares only the device locale's country code, so any region other than Japan gets the
		// other back image.
		if (country.equalsIgnoreCase(Locale.JAPAN.getCountry())) {

			backkey.setBackgroundResource(R.drawable.back);
		} else {

			backkey.setBackgroundResource(R.drawable.back_en);
		}
	}
}
