/*
 * Plays whole games on the headless backend, with GL, graphics, input and audio replaced by
 * Mockito mocks. Each test starts a new Game over cleared preferences. Menu buttons are pressed
 * through the input processor the current screen installed, and board cells are tapped by stubbing
 * the polled Input and rendering one frame. Private screen fields are read and replaced by
 * reflection, so tests can swap in mock fonts and batches, set scores and expire timers.
 */
package app.menu;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import h1.Game;

import i1.Board;
import i1.Gem;
import i1.GemType;
import i1.Timer;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays the game through h1.Game on libGDX's headless backend, with a mocked GL and a 720×1280
 * screen, so that screen and stage coordinates differ only by the flipped y.
 */
public class ScreensTest {
	/**
	 * Shared by every test; tap stubs its polled touch state frame by frame.
	 */
	private static Input input;
	/**
	 * Always the processor most recently passed to setInputProcessor, so presses reach whichever
	 * screen is showing.
	 */
	private static InputProcessor processor;
	/**
	 * Identity-based, so mocks are matched by reference rather than by their mocked equals.
	 */
	private static final Set<Object> released = Collections.newSetFromMap(new IdentityHashMap<>());

	private Game game;
	private Preferences prefs;

	@BeforeClass
	public static void startHeadless() throws Exception {
		// The headless backend keeps preferences under the user's home, so this points them at a
		// fresh temporary directory.
		System.setProperty("user.home", Files.createTempDirectory("prefs").toString());
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// A negative rate stops the backend from rendering on its own; frames happen only when a
		// test calls game.render.
		config.updatesPerSecond = -1;
		new HeadlessApplication(new ApplicationAdapter() {}, config);

		Gdx.gl = Gdx.gl20 = mock(GL20.class, invocation -> {
			// shaders compile and link; every handle is 1
			if(invocation.getMethod().getName().matches("glGet(Shader|Program)iv")) {
				// Argument 1 is the queried parameter name; the status is written into the buffer
				// in argument 2.
				int name = invocation.getArgument(1);
				((IntBuffer) invocation.getArgument(2)).put(0, name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS ? 1 : 0);
			}
			// Building SpriteBatch's shader checks these statuses and handles, so without these
			// answers screens could not be built.
			return invocation.getMethod().getReturnType() == int.class ? 1 : RETURNS_DEFAULTS.answer(invocation);
		});
		// Other Graphics calls return Mockito defaults, such as 0 for the frame time.
		Gdx.graphics = mock(Graphics.class);
		when(Gdx.graphics.getWidth()).thenReturn(720);
		when(Gdx.graphics.getHeight()).thenReturn(1280);
		input = mock(Input.class);
		doAnswer(invocation -> processor = invocation.getArgument(0)).when(input).setInputProcessor(any());
		Gdx.input = input;
		// every sound and music fails the test when it is used after its release
		Gdx.audio = mock(Audio.class, invocation -> mock(invocation.getMethod().getReturnType(), use -> {
			boolean dispose = use.getMethod().getName().equals("dispose");
			// dispose is exempt, so a second release does not fail.
			assertFalse("used after release", released.contains(use.getMock()) && !dispose);
			if(dispose) released.add(use.getMock());
			return RETURNS_DEFAULTS.answer(use);
		}));
	}

	@Before
	public void newGame() {
		prefs = Gdx.app.getPreferences("My Preferences");
		// Clearing and flushing before each game makes every test start with no saved settings or
		// scores.
		prefs.clear();
		prefs.flush();
		game = new Game();
		game.create();
	}

	@Test
	public void startShowsMenuAndWritesDefaultPreferences() {
		assertTrue(game.getScreen() instanceof MenuScreen);
		assertTrue(prefs.getBoolean("soundOn"));
		assertTrue(prefs.getBoolean("musicOn"));
		// The fallbacks differ from the expected values, so these pass only if the defaults were
		// actually written.
		assertFalse(prefs.getBoolean("vibrateOn", true));
		assertEquals(0, prefs.getInteger("lastScore", -1));
		assertEquals(0, prefs.getInteger("highScore", -1));
	}

	@Test
	public void menuSwitchesFlipTheirOwnSetting() {
		// Coordinates are stage coordinates; press flips y for the 1280-pixel screen.
		press(160, 170); // music
		assertFalse(prefs.getBoolean("musicOn"));
		assertTrue(prefs.getBoolean("soundOn"));
		press(360, 170); // sound
		assertFalse(prefs.getBoolean("soundOn"));
		press(560, 170); // vibrate
		assertTrue(prefs.getBoolean("vibrateOn"));
		// Pressing music again shows the switch toggles back rather than only turning off.
		press(160, 170);
		assertTrue(prefs.getBoolean("musicOn"));
	}

	@Test
	public void playButtonsOpenTimedAndUntimedMatches() throws Exception {
		press(360, 460); // play 1
		GameScreen timed = match();
		assertFalse(get(timed, "elapsedMode"));
		BitmapFont font = mock(BitmapFont.class);
		set(timed, "font", font);
		game.render();
		verify(font).draw(any(), eq("TIME"), anyFloat(), anyFloat());

		game.goHome();
		press(360, 330); // play 2
		GameScreen untimed = match();
		assertTrue(get(untimed, "elapsedMode"));
		set(untimed, "font", font);
		set(untimed, "timer", new Timer(0));
		game.render();
		verify(font).draw(any(), eq("ELAPSED"), anyFloat(), anyFloat());
		assertSame(untimed, game.getScreen());
	}

	@Test
	public void tappingAGroupOfThreeBurstsItAndTheBoardRefills() throws Exception {
		game.replay();
		Board board = get(match(), "board");
		// no two neighbours share a colour: right is one colour on, up two
		for(Gem gem : board.getGems()) {
			// Modulo 5, the right neighbour differs by 1, left by 4, up by 2 and down by 3, so no
			// two neighbours match.
			gem.getTile().setType(GemType.values()[(gem.getColumn() + 2 * gem.getRow()) % 5]);
		}
		// (0, 0) was GREEN; now it pairs with RED at (1, 0).
		board.getGems().get(0).getTile().setType(GemType.RED);

		tap(0, 0); // RED pair at (0, 0) and (1, 0)
		assertEquals(0, (int) get(match(), "score"));
		assertTrue(board.getGems().get(0).isActive());

		// (2, 0) was YELLOW; now RED, it completes a row of three. Its up neighbour (2, 1) is
		// BLUE.
		board.getGems().get(2).getTile().setType(GemType.RED);
		tap(1, 0);
		// The scores here fit 10 × n × (n − 1): 60 for three gems (10·3·2).
		assertEquals(60, (int) get(match(), "score"));
		for(int column = 0; column < 3; column++) {
			assertFalse(board.getGems().get(column).isActive());
		}

		for(int frame = 0; frame < 12; frame++) {
			game.render();
		}
		for(Gem gem : board.getGems()) {
			assertTrue(gem.isActive());
		}
	}

	@Test
	public void superGemsClearTheirLinesOrAddTime() throws Exception {
		assertEquals(720, tapSuper(GemType.SUPER_HORIZONTAL));
		// A row of nine gives 10·9·8 = 720, and a column of twelve gives 10·12·11. The two-way
		// case expects n = 21, the row's nine plus the column's twelve.
		assertEquals(10 * 12 * 11, tapSuper(GemType.SUPER_VERTICAL));
		assertEquals(10 * 21 * 20, tapSuper(GemType.SUPER_2WAYS));
		// Each tapSuper replays, so this board is the two-way match's.
		Board board = get(match(), "board");
		for(Gem gem : board.getGems()) {
			boolean inLines = gem.getRow() == 5 || gem.getColumn() == 4;
			assertEquals(!inLines, gem.isActive());
		}

		assertEquals(0, tapSuper(GemType.SUPER_TIME));
		// The time gem scores nothing, yet the fresh match's timer then has more than 64 s left.
		assertTrue(((Timer) get(match(), "timer")).getRemainingTime() > 64000);
	}

	@Test
	public void timeOutSavesScoresAndShowsGameOver() throws Exception {
		prefs.putInteger("highScore", 1000);
		SpriteBatch batch = endMatchWith(500);
		assertTrue(game.getScreen() instanceof GameOverScreen);
		verify(batch).dispose();
		// The expiring frame must leave the match before it touches the batch, apart from
		// disposing it.
		verifyNoMoreInteractions(batch); // the released match draws nothing more
		assertEquals(500, prefs.getInteger("lastScore"));
		// A lower score updates lastScore but keeps the stored highScore.
		assertEquals(1000, prefs.getInteger("highScore"));

		endMatchWith(2000);
		assertEquals(2000, prefs.getInteger("lastScore"));
		assertEquals(2000, prefs.getInteger("highScore"));
	}

	@Test
	public void gameOverReplaysAndGoesHomeOnlyAfter200ms() throws Exception {
		endMatchWith(0);
		SpriteBatch batch = mock(SpriteBatch.class);
		set(game.getScreen(), "batch", batch);
		// Replay works at once, while home is ignored until 200 ms have passed.
		press(620, 90); // replay
		verify(batch).dispose();
		assertFalse(get(match(), "elapsedMode"));

		endMatchWith(0);
		press(100, 90); // home, too soon
		assertTrue(game.getScreen() instanceof GameOverScreen);
		// 250 ms leaves margin over the 200 ms wait.
		Thread.sleep(250);
		press(100, 90);
		assertTrue(game.getScreen() instanceof MenuScreen);
	}

	@Test
	public void escapeLeavesTheMatchAndItsMusic() throws Exception {
		prefs.putBoolean("soundOn", false);
		game.replay();
		Music music = get(match(), "backgroundMusic");
		processor.keyDown(Input.Keys.ESCAPE);
		assertTrue(game.getScreen() instanceof MenuScreen);
		// Leaving through Escape must dispose the match's music, which the audio mock records.
		assertTrue(released.contains(music));
	}

	private GameScreen match() {
		// The cast throws if any other screen is showing.
		return (GameScreen) game.getScreen();
	}

	/** Taps a new timed match's super gem at column 4, row 5, and returns the score. */
	private int tapSuper(GemType type) throws Exception {
		// A new match each call, so scores from earlier calls never add up.
		game.replay();
		Board board = get(match(), "board");
		board.getRowGems(5).get(4).setSuperType(type);
		tap(4, 5);
		return get(match(), "score");
	}

	/** Ends a new timed match with the score, and returns the mock that it drew with. */
	private SpriteBatch endMatchWith(int score) throws Exception {
		game.replay();
		SpriteBatch batch = mock(SpriteBatch.class);
		set(match(), "batch", batch);
		set(match(), "score", score);
		set(match(), "timer", new Timer(0));
		game.render();
		return batch;
	}

	/** Presses and releases the stage at (x, y), through the installed input processor. */
	private void press(int x, int y) {
		// Touch y runs down from the top of the screen, so stage y is flipped.
		processor.touchDown(x, 1280 - y, 0, Input.Buttons.LEFT);
		processor.touchUp(x, 1280 - y, 0, Input.Buttons.LEFT);
	}

	/** Taps the middle of the board's cell in one frame, the way the match polls it. */
	private void tap(int column, int row) {
		// The match reads these during render. They are reset afterwards so later frames do not
		// tap again. For example, cell (1, 0) becomes screen (120, 1220).
		when(input.justTouched()).thenReturn(true);
		when(input.getX()).thenReturn(column * 80 + 40);
		when(input.getY()).thenReturn(1280 - (20 + row * 80 + 40));
		game.render();
		when(input.justTouched()).thenReturn(false);
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(Object object, String name) throws Exception {
		return (T) field(object, name).get(object);
	}

	private static void set(Object object, String name, Object value) throws Exception {
		field(object, name).set(object, value);
	}

	/**
	 * getDeclaredField looks only at the object's own class, not its superclasses.
	 */
	private static Field field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
