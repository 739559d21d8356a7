package game.player;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jjx.game.commn.Layer;
import jjx.game.commn.Sprite;
import jjx.game2d.Camera;

/**
 * The course, read from the asset stage.txt and laid again after its end as the camera goes on. Each
 * line is a platform, "P x top", or an item, "type x y".
 */
public final class Stage {
	/** Both in x order. */
	public final List<Item> items = new ArrayList<Item>();
	public final List<Bounds> platforms = new ArrayList<Bounds>();

	private final Layer layer;
	private final List<String[]> course = new ArrayList<String[]>();
	private final Sprite warn;
	/** The player the camera follows. */
	private Sprite player;
	private float end;
	private int shakeTicks, warnTicks;

	public Stage(Layer layer) {
		this.layer = layer;
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(layer.getContext().getAssets().open("stage.txt"), "UTF-8"));
			for (String line; (line = reader.readLine()) != null;)
				if (!line.trim().isEmpty())
					course.add(line.trim().split("\\s+"));
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException("stage.txt", e);
		}
		warn = new Sprite("warn", layer);
		warn.setScreenPosition(400, 120);
		warn.setVisible(false);
		layer.setActive(warn, true);
		lay();
	}

	/** Lays the course once more after what is laid. */
	private void lay() {
		float start = end;
		for (String[] part : course) {
			float x = start + Float.parseFloat(part[1]), y = Float.parseFloat(part[2]);
			if (part[0].equals("P")) {
				Bounds platform = new Bounds(x, y, layer);
				platforms.add(platform);
				layer.setActive(platform, true);
				end = Math.max(end, platform.groundRect.right);
			} else {
				Item item = new Item(Integer.parseInt(part[0]), x, y, layer);
				items.add(item);
				layer.setActive(item, true);
			}
		}
	}

	/** The camera follows the player; what it has passed goes, and the course goes on before its end. */
	public void update(Sprite player) {
		this.player = player;
		Camera camera = Camera.getInstance();
		camera.setOffset(player.getX() - 160, shakeTicks > 0 ? (shakeTicks-- % 2 == 0 ? 6 : -6) : 0);
		while (!items.isEmpty() && items.get(0).rect.right < camera.getOffsetX())
			layer.setActive(items.remove(0), false);
		while (!platforms.isEmpty() && platforms.get(0).groundRect.right < camera.getOffsetX())
			layer.setActive(platforms.remove(0), false);
		if (camera.getOffsetX() + 800 >= end)
			lay();
		if (warnTicks > 0 && --warnTicks == 0)
			warn.setVisible(false);
	}

	/** An effect in the world for 10 updates, at the player until the caller places it. */
	public Marker createEffect(int kind) {
		Marker marker = new Marker("effect_" + kind, 10, layer);
		if (player != null) {
			marker.setX(player.getX());
			marker.setY(player.getY());
		}
		layer.setActive(marker, true);
		return marker;
	}

	/** The camera's y jitters for 10 updates. */
	public void shake() {
		shakeTicks = 10;
	}

	/** The HUD warning shows for 25 updates. */
	public void warn() {
		warn.setVisible(true);
		warnTicks = 25;
	}
}
