/*
 * Keeps sound effects and background music in static state shared across screens. initSounds must
 * run first: it stores the context and creates the sample pool, index map and audio manager that
 * most other methods read. loadSounds fills indexes 1 to 3 with effects and creates the music
 * player. The initBGInGame, playBGInGame, pauseBGInGame and stopBGInGame methods then drive that
 * player, and it only starts while the saved BG_ON preference is true. cleanup releases the pool
 * and player, so initSounds and loadSounds must run again before reuse.
 */
package com.ellalor.game.mahjong.data;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ellalor.game.mahjong.R;

import java.util.HashMap;

/**
 * Sounds manager to add and control sounds.
 */
public class SoundManager {
	/**
	 * Caps background music at half of the stream ratio. For example, a ratio of 0.8 plays at 0.4.
	 */
	public static final float BGM_MAX_VOL = 0.5f;
	/**
	 * Single Instance.
	 */
	private static SoundManager _instance;
	/**
	 * Pool of Sound.
	 */
	private static SoundPool mSoundPool;
	/**
	 * Sound Pool Map.
	 */
	private static HashMap<Integer, Integer> mSoundPoolMap;
	/**
	 * Android Audio Manager.
	 */
	private static AudioManager mAudioManager;
	/**
	 * Context.
	 */
	private static Context mContext;

	/**
	 * Sound BackGround In Game.
	 */
	private static MediaPlayer mBGInGame = new MediaPlayer();

	/**
	 * Click sound
	 */
	public static final int CLICK = 1;

	/**
	 * Wrong answer sound
	 */
	public static final int WRONG = 2;

	/**
	 * Right answer sound
	 */
	public static final int RIGHT = 3;

	private static final String TAG = "SoundManagerd";

	/**
	 * Pending switch shared by volumeSetting's checkbox, OK and Cancel listeners. It is separate
	 * from Main's field of the same name.
	 */
	private static boolean onSoundBG = true;
	private static final String DB_SOUND = "db_sound";
	private static final String OFF_SOUND_BG = "off_sound_bg";

	/**
	 * Singleton.
	 */
	private SoundManager() {
	}

	/**
	 * Get Instance.
	 * 
	 * @return reference
	 */
	public static synchronized SoundManager getInstance() {
		// Synchronized so that concurrent first calls still create a single instance. All state is
		// static, so the instance carries none of it.
		if (_instance == null)
			_instance = new SoundManager();
		return _instance;
	}

	/**
	 * Init.
	 * 
	 * @param theContext
	 */
	public static void initSounds(Context theContext) {
		mContext = theContext;
		// Up to four effects can play at once on the music stream. Creating a new map drops any
		// earlier indexes.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Add a new Sound to the SoundPool.
	 * 
	 * @param Index
	 *            - The Sound Index for Retrieval Later
	 * @param SoundID
	 *            - The Android ID for the Sound asset.
	 */
	public static void addSound(int Index, int SoundID) {
		// Maps the caller's index to the pool's sample id. SoundPool loads asynchronously, so
		// playing right away may be silent.
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
	}

	/**
	 * Loads the various sound assets Currently hardcoded but could easily be
	 * changed to be flexible.
	 */
	public static void loadSounds() {
		SharedPreferences pref = mContext.getSharedPreferences(DB_SOUND, 0);
		boolean off_sound_bg = pref.getBoolean(OFF_SOUND_BG, false);
		int index = 0;
		int[] raw_se_id_tbl = { R.raw.click, R.raw.wrong, 
				R.raw.right, };

		for (int id : raw_se_id_tbl) {
			// Pre-increment gives the first id index 1, which matches CLICK=1, WRONG=2 and
			// RIGHT=3. The table order must follow these constants.
			mSoundPoolMap.put(++index, mSoundPool.load(mContext, id, 1));
		}

		if (mBGInGame != null) {
			// Releases the previous player before replacing it, so repeated loads do not hold
			// extra players.
			mBGInGame.release();
		}
		// MediaPlayer.create returns a prepared player, or null on failure. This is why the music
		// methods check for null.
		mBGInGame = MediaPlayer.create(mContext.getApplicationContext(),
				R.raw.bgm);
	}

	/**
	 * Plays a Sound.
	 * 
	 * @param index
	 *            - The Index of the Sound to be played
	 * @param speed
	 *            - The playback rate.
	 */

	public static void playSound(int index, float speed) {
		Log.d(TAG, "playSound start");
		float streamVolumeCurrent = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Effects follow the stream volume: 9 of 15 gives 0.6 on both channels.
		float volume = streamVolumeCurrent / streamVolumeMax;

		// Priority 1, no loop, playback rate speed. An index missing from the map makes get return
		// null, and unboxing it throws NullPointerException.
		mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, speed);
		Log.d(TAG, "playSound end");
	}

	/**
	 * Stop a Sound
	 * 
	 * @param index
	 *            - index of the sound to be stopped.
	 */
	public static void stopSound(int index) {
		mSoundPool.stop(mSoundPoolMap.get(index));
	}

	/**
	 * Deallocates the resources and Instance of SoundManager.
	 */
	public static void cleanup() {
		// Nulling the pool and instance means getInstance builds a fresh object and initSounds
		// must recreate the pool.
		mSoundPool.release();
		mSoundPool = null;
		mSoundPoolMap.clear();
		mAudioManager.unloadSoundEffects();
		if (mBGInGame != null) {
			mBGInGame.release();
			mBGInGame = null;
		}
		_instance = null;
	}

	/**
	 * Init sounds bg in game.
	 */
	public static void initBGInGame() {
		Log.d(TAG, "initBGInGame start");
		
		SharedPreferences pref = mContext.getSharedPreferences(
				Const.SETTING_SOUND, 0);
		// This local value shadows the static field and always comes from preferences.
		boolean onSoundBG = pref.getBoolean(Const.BG_ON, true);

		// Only configures the player, setting looping and volume to ratio times BGM_MAX_VOL.
		// playBGInGame does the starting.
		if (mBGInGame != null && !mBGInGame.isPlaying()) {
			if (onSoundBG) {
				float streamVolumeCurrent = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				float streamVolumeMax = mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

				float volume = streamVolumeCurrent / streamVolumeMax;

				mBGInGame.setLooping(true);
				mBGInGame.setVolume(volume * BGM_MAX_VOL, volume * BGM_MAX_VOL);
			}
		}

		Log.d(TAG, "initBGInGame end");
	}

	/**
	 * PLay sound bg in game.
	 */
	public static void playBGInGame() {
		Log.d(TAG, "playBGInGame start");
		
		SharedPreferences pref = mContext.getSharedPreferences(
				Const.SETTING_SOUND, 0);
		boolean onSoundBG = pref.getBoolean(Const.BG_ON, true);
		
		// After pause, start resumes from the paused position.
		if (mBGInGame != null && !mBGInGame.isPlaying() && onSoundBG) {
			mBGInGame.start();
		}

		Log.d(TAG, "playBGInGame end");
	}

	/**
	 * Pause sound bg in game.
	 */
	public static void pauseBGInGame() {

		if (mBGInGame != null && mBGInGame.isPlaying()) {
			mBGInGame.pause();
		}
	}

	/**
	 * Stop sound bg in game.
	 */
	public static void stopBGInGame() {
		if (mBGInGame != null) {
			// After stop, a MediaPlayer must be prepared again before start can play it.
			mBGInGame.stop();
		}
	}

	/**
	 * Seek bar value waiting for OK.
	 */
	private static int volumeTemp;

	public static Dialog volumeSetting(Context context) {
		Log.d(TAG, "createDialog()");
		// Uses mContext rather than the argument, so initSounds must have run. The argument is
		// used only to build the Dialog.
		final SharedPreferences pref = mContext.getSharedPreferences(
				Const.SETTING_SOUND, 0);

		final SharedPreferences.Editor editor = pref.edit();

		final AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		final int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		final int volVal = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.seekbar);

		Button ok = (Button) dialog.findViewById(R.id.btn_dialog_seekbar_ok);
		Button cancel = (Button) dialog
				.findViewById(R.id.btn_dialog_seekbar_cancel);

		final TextView tv = (TextView) dialog
				.findViewById(R.id.brightness_level);
		SeekBar volControl = (SeekBar) dialog.findViewById(R.id.seek);
		volControl.setProgress(volVal);
		// Starts at the current volume, so OK without a drag keeps it.
		volumeTemp = volControl.getProgress();
		volControl.setMax(maxVolume);
		volControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				volumeTemp = progress;
				// Truncated percent: progress 7 of max 15 shows 46%.
				tv.setText(progress * 100 / maxVolume + "%");
			}
		});

		tv.setText(volControl.getProgress() * 100 / maxVolume + "%");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The value is persisted first so that playBGInGame, which rereads it, sees the
				// new value. The music is then paused if the switch is off.
				editor.putBoolean(Const.BG_ON, onSoundBG);
				editor.commit();
				playBGInGame();
				if (!onSoundBG) {
					pauseBGInGame();
				}
				// Flag 0 sets the volume without showing the system volume panel.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						volumeTemp, 0);
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the saved value, discarding any checkbox flips since the dialog opened.
				onSoundBG = pref.getBoolean(Const.BG_ON, true);
				dialog.dismiss();
			}
		});

		CheckBox onOffMusic = (CheckBox) dialog
				.findViewById(R.id.on_off_sound_bg);
		// Set before the listener is attached, so setChecked does not count as a flip.
		onSoundBG = pref.getBoolean(Const.BG_ON, true);
		onOffMusic.setChecked(onSoundBG);
		onOffMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.d(TAG, "onCheckedChanged start");
				// Flips on every change event rather than copying isChecked.
				onSoundBG = !onSoundBG;
				Log.d(TAG, "onCheckedChanged end");
			}
		});

		return dialog;
	}
}
