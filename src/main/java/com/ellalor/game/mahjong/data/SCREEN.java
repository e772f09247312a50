/*
 * Reads the display once into static fields that layouts and text sizes across the game depend on.
 * initialize must run before any of them are read, and Main calls it in onCreate.
 */
package com.ellalor.game.mahjong.data;

import android.app.Activity;
import android.view.Display;

public class SCREEN {

    public static int WIDTH;
    public static int HEIGHT;
    public static int BANNER;
    public static boolean isTablet;

    public static float FONT_S;
    public static float FONT_M;
    public static float FONT_L;

    private SCREEN(Activity activity) {

	Display display = activity.getWindowManager().getDefaultDisplay();
	// The banner height is the same on phones and tablets
	BANNER = 75;
	WIDTH = display.getWidth();
	// Usable height excludes the 75 px banner. For example, a 1280 px display gives 1205.
	HEIGHT = display.getHeight() - BANNER;

	// Widths above 480 count as a tablet. For example, width 720 gives fonts of 40, 60 and 80.
	if(WIDTH>480){
	    FONT_S = 40;
	    FONT_M = 60;
	    FONT_L = 80;
	    isTablet = true;

	} else {
	    FONT_S = 16;
	    FONT_M = 24;
	    FONT_L = 32;
	    isTablet = false;
	}
    }

    public static void initialize(Activity activity) {
	new SCREEN(activity);
    }

}
