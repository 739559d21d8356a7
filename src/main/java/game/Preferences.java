/*
 * Reads the game's stock counts and timings from the private SharedPreferences file "game" of the
 * activity that Director holds, so Director.setActivity must have run before any getter is called.
 * The count getters are static and return 0 for a missing key. The three time getters are reached
 * through getInstance and return 6 seconds when no value is stored. Nothing here writes the file;
 * GameTest stores 2, 1 and 3 before each run.
 */
package game;

import android.content.Context;
import android.content.SharedPreferences;

import jjx.game2d.Director;

/**
 * The game's stored settings and stock.
 */
public final class Preferences {
	private static final Preferences instance = new Preferences();

	public static Preferences getInstance() {
		return instance;
	}

	/**
	 * The file is looked up again on every call, so each getter sees what the activity's file
	 * holds at that moment.
	 */
	public static SharedPreferences getPreferences() {
		return Director.getInstance().getActivity().getSharedPreferences("game", Context.MODE_PRIVATE);
	}

	public static boolean isActivated() {
		return getPreferences().getBoolean("isActivated", false);
	}

	private static int getNum(String key) {
		return getPreferences().getInt(key, 0);
	}

	public static int getNumBig() {
		return getNum("numBig");
	}

	public static int getNumSprint() {
		return getNum("numSprint");
	}

	public static int getNumSuckIn() {
		return getNum("numSuckIn");
	}

	public static int getNumShield() {
		return getNum("numShield");
	}

	public static int getNumOverSprint() {
		return getNum("numOverSprint");
	}

	public static int getNumContinue() {
		return getNum("numContine");
	}

	public static int getNumStartSprint() {
		return getNum("numStartSprint");
	}

	public static int getNumDiamond() {
		return getNum("numDiamond");
	}

	/** Seconds of a sprint. */
	public int getTimeSprint() {
		return getPreferences().getInt("timeSprint", 6);
	}

	/** Seconds of the shield that pulls items in. */
	public int getTimeSuckIn() {
		return getPreferences().getInt("timeSuckIn", 6);
	}

	/** Seconds the player stays grown. */
	public int getTimeBig() {
		return getPreferences().getInt("timeBig", 6);
	}
}
