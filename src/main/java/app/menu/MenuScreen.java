/*
 * Builds and runs the game's main menu on a 720 by 1280 stretched stage: two play buttons open a
 * GameScreen (one passing false, one true), and three toggle buttons flip stored sound, music and
 * vibrate flags. createUi, called once from the constructor, loads every texture and sound, seeds
 * missing preference keys and lays out all buttons. Each frame, render draws the background, acts
 * and draws the stage, overlays an "off" mark on every disabled toggle, then calls spawnItem,
 * which drops randomly coloured items from the top edge and removes them once their animation
 * ends. The preferences object is shared by the listeners and render, so a toggle shows up on the
 * next frame.
 */
package app.menu;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.Vector;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;

import actors.Button;
import actors.Item;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import h1.Game;

import i1.Timer;

import com.badlogic.gdx.audio.Sound;

import com.badlogic.gdx.utils.viewport.StretchViewport;

public class MenuScreen implements Screen {
	private final Game game;
	private final Stage stage;

	private OrthographicCamera camera;
	private SpriteBatch batch;

	private Texture background;

	// Buttons
	int playButtonX, playButtonY, secondButtonX, secondButtonY;
	int vibrateButtonX, vibrateButtonY;
	int soundButtonX, soundButtonY;
	int musicButtonX, musicButtonY;

	// Off buttons
	private Texture offButton; // A texture used to indicate a button is off
	int vibrateIconX, vibrateIconY;
	int soundIconX, soundIconY;
	int musicIconX, musicIconY;

	private Preferences preferences;

	private Timer spawnTimer;
	/**
	 * Items whose fall has completed, added by the action's final run step through addItem;
	 * spawnItem removes each of them from world.
	 */
	Vector<Item> pendingActors = new Vector<>();
	/**
	 * Parent group of all falling items; it is added to the stage on spawn so items draw with the
	 * menu buttons.
	 */
	Group world = new Group();
	private Texture[] itemTextures;
	private Sound playClickSound, secondPlayClickSound;


	public MenuScreen(Game game) {
		this.game = game;

		stage = new Stage(new StretchViewport(720, 1280));
		Gdx.input.setInputProcessor(stage);

		createUi();
	}


	/**
	 * Called once per frame from render; a null spawnTimer means a fresh 500 timer is created, and
	 * after each spawn the field is reset to null so the next frame starts a new countdown.
	 */
	private void spawnItem() {
		if(spawnTimer == null) {
			spawnTimer = new Timer(500);
		}

		long remaining = spawnTimer.getRemainingTime();
		if(remaining <= 0) {
			// x is picked within 40 to 620 on the 720 wide stage, and y is 1280, the top edge, so
			// the item starts at the top of the screen.
			int targetX = (int) MathUtils.random(40, stage.getWidth() - 100);
			int targetY = (int) stage.getHeight();
			int randomItemIndex = MathUtils.random(0, itemTextures.length - 1);
			Item actor = new Item(itemTextures[randomItemIndex]);
			actor.setPosition(targetX, targetY);


			//--- random falling --
			int targetRotation = MathUtils.random(-85, 85);
			int randomY = MathUtils.random(-40, 0);
			float randomScale = MathUtils.random(1, 1.21f);
			ParallelAction fall = Actions.parallel(Actions.moveBy(40, 40 + randomY, 0.3f, Interpolation.linear),
					Actions.rotateTo(targetRotation, 0.3f, Interpolation.linear),
					Actions.scaleTo(randomScale, randomScale, 0.3f, Interpolation.swingOut));

			// After the burst, the item moves to y = -80 at its original x over 1.5 s, ending
			// below the bottom edge.
			MoveToAction mApparition = new MoveToAction();
			mApparition.setPosition(targetX, -80);
			mApparition.setDuration(1.5f);

			// Sequence order matters: addItem runs only after both movement steps finish, so an
			// item is never removed mid-fall.
			actor.addAction(Actions.sequence(fall, mApparition, Actions.run(() -> addItem(actor))));

			world.addActor(actor);
			stage.addActor(world);

			// restart the spawn timer
				spawnTimer = null;
			}


		// remove the items whose animation has finished
		if(!pendingActors.isEmpty()) {
			// Every queued item is passed to removeActor on each frame.
			for(int i = 0; i < pendingActors.size(); i++) {
				Item actor = pendingActors.get(i);
				world.removeActor(actor);
			}
		}
	}




	private void createUi() {	// this method initializes the stage
		camera = (OrthographicCamera) stage.getCamera();
		batch =  new SpriteBatch();

		background = new Texture(Gdx.files.internal("background/splash.jpg"));

		preferences = Gdx.app.getPreferences("My Preferences");


		// initialize preferences with default values
		if(!preferences.contains("soundOn")) {
			preferences.putBoolean("soundOn", true);
			preferences.flush();
		} if(!preferences.contains("musicOn")) {
			preferences.putBoolean("musicOn", true);
			preferences.flush();
		} if(!preferences.contains("vibrateOn")) {
			preferences.putBoolean("vibrateOn", false);
			preferences.flush();
		} if(!preferences.contains("lastScore")) {
			preferences.putInteger("lastScore", 0);
			preferences.flush();
		} if(!preferences.contains("highScore")) {
			preferences.putInteger("highScore", 0);
			preferences.flush();
		}


		// initialize buttons
		Texture playButtonTexture = new Texture(Gdx.files.internal("button/play1.png"));
		Texture playButtonTextureClicked = new Texture(Gdx.files.internal("button/play1_down.png"));
		Image playButtonUp = new Image(new TextureRegionDrawable(playButtonTexture));
		Image playButtonDown = new Image(new TextureRegionDrawable(playButtonTextureClicked));
		// Centred horizontally on the 720 wide stage, e.g. a 200 px texture gives x = 260; y sits
		// 310 px above the texture's own height.
		playButtonX = (int) ((stage.getWidth() - playButtonTexture.getWidth()) / 2);
		playButtonY = playButtonTexture.getHeight() + 310;

		//listener for click!
		Button playButton = new Button(playButtonUp, playButtonDown);
		playButton.setPosition(playButtonX, playButtonY);
		playButton.addListener(new InputListener() {
			// The sound is also stored in the field playClickSound so disposeResources can release
			// it.
			final Sound clickSound = playClickSound = Gdx.audio.newSound(Gdx.files.internal("music/click.mp3"));
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) { // sound of clicking button. only plays when pressed
				// The click plays only if the soundOn flag is set; returning true is what makes
				// scene2d deliver the later touchUp to this listener.
				if(preferences.getBoolean("soundOn")) {
					clickSound.play();
				} return true;
			}

			@Override  // this creates the screen
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Leaving hides this screen, which releases both click sounds.
				game.setScreen(new GameScreen(game, false));
			}
		});
		stage.addActor(playButton);


		//second button with listener
		Texture secondPlayButtonTexture = new Texture(Gdx.files.internal("button/play2.png"));
		Texture secondPlayButtonTextureClicked = new Texture(Gdx.files.internal("button/play2_down.png"));
		Image secondPlayButtonUp = new Image(new TextureRegionDrawable(secondPlayButtonTexture));
		Image secondPlayButtonDown = new Image(new TextureRegionDrawable(secondPlayButtonTextureClicked));
		// Same centring as the play button but 130 px lower, so this button sits below it.
		secondButtonX = (int) ((stage.getWidth() - secondPlayButtonTexture.getWidth()) / 2);
		secondButtonY = secondPlayButtonTexture.getHeight() + 180;


		Button secondPlayButton = new Button(secondPlayButtonUp, secondPlayButtonDown);
		secondPlayButton.setPosition(secondButtonX, secondButtonY);

		secondPlayButton.addListener(new InputListener() {
			// Kept in secondPlayClickSound for release in disposeResources.
			final Sound clickSound = secondPlayClickSound = Gdx.audio.newSound(Gdx.files.internal("music/click.mp3"));
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(preferences.getBoolean("soundOn")) {
					clickSound.play();
				} return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Passes true where the first button passes false; everything else about the
				// switch is the same.
				game.setScreen(new GameScreen(game, true));
			}
		}); stage.addActor(secondPlayButton);


		//music button with listener
		Texture musicTexture = new Texture(Gdx.files.internal("button/music.png"));
		Texture musicTextureClicked = new Texture(Gdx.files.internal("button/music_down.png"));
		Image musicUp = new Image(new TextureRegionDrawable(musicTexture));
		Image musicDown = new Image(new TextureRegionDrawable(musicTextureClicked));
		Button musicButton = new Button(musicUp, musicDown);
		// With w the music texture width, x = 360 - w/2 - 2w (integer division on w/2); e.g. w =
		// 100 gives 110, then sound at 310 and vibrate at 510, each 2w apart.
		musicButtonX = (int) (stage.getWidth() / 2 - musicTexture.getWidth() / 2 - musicTexture.getWidth() * 2);
		musicButtonY = musicTexture.getHeight() + 20;
		musicButton.setPosition(musicButtonX, musicButtonY);

		musicButton.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Accepting the touch here is required for touchUp to fire, since the toggle
				// happens on release.
				return true;
			}


			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Flips musicOn and flushes at once so the change survives if the app stops;
				// render reads it each frame to show or hide the off mark.
				if (!preferences.getBoolean("musicOn")) {
					preferences.putBoolean("musicOn", true);
					preferences.flush();
				} else {
					if (preferences.getBoolean("musicOn")) {
						preferences.putBoolean("musicOn", false);
						preferences.flush();
					}
				}
			}

		}); stage.addActor(musicButton);

		//sound button with listner
		Texture soundTexture = new Texture(Gdx.files.internal("button/sound.png"));
		Texture soundTextureClicked = new Texture(Gdx.files.internal("button/sound_down.png"));
		Image soundUp = new Image(new TextureRegionDrawable(soundTexture));
		Image soundDown = new Image(new TextureRegionDrawable(soundTextureClicked));
		Button soundButton = new Button(soundUp, soundDown);
		// Sound and vibrate buttons are spaced from the music button's width and share its y, so
		// all three sit in one row.
		soundButtonX = musicButtonX + musicTexture.getWidth() * 2;
		soundButtonY = musicButtonY;
		soundButton.setPosition(soundButtonX, soundButtonY);

		soundButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Same flip-and-flush toggle as music, but on soundOn, which also gates the play
				// buttons' click sounds.
				if (!preferences.getBoolean("soundOn")) {
					preferences.putBoolean("soundOn", true);
					preferences.flush();
				} else {
					if (preferences.getBoolean("soundOn")) {
						preferences.putBoolean("soundOn", false);
						preferences.flush();
					}
				}
			}
		}); stage.addActor(soundButton);

		//vibrate button with listener
		Texture vibrateTexture = new Texture(Gdx.files.internal("button/vibrate.png"));
		Texture vibrateTextureClicked = new Texture(Gdx.files.internal("button/vibrate_down.png"));
		Image vibrateUp = new Image(new TextureRegionDrawable(vibrateTexture));
		Image vibrateDown = new Image(new TextureRegionDrawable(vibrateTextureClicked));
		Button vibrateButton = new Button(vibrateUp, vibrateDown);
		vibrateButtonX = soundButtonX + musicTexture.getWidth() * 2;
		vibrateButtonY = musicButtonY;
		vibrateButton.setPosition(vibrateButtonX, vibrateButtonY);

		vibrateButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Toggles vibrateOn; this screen only stores it and shows the mark.
				if (!preferences.getBoolean("vibrateOn")) {
					preferences.putBoolean("vibrateOn", true);
					preferences.flush();
				} else {
					if (preferences.getBoolean("vibrateOn")) {
						preferences.putBoolean("vibrateOn", false);
						preferences.flush();
					}
				}
			}
		}); stage.addActor(vibrateButton);

		offButton = new Texture(Gdx.files.internal("button/button_off.png"));


		// Spawned items pick one of these five textures at random by index, so adding an entry
		// widens the pool with no other change.
		itemTextures = new Texture[] {
				new Texture(Gdx.files.internal("item/GREEN.png")),
				new Texture(Gdx.files.internal("item/RED.png")),
				new Texture(Gdx.files.internal("item/YELLOW.png")),
				new Texture(Gdx.files.internal("item/PINK.png")),
				new Texture(Gdx.files.internal("item/BLUE.png")),
		};


		// positions of the "off" marks drawn over the music, sound and vibrate buttons
		musicIconY = musicButtonY + (musicTexture.getHeight() - offButton.getHeight()) / 2; //posem la misica on hauria d'estar
		// Every mark shares one y because all three toggles share musicButtonY and are sized from
		// the music texture.
		soundIconY = musicButtonY + (musicTexture.getHeight() - offButton.getHeight()) / 2;
		vibrateIconY = musicButtonY + (musicTexture.getHeight() - offButton.getHeight()) / 2;

		// Centres the mark on its button, e.g. a 100 px button and 60 px mark give an offset of
		// 20; vibrate's width is used for all three.
		vibrateIconX = vibrateButtonX + (vibrateTexture.getWidth() - offButton.getWidth()) / 2; // Centra vibrate icon
		soundIconX = soundButtonX + (vibrateTexture.getWidth() - offButton.getWidth()) / 2; // Centra sound icon
		musicIconX = musicButtonX + (vibrateTexture.getWidth() - offButton.getWidth()) / 2;
	}

	/**
	 * Invoked from the end of each item's action sequence, during stage.act.
	 */
	private void addItem(Item item) {
		pendingActors.add(item);
	}


	@Override
	public void show() {}

	@Override
	public void pause() {}

	@Override
	public void resize(int width, int height) {}

	@Override
	public void resume() {}

	@Override
	public void dispose() {}

	@Override
	public void render(float delta) {

		// Draw order gives the layering: background first, then the stage's buttons and items,
		// then the off marks on top.
		Gdx.gl.glClearColor(0, 0, 0, 1); // is for clearing the screen using a black background
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		camera.update();  // This updates the camera position
		// The batch uses the stage's camera, so background and marks share the stage's 720 by 1280
		// coordinates.
		batch.setProjectionMatrix(camera.combined);  // defines coordinate system to draw sprites
		batch.begin(); // to be able to draw the textures
		batch.draw(background, 0, 0, stage.getWidth(), stage.getHeight());
		batch.end();  // to end the drawing


		// convert the input position to world coordinates
		if(Gdx.input.justTouched()) {
			// The touch is turned into stage coordinates here; button clicks themselves go through
			// the stage's input listeners.
			Vector3 touchPosition = new Vector3();
			touchPosition.set(Gdx.input.getX(), Gdx.input.getY(), 0);
			camera.unproject(touchPosition);
		}

		// Acting advances every item's actions; a finished item's run step queues it for removal
		// in the spawnItem call below.
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw(); // render all the different actors

		batch.begin();
		// Preferences are read every frame, so a toggle changes its mark on the next frame.
		if(!preferences.getBoolean("soundOn")) {
			batch.draw(offButton, soundIconX, soundIconY);
		} if(!preferences.getBoolean("musicOn")) {
			batch.draw(offButton, musicIconX, musicIconY);
		} if(!preferences.getBoolean("vibrateOn")) {
			batch.draw(offButton, vibrateIconX, vibrateIconY);
		}

		spawnItem();
		batch.end();
	}


	@Override
	public void hide() {
		// Leaving the menu frees everything it loaded, so a MenuScreen instance cannot be shown
		// again once hidden.
		disposeResources();
	}


	public void disposeResources() {
		// Falling items are cleared from the group before the textures they draw with are
		// disposed.
		world.clearChildren();
		world.clear();
		background.dispose();
		offButton.dispose();
		batch.dispose();
		for(Texture texture : itemTextures) {
			texture.dispose();
		}
		// Both click sounds come from the play button listeners' field initialisers, which run
		// inside createUi.
		playClickSound.dispose();
		secondPlayClickSound.dispose();
		// The stage is cleared and disposed last, after the batch, textures and sounds are
		// released.
		stage.clear();
		stage.dispose();
	}
}
