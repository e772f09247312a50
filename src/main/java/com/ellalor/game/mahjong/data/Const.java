/*
 * Shared constants: score rules, query fragments and paths for the ranking server, and the
 * preferences file and key names used by Main and SoundManager.
 */
package com.ellalor.game.mahjong.data;

import android.graphics.Color;

public class Const {

    /**
     * Aliases of the android.graphics.Color values.
     */
    public static final int COLOR_RED = Color.RED;
    public static final int COLOR_BLACK = Color.BLACK;

    public static final long INTERVAL = 1000;
    public static final long ALLOTTED = 1000000;
    
    public static final int TARGET_SCORE = 20;
    public static final int PENALTY = 9;
    
    // for ranking
    public static final String HIGH_SCORE_NAME = "_key_2";
    public static final String PUBLIC_KEY_NAME = "_key_1";
    /**
     * Fragments ending in "=" are parameter prefixes, and the value is appended right after them.
     * AND joins consecutive parameters.
     */
    public static final String START = "_start=";
    public static final String ALL_PLAYER = "_all_player=";
    public static final String LAST_VISIT = "_last_visit=true";
    public static final String NUMBER = "_number=";
    public static final String HIGH_SCORE = "_hight_score";
    public static final String TRUE = "true";
    public static final String DEVICE = "_device";
    public static final String USER_NAME ="_user_name";
    public static final String DEVICE_ANDROID = "android";
    
    public static final String RECEIVE_SCORE = "/receive_score";
    /**
     * Paths ending in "?" expect the joined parameters to follow directly.
     */
    public static final String TOP_HIGH_SCORE = "/top_high_score?";
    public static final String TOP_ONE_SCORE = "/top_one_score?";
    public static final String ROW_PLAYER = "/row_player";
    public static final String URL_SERVER = "http://score-server.example/game/mahjong";
    public static final String AND = "&";
    public static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";

    public static final String SERVER_DATE = "/day_server";
    /**
     * SETTING_SOUND names the preferences file and BG_ON the boolean key for the background music
     * switch. Main and SoundManager both read and write this pair, and an absent key reads as
     * true.
     */
    public static final String SETTING_SOUND = "setting_sound";
    public static final String BG_ON = "bg_on";
    
    public static final String SHOW_DIALOG              = "show_dialog";
    public static final String LVL_CHECK_SUCCESS        = "lvl_check_success";
    public static final String ADLANTIS_ID              = "YOUR_ADLANTIS_ID";
    public static final String PLAY_TIMES_LIMIT_FILE_NAME              = "play_times_limit.txt";
    /**
     * Integer limit stored next to the file name used for play counting.
     */
    public static final int    PLAY_TIMES_LIMIT               = 10;
    public static final String TURN_ON_NETWORK_FOR_LVL_CHECKING = "This is the first times you run game. Please turn on network for checking licence!";
}
