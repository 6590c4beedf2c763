/*
 * A plain texture image for the menu; all its movement comes from actions added elsewhere.
 */
package actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * An item that falls on the menu. Being an Image, it draws its texture moved, rotated and scaled
 * by its actions.
 */
public class Item extends Image {

	public Item(Texture texture) {
		super(texture);
	}
}
