/*
 * Holds a cell's drawn state. offsetY is the distance the gem is still drawn above its bounds, and
 * update lowers it each frame by elapsed time.
 */
package i1;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;

/**
 * What a cell shows: its gem type, its bounds on the stage and how far above them it is drawn.
 */
public class Tile {
	private static final float FALL_SPEED = 1200; // units per second

	private GemType type;
	private final Rectangle bounds;
	private float offsetY;

	Tile(GemType type, Rectangle bounds) {
		this.type = type;
		this.bounds = bounds;
	}

	/**
	 * Brings the tile down toward its cell.
	 */
	public void update() {
		// At 60 frames a second, each frame takes off 1200 / 60 = 20 units, so an 80-unit cell
		// fall takes four frames. The clamp keeps the offset at exactly 0, which isSettling checks
		// for.
		offsetY = Math.max(0, offsetY - FALL_SPEED * Gdx.graphics.getDeltaTime());
	}

	public GemType getType() {
		return type;
	}

	public void setType(GemType type) {
		this.type = type;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}
}
