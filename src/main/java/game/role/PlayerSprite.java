/*
 * Drives the player character: each update ages the timed shield and grow effects, tests the first
 * scene items for contact, applies item effects through onItemHit, then runs a movement step
 * chosen by an integer state and syncs the screen position with the camera. Flags such as
 * sprinting, shielded, scaling, hovering and blocked are shared between the collision code and the
 * state steps. setState sets the collision size, launch speed and effect marker when a state is
 * entered. When a sprint ends and the game is not activated, an ActivateTask is scheduled.
 */
package game.role;

import android.graphics.Rect;

import game.Preferences;
import game.player.Bounds;
import game.player.Item;
import game.player.Marker;
import game.player.SoundPlayer;

import java.util.Timer;

import jjx.game.commn.MathUtil;
import jjx.game.commn.Sprite;

public final class PlayerSprite extends Sprite {
	/** 冲刺时长 */
	public static float sprintDuration = 6060;
	/** 无敌盾时长 */
	public static float shieldDuration = 6000;
	/** 变大保持时长 */
	public static float pulseDelay = 6000;

	/** 游戏界面 */
	public GameScreen game;
	/** 角色状态标志 */
	public boolean sprinting, shielded, scaling, shrinking, hovering, blocked,
			chasing, bobbingDown;
	/** 某状态开始时间 */
	public long shieldStart, scaleStart, sprintStart;
	/** 最近一次检测的地面碰撞区域 */
	public Rect hitBox;

	/**
	 * 构造函数。<br/>
	 * 
	 * @param setId
	 *            文件集ID
	 * @param canvas
	 *            游戏界面
	 */
	public PlayerSprite(String setId, GameScreen canvas) {
		// Starts in walking state 11 at y 408, moving 7 per update; hitBox exists before the first
		// update because touchesNearItems writes into it.
		super(setId, canvas);
		game = canvas;
		setState(11); // 普通行走状态
		setX(0);
		setY(408);
		hitBox = new Rect();
		setSpeedX(7.0f);
	}

	// 收取道具：显示特效并移除道具
	private void collectItem(Item item) {
		// The effect is centred on the item horizontally and set at its bottom edge, e.g. an item
		// at x 100 with width 40 gives x 120; if obtainMarker returns null the item is still
		// removed.
		final Marker maker = GameScreen.obtainMarker(game.collectEffect);
		if (maker != null) {
			maker.setX(item.getX() + item.getSize().width / 2.0f);
			maker.setY(item.getY() + item.getSize().height);
		}
		// Removing shifts later entries down, so update steps its index back after calling this.
		game.scene.items.remove(item);
		item.getLayer().setActive(item, false);
		SoundPlayer.getInstance().play(SoundPlayer.pickup);
	}

	// 道具碰撞事件处理，道具被收取时返回 true
	private boolean onItemHit(Item item) {
		// Types 0–3 and 10 only play a sound here, and update removes them afterwards; update
		// ignores the returned value.
		switch (item.type) {
		case 0:
			SoundPlayer.getInstance().play(SoundPlayer.diamond);
			break;
		case 1:
			SoundPlayer.getInstance().play(SoundPlayer.whiteStar);
			break;
		case 2:
			SoundPlayer.getInstance().play(SoundPlayer.goldStar);
			break;
		case 3:
			SoundPlayer.getInstance().play(SoundPlayer.bonus);
			break;

		case 4:
			// Flight starts only when neither sprinting nor already flying, so a repeated pickup
			// changes nothing.
			if (!sprinting && !hovering) {
				hovering = true;
				game.wingSprite.setVisible(true);
				SoundPlayer.getInstance().play(SoundPlayer.fly); // 开始飞行
			}
			break;
		case 5:
			shielded = true;
			// Each shield pickup restarts the timer, so protection lasts shieldDuration from the
			// latest pickup.
			shieldStart = System.currentTimeMillis();
			SoundPlayer.getInstance().play(SoundPlayer.shield); // 开始防护
			break;
		case 6:
			// Growing cancels flight; update then scales the sprite toward 1.5.
			if (!scaling) {
				scaleStart = System.currentTimeMillis();
				scaling = true;
				hovering = false;
				game.wingSprite.setVisible(false);
				SoundPlayer.getInstance().play(SoundPlayer.grow); // 开始变大
			}
			break;
		case 7:
		case 9:
			if (!scaling && !sprinting) {
				// Counts as a stomp when the player's y is below the item's y plus a third of its
				// height, e.g. an item at y 300 with height 90 gives 330; the player then bounces.
				if (getY() < item.getY() + item.getSize().height / 3.0f) {
					setState(71); // 从上方踩中，弹起
					game.scene.items.remove(item);
					item.getLayer().setActive(item, false);
					SoundPlayer.getInstance().play(SoundPlayer.pickup);
					Marker maker = GameScreen.obtainMarker(game.collectEffect);
					if (maker != null) {
						maker.setX(item.getX() + item.getSize().width / 2.0f);
						maker.setY(item.getY() + item.getSize().height);
					}
					return true;
				} else {
					// A side hit costs flight and removes the item; without flight only the bump
					// sound plays and the item stays.
					if (hovering) {
						// 飞行中撞上则失去飞行
						hovering = false;
						game.wingSprite.setVisible(false);
						game.scene.items.remove(item);
						item.getLayer().setActive(item, false);
						SoundPlayer.getInstance().play(SoundPlayer.pickup);
						Marker maker = GameScreen.obtainMarker(game.collectEffect);
						if (maker != null) {
							maker.setX(item.getX() + item.getSize().width / 2.0f);
							maker.setY(item.getY() + item.getSize().height);
						}
						return true;
					} else {
						SoundPlayer.getInstance().play(SoundPlayer.bump);
					}
				}
			} else {
				// While grown or sprinting, types 7 and 9 are destroyed outright.
				game.scene.items.remove(item);
				item.getLayer().setActive(item, false);
				SoundPlayer.getInstance().play(SoundPlayer.pickup);
				Marker maker = GameScreen.obtainMarker(game.collectEffect);
				if (maker != null) {
					maker.setX(item.getX() + item.getSize().width / 2.0f);
					maker.setY(item.getY() + item.getSize().height);
				}
				return true;
			}
			break;
		case 8:
			// Sprint cancels flight and starts a shield dated 2000 ms ahead, so with
			// shieldDuration 6000 the shield holds until about 8000 ms after the start, past the
			// 6060 ms sprint.
			if (!sprinting) {
				hovering = false;
				game.wingSprite.setVisible(false);
				sprintStart = System
						.currentTimeMillis();
				sprinting = true;
				shielded = true;
				shieldStart = sprintStart + 2000;
				setState(12); // 开始冲刺状态
				SoundPlayer.getInstance().play(SoundPlayer.sprint);
			}
			break;
		case 10:
			SoundPlayer.getInstance().play(SoundPlayer.jewel);
			break;
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16: {
			// 变大或冲刺时直接撞碎障碍物
			if (scaling || sprinting) {
				// Obstacle types 11–16 break while grown or sprinting; otherwise blocked halts
				// horizontal movement in most states.
				collectItem(item);
				return true;
			}
			if (!sprinting)
				blocked = true; // 被障碍物挡住
		}
			break;
		case 17: {
			// Swaps the sprite's image set, raises the collision height to 160 and starts a
			// shield; the next setState into a listed state resets the height to 90.
			loadImages("role_pkmotuoc", game);
			setCollisionSize(63, 160);
			final Marker maker = GameScreen.obtainMarker(game.collectEffect);
			if (maker != null) {
				maker.setX(item.getX() + item.getSize().width / 2.0f);
				maker.setY(item.getY() + item.getSize().height);
			}
			shielded = true;
			shieldStart = System.currentTimeMillis();
			SoundPlayer.getInstance().play(SoundPlayer.key);
		}
			break;
		}
		return false;
	}

	// 检测是否到达碰撞平面
	private boolean touchesNearItems() {
		boolean intersect = false;
		// Tests the ground rects of at most the first seven platforms; hitBox is set to each rect
		// tested, so after a true result it holds the touched ground, whose top the falling states
		// use as the landing y.
		int size = game.scene.platforms.size() < 7 ? game.scene.platforms
				.size() : 7;
		for (int i = 0; i < size; i++) {
			Bounds bounds = (Bounds) game.scene.platforms.get(i);
			hitBox.set(bounds.groundRect);
			if (getRect()
					.intersect(bounds.groundRect)) {
				intersect = true;
				break;
			}
		}
		return intersect;
	}

	// 检测是否临近碰撞平面
	private boolean touchesFarItems() {
		boolean intersect = false;
		// Tests the front rects of at most the first five platforms; a hit stops forward motion in
		// states 11 and 82.
		int size = game.scene.platforms.size() < 5 ? game.scene.platforms
				.size() : 5;
		for (int i = 0; i < size; i++) {
			Bounds bounds = (Bounds) game.scene.platforms
					.get(i);
			if (getRect().intersect(
					bounds.frontRect)) {
				intersect = true;
				break;
			}
		}
		return intersect;
	}

	@Override
	public final void setState(int state) {
		// The superclass runs first; states 81 and 83 are not listed, so they keep the previous
		// collision size.
		super.setState(state);
		switch (state) {
		case 11:
			setCollisionSize(63, 90);
			break;
		case 71:
			setCollisionSize(63, 90);
			SoundPlayer.getInstance().play(SoundPlayer.jump);
			// With gravity 1 per update in state 71, a speed of −16 rises for 16 updates, covering
			// 16+15+…+1 = 136 pixels, before falling starts.
			setSpeedY(-16.0f);
			Marker maker = GameScreen.obtainMarker(game.jumpEffect);
			if (maker != null) {
				maker.setX(getX());
				maker.setY(getY());
			}
			break;
		case 72:
			setCollisionSize(63, 90);
			SoundPlayer.getInstance().play(SoundPlayer.highJump);
			// The high jump starts at −18, and state 72 clamps the top at y 150, or 220 while
			// grown.
			setSpeedY(-18.0f);
			maker = GameScreen.obtainMarker(game.highJumpEffect);
			if (maker != null) {
				maker.setX(getX());
				maker.setY(getY());
			}
			break;
		case 12:
			setCollisionSize(63, 90);
			// Entering 12 restarts sprintStart, which update compares with sprintDuration.
			sprintStart = System.currentTimeMillis();
			break;
		case 82:
			setCollisionSize(63, 90);
			maker = GameScreen.obtainMarker(game.chaseEffect);
			if (maker != null) {
				maker.setX(getX());
				maker.setY(getY());
			}
			break;
		}
	}

	@Override
	public final void update() {
		// 飞行时翅膀跟随角色
		if (hovering) {
			// The wing follows the player, drawn 10 pixels lower.
			game.wingSprite.setX(getX());
			game.wingSprite.setY(getY() + 10);
		}
		// 无敌状态控制
		if (shielded && System.currentTimeMillis() - shieldStart > shieldDuration)
			shielded = false;
		// 变大状态控制
		if (scaling) {
			// Growth adds 0.01 per update to reach 1.5 in 50 updates, holds until pulseDelay has
			// passed since pickup, then shrinks by 0.005 per update back to 1.0 in 100 updates and
			// clears scaling.
			if (!shrinking) {
				setScaleX(getScaleX() + 0.01f);
				setScaleY(getScaleY() + 0.01f);
				if (getScaleX() >= 1.5f) {
					setScaleX(1.5f);
					setScaleY(1.5f);
					if (System.currentTimeMillis()
							- scaleStart > pulseDelay)
						shrinking = true;
				}
			} else {
				setScaleX(getScaleX() - 0.005f);
				setScaleY(getScaleY() - 0.005f);
				if (getScaleX() <= 1.0f) {
					setScaleX(1.0f);
					setScaleY(1.0f);
					shrinking = false;
					scaling = false;
				}
			}
		}
		// 碰撞检测
		int state = -1;
		// Only the first 20 items are checked; an exception in the loop is printed and the rest of
		// the update still runs.
		try {
			int hitBoxSize = game.scene.items.size() < 20 ? game.scene.items
					.size() : 20;
			for (int i = 0; i < hitBoxSize; i++) {
				Item item = (Item) game.scene.items.get(i);
				// Obstacle types stay listed unless onItemHit removes them, and the loop stops at
				// the first one touched.
				if (item.type == 7
						|| item.type == 9
						|| item.type == 11
						|| item.type == 12
						|| item.type == 13
						|| item.type == 14
						|| item.type == 15
						|| item.type == 16) {
					if (getRect().intersect(
							item.rect)) {
						state = item.type;
						onItemHit(item);
						break;
					}
					// Any untouched obstacle checked before a touched one clears blocked, so it
					// stays set only while an obstacle is touched or none is in range.
					blocked = false;
					// While sprinting, types 7 and 9 lying 0–200 pixels ahead break early, and the
					// index and bound step back for the removed entry.
					if (sprinting
							&& (item.type == 7 || item.type == 9)) {
						float dx = item.getX() - getX();
						if (dx < 200 && dx > 0) {
							collectItem(item);
							hitBoxSize--;
							i--;
						}
					}
				} else {
					// 无敌时把附近道具吸向角色
					if (shielded) {
						// The shield pulls items from 50 behind to 200 ahead toward the player's
						// mid-height by the offset stepToward returns, and the rect is rebuilt so
						// the touch test below uses the new position.
						float dx = item.getX() - getX();
						if (dx < 200 && dx > -50) {
							float[] fs = MathUtil.stepToward(50f, getX(), getY() - getHeight() / 2,
									item.getX(), item.getY());
							item.setX(item.getX() + fs[0]);
							item.setY(item.getY() + fs[1]);
							item.rect.set(
									(int) item.getX(),
									(int) item.getY(),
									(int) (item.getX() + item
											.getSize().width),
									(int) (item.getY() + item.getSize()
											.height));
						}
					}
					if (getRect().intersect(
							item.rect)) {
						state = item.type;
						onItemHit(item);
						// Non-obstacle items are removed on every touch, with the index and bound
						// stepped back.
						game.scene.items.remove(item);
						hitBoxSize--;
						i--;
						item.getLayer().setActive(item, false);
						Marker maker = GameScreen.obtainMarker(game.hitEffect);
						if (maker != null) {
							maker.setX(getX());
							maker.setY(getY() - getHeight() / 2);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// state holds the type of the last item touched this update, so types 3–6 also play the
		// bonus sound.
		switch (state) {
		case 3:
		case 4:
		case 5:
		case 6:
			SoundPlayer.getInstance().play(SoundPlayer.bonus);
			break;
		default:
			break;
		}

		// Movement runs after collisions, so it sees this update's blocked flag.
		switch (currentState) {
		case 11: // 行走状态
		{
			setFrameDelay(0, 1);
			playAnimation(0, true);
			if (!blocked && !touchesFarItems())
				setX(getX() + getSpeedX());

			// Losing ground contact while walking starts a fall from rest.
			if (!touchesNearItems()) {
				setSpeedY(0.0f);
				setState(81);
			}
			if (chasing) {
				setState(82);
			}
		}
			break;
		case 12: // 冲刺状态
		{
			setFrameDelay(9, 2);
			playAnimation(9, true);
			setX(getX() + getSpeedX());
			// Sprint bobs 10 pixels per update between about y 200 and 400 and moves forward even
			// when blocked.
			if (!bobbingDown) {
				setY(getY() - 10);
				if (getY() < 200)
					bobbingDown = true;
			} else {
				setY(getY() + 10);
				if (getY() > 400)
					bobbingDown = false;
			}

			// At sprint end the speeds reset and a jump starts; if the game is not activated, an
			// ActivateTask fires after 1200 ms on a new Timer thread.
			if (System.currentTimeMillis() - sprintStart > sprintDuration) {
				SoundPlayer.getInstance().play(SoundPlayer.sprintEnd);
				setSpeedX(7.0f);
				setSpeedY(0.0f);
				sprinting = false;
				setState(71);
				Preferences.getInstance();
				if (!Preferences.isActivated()) {
					// 未激活时弹出激活支付
					new Timer().schedule(new ActivateTask(this), 1200);
				}
			}
		}
			break;
		case 71: // 跳跃上升状态
		{
			playAnimation(1, true);
			if (!blocked)
				setX(getX() + getSpeedX());
			setY(getY() + getSpeedY());
			setSpeedY(getSpeedY() + 1);
			if (getSpeedY() >= 0.0f)
				setState(81);
		}
			break;
		case 72: // 高跳上升状态
		{
			setFrameDelay(7, 1);
			playAnimation(7, true);
			if (!blocked)
				setX(getX() + getSpeedX());
			setY(getY() + getSpeedY());
			// Grown sprites stop rising at y 220 instead of 150.
			int minTop = scaling ? 220 : 150;
			if (getY() < minTop)
				setY(minTop);
			setSpeedY(getSpeedY() + 1);
			if (getSpeedY() >= 0.0f)
				setState(83);
		}
			break;
		case 81: // 跳跃下落状态
		{
			playAnimation(3, true);
			setSpeedY(getSpeedY() + 1.0f);
			if (!blocked)
				setX(getX() + getSpeedX());
			setY(getY() + getSpeedY());
			if (touchesNearItems()) {
				// Landing while scaled shakes the scene and plays the landing sound.
				if (getScaleX() != 1.0f) {
					game.scene.shake();
					SoundPlayer.getInstance().play(SoundPlayer.land);
				}
				setSpeedY(0.0f);
				setState(11);
				// Snaps y to one below the top of the touched ground held in hitBox.
				setY(hitBox.top + 1);
			}
		}
			break;
		case 83: // 高跳下落状态
		{
			playAnimation(3, true);
			setSpeedY(getSpeedY() + 1.0f);
			if (!blocked)
				setX(getX() + getSpeedX());
			setY(getY() + getSpeedY());
			if (touchesNearItems()) {
				if (getScaleX() != 1.0f) {
					game.scene.shake();
					SoundPlayer.getInstance().play(SoundPlayer.land);
				}
				// Same landing as state 81, with speed cleared after placement.
				setState(11);
				setY(hitBox.top + 1);
				setSpeedY(0.0f);
			}
		}
			break;
		case 82: { // 追赶状态
			playAnimation(6, true);
			if (!blocked && !touchesFarItems())
				setX(getX() + getSpeedX());
			if (!touchesNearItems()) {
				setState(81);
				setSpeedY(0.0f);
			}
			// When chasing ends, a box of the player's width stretched 50 pixels upward is tested
			// against obstacle types 11–16 among the first 15 items; walking resumes only if none
			// touches.
			if (!chasing) {
				// 头顶上方仍有障碍物时保持被挡住
				blocked = false;
				Rect rect = new Rect();
				int hitBoxSize = game.scene.items.size() < 15 ? game.scene.items
						.size() : 15;
				for (int i = 0; i < hitBoxSize; i++) {
					Item item = (Item) game.scene.items.get(i);
					if (item.type == 11
							|| item.type == 12
							|| item.type == 13
							|| item.type == 14
							|| item.type == 15
							|| item.type == 16) {
						rect.set(getRect().left, getRect().top - 50, getRect().right, getRect().bottom);
						if (rect.intersect(item.rect)) {
							blocked = true;
							break;
						}
					}
				}
				if (!blocked)
					setState(11);
			}
		}
			break;
		}
		// Screen position is world position minus the camera offset, e.g. x 1000 with offset 800
		// draws at 200.
		setScreenPosition(getX() - jjx.game2d.Camera.getInstance().getOffsetX(), getY() - jjx.game2d.Camera.getInstance().getOffsetY());
	}

}
