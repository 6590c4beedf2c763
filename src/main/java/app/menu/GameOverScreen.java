/*
 * Shows the end-of-match screen. The constructor builds a stage with a replay button and a home
 * button, reads the last and best scores saved in preferences, and routes input to the stage. Each
 * render draws the background and both score lines through a separate SpriteBatch, then lets the
 * stage draw the buttons over them. A button press plays a click when the soundOn preference is
 * set, and the button acts when the touch is released. hide releases every texture, sound, font
 * and batch, so an instance cannot be used once hidden.
 */
package app.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import h1.Game;

import i1.InputHandler;
import i1.Timer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;

import com.badlogic.gdx.audio.Sound;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import com.badlogic.gdx.utils.viewport.StretchViewport;

public class GameOverScreen implements Screen {


	private Stage stage;
	private OrthographicCamera camera;
	private SpriteBatch batch;
	private Texture background;
	private Texture replayTexture, replayDownTexture, homeTexture, homeDownTexture;
	private Sound replaySound, homeSound;
	Preferences prefs;
	BitmapFont font;

	int lastScore;
    int highScore;
    Timer clickTimer;

	private final Game game;

    public GameOverScreen(Game game) {
        this.game = game;
        buildUi();
    }

	private void buildUi() {

		// The stage uses a fixed 720 by 1280 world stretched over the window, so every position
		// below is in those units whatever the screen size.
		stage = new Stage(new StretchViewport(720, 1280));
        clickTimer = new Timer(200);
		font = new BitmapFont(Gdx.files.internal("font/gl1.fnt"), Gdx.files.internal("font/gl1.png"), false);


		prefs = Gdx.app.getPreferences("My Preferences");
		background = new Texture(Gdx.files.internal("background/splash.jpg"));


		camera = (OrthographicCamera) stage.getCamera();
		batch = new SpriteBatch();



		Gdx.input.setInputProcessor(new InputHandler(game));



		replayTexture = new Texture(Gdx.files.internal("button/replay.png"));
		replayDownTexture = new Texture(Gdx.files.internal("button/replay_down.png"));

		TextureRegionDrawable replayUp = new TextureRegionDrawable(new TextureRegion(replayTexture));
		TextureRegionDrawable replayDown = new TextureRegionDrawable(new TextureRegion(replayDownTexture));

		ImageButton replayButton = new ImageButton(replayUp, replayDown);



		// The button is right-aligned with a 50-unit margin: a texture 100 wide would start at 720
		// - 50 - 100 = 570.
		int buttonX = (int) (stage.getWidth() - 50 - replayTexture.getWidth());
		int buttonY = 40;
		replayButton.setPosition(buttonX, buttonY);



		replayButton.addListener(new InputListener (){


			// The sound is also assigned to the outer field so that hide can dispose it.
			final Sound sound = replaySound = Gdx.audio.newSound(Gdx.files.internal("music/click.mp3"));
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {


				if(prefs.getBoolean("soundOn"))
				{

					sound.play();
				}

				// Returning true claims the touch, which is what makes scene2d deliver the
				// matching touchUp to this listener.
				return true;

			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

				game.replay();

			}


		});

		stage.addActor(replayButton);

		homeTexture = new Texture(Gdx.files.internal("button/home.png"));
		homeDownTexture = new Texture(Gdx.files.internal("button/home_down.png"));



		TextureRegionDrawable home = new TextureRegionDrawable(new TextureRegion(homeTexture));
		TextureRegionDrawable homeDown = new TextureRegionDrawable(new TextureRegion(homeDownTexture));

		ImageButton homeButton = new ImageButton(home, homeDown);

		buttonX =  50;
		buttonY = 40;
		homeButton.setPosition(buttonX, buttonY);



		homeButton.addListener(new InputListener (){

			final Sound sound = homeSound = Gdx.audio.newSound(Gdx.files.internal("music/click.mp3"));
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

				if(prefs.getBoolean("soundOn"))
				{

					sound.play();
				}

				return true;

			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

				// Home only acts once clickTimer has run down to zero; releases before that do
				// nothing.
				if(clickTimer.getRemainingTime()<=0)
					game.goHome();


			}


		});

		stage.addActor(homeButton);


		// The scores are read once here, so values written after construction are not shown;
		// GameScreen saves both keys before building this screen. A missing key reads as 0.
		lastScore = prefs.getInteger("lastScore");
		highScore = prefs.getInteger("highScore");

		// This must come after the buttons are added; from here on touches go to the stage instead
		// of the InputHandler set earlier.
		Gdx.input.setInputProcessor(stage);

	}

    @Override
	public void show() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {

	}

	@Override
	public void render(float delta) {

				Gdx.gl.glClearColor( 0, 0, 0, 1 );
				Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

				camera.update();

				batch.setProjectionMatrix(camera.combined);

				batch.begin();

				batch.draw(background, 0, 0, stage.getWidth(), stage.getHeight());

				GlyphLayout lastScoreLayout = new GlyphLayout();
				lastScoreLayout.setText(font, "Current Score: "+ lastScore);

				GlyphLayout highScoreLayout = new GlyphLayout();
				highScoreLayout.setText(font, "High Score: "+ highScore);


				// The score text is centred at x = 360, starting at y = 1280 / 4 + 10 = 330, with
				// the high score two line heights below it.
				int x = (int) (stage.getWidth()/2);
				int y = (int) (stage.getHeight()/4+10);
				int offset = (int) (font.getLineHeight()*2);

				font.draw(batch, lastScoreLayout, x - lastScoreLayout.width / 2, y);

				font.draw(batch, highScoreLayout, x - highScoreLayout.width / 2, y - offset);



				batch.end();


				// The stage draws after batch.end, so the buttons appear over the background and
				// text.
				stage.act(Gdx.graphics.getDeltaTime());
				stage.draw();


				stage.act(Gdx.graphics.getDeltaTime());
				stage.draw();


	}

	@Override
	public void hide() {
		// After this the screen cannot render again; showing it once more needs a new
		// GameOverScreen.
		stage.dispose();
		batch.dispose();
		font.dispose();
		background.dispose();
		replayTexture.dispose();
		replayDownTexture.dispose();
		homeTexture.dispose();
		homeDownTexture.dispose();
		replaySound.dispose();
		homeSound.dispose();
	}

}
