/*
 * Starts the desktop build by handing a new Game and a window configuration to the LWJGL3 backend.
 */
package app;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import h1.Game;

/**
 * Opens the game in a desktop window with the stage's 9:16 portrait shape.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Gems");
		config.setWindowedMode(450, 800);
		// The constructor runs the application loop and returns only once the window closes.
		new Lwjgl3Application(new Game(), config);
	}
}
