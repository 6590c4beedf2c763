/*
 * Handles only key input during a match, leaving touches to polling. Back or Escape replaces the
 * screen with a fresh menu.
 */
package i1;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;

import h1.Game;

/**
 * The input processor of a match. Touches on the board are polled by the screen; this only sends
 * the player home when Back or Escape is pressed.
 */
public class InputHandler extends InputAdapter {
	private final Game game;

	public InputHandler(Game game) {
		this.game = game;
	}

	@Override
	public boolean keyDown(int keycode) {
		if(keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
			game.goHome();
			// Returning true marks the key as handled; other keys return false and pass on.
			return true;
		}
		return false;
	}
}
