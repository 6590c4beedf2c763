/*
 * Switches between the menu and match screens; each switch builds a new screen through libGDX's
 * setScreen.
 */
package h1;

import app.menu.GameScreen;
import app.menu.MenuScreen;

/**
 * The game itself: it opens on the menu and moves between the screens.
 */
public class Game extends com.badlogic.gdx.Game {

	@Override
	public void create() {
		setScreen(new MenuScreen(this));
	}

	/**
	 * Starts a new timed match, the only kind that ends on the game-over screen.
	 */
	public void replay() {
		// A fresh GameScreen on every call, so a replay never reuses the last match's board, score
		// or timer.
		setScreen(new GameScreen(this, false));
	}

	public void goHome() {
		setScreen(new MenuScreen(this));
	}
}
