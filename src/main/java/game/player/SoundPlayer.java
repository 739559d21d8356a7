/*
 * Loads each listed raw sound into one SoundPool, which plays at most 4 streams at once, when the
 * instance is first asked for. It uses the Director's activity as the context, so that activity
 * must be set first. Sounds are then played by their R.raw id.
 */
package game.player;

import android.content.Context;
import android.media.SoundPool;

import com.ttykj.lbl.pk.R;

import java.util.HashMap;
import java.util.Map;

import jjx.game2d.Director;

/**
 * The game's sounds: each constant is the R.raw id of its sound.
 */
public final class SoundPlayer {
	public static final int fly = R.raw.fly, shield = R.raw.shield, grow = R.raw.grow, pickup = R.raw.pickup,
			sprintEnd = R.raw.sprint_end, bump = R.raw.bump, diamond = R.raw.diamond, whiteStar = R.raw.white_star,
			goldStar = R.raw.gold_star, bonus = R.raw.bonus, jewel = R.raw.jewel, sprint = R.raw.sprint,
			jump = R.raw.jump, highJump = R.raw.high_jump, land = R.raw.land, key = R.raw.key;

	private static SoundPlayer instance;

	public final SoundPool pool = new SoundPool.Builder().setMaxStreams(4).build();
	/** Sound pool ids by R.raw id. */
	private final Map<Integer, Integer> sounds = new HashMap<Integer, Integer>();

	/**
	 * The map keeps the id that pool.load returns for each raw id, and play looks that id up.
	 */
	private SoundPlayer(Context context) {
		for (int sound : new int[] { fly, shield, grow, pickup, sprintEnd, bump, diamond, whiteStar, goldStar, bonus,
				jewel, sprint, jump, highJump, land, key })
			sounds.put(sound, pool.load(context, sound, 1));
	}

	/**
	 * Synchronized so that two threads asking at once build only one pool.
	 */
	public static synchronized SoundPlayer getInstance() {
		if (instance == null)
			instance = new SoundPlayer(Director.getInstance().getActivity());
		return instance;
	}

	/**
	 * A raw id missing from the constructor's array maps to null, and unboxing it throws.
	 * Otherwise the sound plays at full volume on both sides, priority 1, with no loop and at
	 * normal rate.
	 */
	public void play(int sound) {
		pool.play(sounds.get(sound), 1f, 1f, 1, 0, 1f);
	}
}
