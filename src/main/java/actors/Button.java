/*
 * Draws a pressable image button as a group that holds both images and one click listener. Each
 * frame, draw picks which image is visible from the listener's pressed state before the children
 * are drawn.
 */
package actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A menu button: it shows its up image, and its down image while it is pressed.
 */
public class Button extends Group {
	private final Image up;
	private final Image down;
	private final ClickListener clickListener = new ClickListener();

	public Button(Image up, Image down) {
		this.up = up;
		this.down = down;

		// the button takes its image's size, so the touches on it reach its listeners
		setSize(up.getWidth(), up.getHeight());
		addActor(up);
		addActor(down);
		addListener(clickListener);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The visibility is set again on every draw, so it follows the listener without extra
		// events. isVisualPressed also stays true for a moment after a quick tap, so the down
		// image is still seen.
		down.setVisible(clickListener.isVisualPressed());
		up.setVisible(!down.isVisible());
		super.draw(batch, parentAlpha);
	}
}
