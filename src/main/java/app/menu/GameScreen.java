/*
 * Runs one match of the gem-tapping game. The constructor loads every texture, font and sound plus
 * the board. Each render frame checks for timeout, then draws the HUD and gems, refills empty
 * cells, handles a tap and clears finished effects, and finally lets the stage animate score
 * popups and flying gem images. A tap on a normal gem destroys its matching group when that group
 * has at least three gems; a tap on a special gem clears its row, its column or both, or adds
 * time. Points build up in score through showScorePopup. In countdown mode finishGame saves the
 * score and switches to GameOverScreen; in elapsed mode nothing in this class ends the match.
 */
package app.menu;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import h1.Game;

import i1.Board;
import i1.Gem;
import i1.GemType;
import i1.InputHandler;
import i1.Timer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.utils.viewport.StretchViewport;

public class GameScreen implements Screen {

    private final Game game;

    private Stage stage;
    private Texture background;

    private Music backgroundMusic;
    private Sound clickSound, superSound;

    private BitmapFont font;
    private BitmapFont scoreFont;

    private Timer timer;

    private OrthographicCamera camera;
    private SpriteBatch batch;
    private Board board;
    private int score;
    private Preferences prefs;
    private Gem currentGem;
    private List<Gem> gems;
    private Iterator<Gem> gemIterator;
    private Label.LabelStyle labelStyle;
    private boolean started;

    private Texture[] gemTextures;
    int leftX;
    int topY ;
    int rightX;
    int labelY;

    /**
     * Holds the gems whose flying effect has finished; commitSelection empties it, along with the
     * effect images, once it holds more than two.
     */
    HashSet<Gem> selectedGems = new HashSet<>();
    /**
     * All flying gem images share this parent so they can be cleared together.
     */
    Group effectGroup = new Group();

    /**
     * True when the match runs in “count‑up” mode (no timeout).
     */
    private final boolean elapsedMode;


    public GameScreen(Game game, boolean elapsedMode) {
        this.game = game;
        this.elapsedMode = elapsedMode;
        loadAssets();
    }

    /**
     * Respawns the inactive gems of the board.
     * A respawned gem occasionally becomes a super gem.
     */
    private void updateGems() {
        for (Gem gem : board.getRefillGems()) {
            if (!gem.isActive()) {
                // When the board has no special gem, only one move is left and the board is not
                // settling, the refilled gem becomes a two-way special.
                if (!board.hasSuperGem() && board.countPossibleMoves() == 1 && !board.isSettling()) {
                    gem.setSuperType(GemType.SUPER_2WAYS);
                } else if (!board.hasSuperGem() && (int) (Math.random() * 18) == 1) {
                    if (gem.canHoldHorizontal() && gem.canHoldVertical() && gem.canHoldTime())
                        gem.setRandomSuperType();
                    else
                        gem.setSuperType(GemType.SUPER_2WAYS);
                } else {
                    gem.resetToNormal(); // reset color and normal type
                }

                // This raises the tile by 80 so it appears to fall into place; if the gem below is
                // active, the tile starts 200 above that gem's offset instead, which stacks the
                // refills in a column.
                gem.getTile().setOffsetY(gem.getTile().getOffsetY() + 80);
                if (gem.getBelow().isActive()) {
                    gem.getTile().setOffsetY(gem.getBelow().getTile().getOffsetY() + 200);
                }
            }
        }
    }

    /**
     * Displays a score popup at the given position with an upward floating animation.
     *
     * @param combo      Number of matched gems (used to calculate score).
     * @param touchPoint Position to spawn the popup.
     */
    private void showScorePopup(int combo, Vector3 touchPoint) {
        // The amount added is gained * (combo - 1): 3 gems give 30 * 2 = 60, 5 gems give 50 * 4 =
        // 200, and the label shows that same amount.
        int gained = combo * 10;
        score += gained + (gained * (combo - 2));
        Label comboLabel = new Label(String.valueOf(gained + (gained * (combo - 2))), labelStyle);
        comboLabel.setPosition(touchPoint.x - comboLabel.getWidth() / 2, touchPoint.y);

        MoveToAction action = new MoveToAction();
        // The label floats 800 units up over 1.2 seconds, then RemoveActorAction takes it off the
        // stage.
        action.setPosition(touchPoint.x - comboLabel.getWidth() / 2, touchPoint.y + 800);
        action.setDuration(1.2f);

        comboLabel.addAction(Actions.sequence(action, new RemoveActorAction()));
        stage.addActor(comboLabel);
    }

    /**
     * Adds extra time to the countdown timer.
     */
    private void addTime() {

        timer.addTime(5);
    }

    /**
     * Spawns a floating gem image for visual effect.
     * @param gem The gem used to position and type the effect.
     */
    private void spawnGemEffect(Gem gem) {
        if (gem == null || gem.getTile() == null) return;

        // gemTextures is indexed by the type's ordinal, so that array must list its textures in
        // GemType order.
        Image image = new Image(gemTextures[gem.getTile().getType().ordinal()]);
        image.setPosition(gem.getTile().getBounds().getX(), gem.getTile().getBounds().getY() + gem.getTile().getOffsetY());

        // A random tilt of -85 to 85 degrees, a rise of 0 to 40 units and a scale of 0.8 to 1.21
        // make each destroyed gem fly differently.
        int targetRotation = MathUtils.random(-85, 85);
        int randomY = MathUtils.random(-40, 0);
        float scaleVal = MathUtils.random(0.8f, 1.21f);

        ParallelAction move = Actions.parallel(
                Actions.moveBy(40, randomY + 40, 0.3f, Interpolation.linear),
                Actions.rotateTo(targetRotation, 0.3f, Interpolation.linear),
                Actions.scaleTo(scaleVal, scaleVal, 0.3f, Interpolation.swingOut)
        );

        MoveToAction destroyDelay = new MoveToAction();
        // The image then drops to y = -80, below the bottom of the 1280-high world, before the gem
        // is recorded in selectedGems.
        destroyDelay.setPosition(gem.getTile().getBounds().getX(), -80);
        destroyDelay.setDuration(0.2f);

        image.addAction(Actions.sequence(move, destroyDelay, Actions.run(() -> selectGem(gem))));
        effectGroup.addActor(image);
        stage.addActor(effectGroup);
    }

    /**
     * Draws the HUD and renders all visible gems on screen.
     */
    private void drawHud() {
        // This must run between batch.begin and batch.end, which render provides.
        batch.draw(background, 0, 0, stage.getWidth(), stage.getHeight());

        leftX = 60;
        // In the 720 by 1280 world, the labels sit at y = 1130 and the score column at x = 460,
        // with the numbers 70 units lower.
        topY = (int) (stage.getHeight() - 150);
        rightX = (int) (stage.getWidth() - 260);
        labelY = topY;

        if (elapsedMode) {
            font.draw(batch, "ELAPSED", leftX, labelY);
            // The left readout counts up in elapsed mode and down otherwise; both read the same
            // timer.
            scoreFont.draw(batch, String.valueOf(timer.getElapsedSeconds()), leftX + 50, topY - 70);
        } else {
            font.draw(batch, "TIME", leftX, labelY);
            scoreFont.draw(batch, String.valueOf(timer.getRemainingSeconds()), leftX + 50, topY - 70);
        }

        font.draw(batch, "SCORE", rightX, labelY);
        scoreFont.draw(batch, String.valueOf(score), rightX + 20, labelY - 70);

        gems = board.getGems();
        gemIterator = gems.iterator();

        while (gemIterator.hasNext()) {
            currentGem = gemIterator.next();

            // An active gem above an empty cell is passed to dropGem with the cell below it, so
            // gems fall as part of drawing each frame.
            if (currentGem.isActive() && !currentGem.isBottom()) {
                if (!currentGem.getBelow().isActive())
                    currentGem.getBoard().dropGem(currentGem, currentGem.getBelow());
            }

            if (currentGem.isActive()) {
                Texture icon = gemTextures[currentGem.getTile().getType().ordinal()];
                // Each active tile's update runs once per frame here, just before the tile is
                // drawn at its bounds plus its vertical offset.
                currentGem.getTile().update();
                batch.draw(icon,
                        currentGem.getTile().getBounds().getX(),
                        currentGem.getTile().getBounds().getY() + currentGem.getTile().getOffsetY());
            }
        }

    }

    /**
     * Ends the game when time is out. Saves the score and, if beaten, the high score.
     */
    private void finishGame() {
        // Only countdown mode times out; in elapsed mode this method never leaves the screen.
        if (!elapsedMode && timer.getRemainingTime() <= 0) {
            if (backgroundMusic != null)
                backgroundMusic.stop();
            // The scores are written and flushed before GameOverScreen is built, because its
            // constructor reads these keys.
            prefs.putInteger("lastScore", score);
            prefs.flush();

            if (score > prefs.getInteger("highScore")) {
                prefs.putInteger("highScore", score);
                prefs.flush();
            }
            game.setScreen(new GameOverScreen(game));
        }
    }

    /**
     * Loads all required assets such as textures, sounds, and fonts.
     */
    private void loadAssets() {
        // This uses the same fixed 720 by 1280 world as the game-over screen; the HUD positions
        // and board layout assume it.
        stage = new Stage(new StretchViewport(720, 1280));
        started = true;

        prefs = Gdx.app.getPreferences("My Preferences");

        background = new Texture(Gdx.files.internal("background/gameplay.jpg"));

        // Textures are looked up by GemType ordinal, so position i must hold the texture for the
        // type with ordinal i.
        gemTextures = new Texture[]{
                new Texture(Gdx.files.internal("item/GREEN.png")),
                new Texture(Gdx.files.internal("item/RED.png")),
                new Texture(Gdx.files.internal("item/YELLOW.png")),
                new Texture(Gdx.files.internal("item/PINK.png")),
                new Texture(Gdx.files.internal("item/BLUE.png")),
                new Texture(Gdx.files.internal("item/super_horizontal.png")),
                new Texture(Gdx.files.internal("item/super_vertical.png")),
                new Texture(Gdx.files.internal("item/super_2ways.png")),
                new Texture(Gdx.files.internal("item/super_time.png"))
        };

        font = new BitmapFont(Gdx.files.internal("font/main_font.fnt"),
                Gdx.files.internal("font/main_font.png"), false);
        scoreFont = new BitmapFont(Gdx.files.internal("font/score2.fnt"),
                Gdx.files.internal("font/score2.png"), false);
        // Popup labels are white at alpha 50/255, about 20 percent opacity.
        Color fontColor = new Color(1, 1, 1, 50 / 255f);
        labelStyle = new Label.LabelStyle(scoreFont, fontColor);

        clickSound = Gdx.audio.newSound(Gdx.files.internal("music/click.mp3"));
        superSound = Gdx.audio.newSound(Gdx.files.internal("music/super.mp3"));

        // backgroundMusic stays null when music is off, which is why finishGame and disposeAssets
        // check it.
        if (prefs.getBoolean("musicOn")) {
            backgroundMusic = Gdx.audio.newMusic(Gdx.files.internal("music/music.mp3"));
        }

        if (prefs.getBoolean("musicOn")) {
            backgroundMusic.setLooping(true);
            backgroundMusic.play();
        }

        camera = (OrthographicCamera) stage.getCamera();
        batch = new SpriteBatch();

        board = new Board(stage.getWidth());
        score = 0;
        // Each match gets a new timer; every time gem extends it through addTime.
        timer = new Timer(60000);

        InputHandler inputProcessor = new InputHandler(game);
        // Touches are read by polling Gdx.input in handleTouch; the stage is never made the input
        // processor here.
        Gdx.input.setInputProcessor(inputProcessor);
    }

    private void selectGem(Gem gem) {
        selectedGems.add(gem);

    }

    private void update() {

        updateGems();
        handleTouch();
        commitSelection();

    }

    private void commitSelection() {

        // More than two means at least three effects have finished since the last clear;
        // clearChildren and clear also drop any images still in flight and their actions.
        if(selectedGems.size()>2){

            selectedGems.clear();
            effectGroup.clearChildren();
            effectGroup.clear();

        }

    }

    private void handleTouch() {

        // justTouched is true only in the frame a touch starts, so holding a finger down acts
        // once.
        if (Gdx.input.justTouched()) {
            if (started) {
                started = false;
            }

            Vector3 touchPoint = new Vector3();
            touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
            // This converts window pixels into the 720 by 1280 world that tile bounds use.
            camera.unproject(touchPoint);

            gems = board.getGems();
            gemIterator = gems.iterator();

            while (gemIterator.hasNext()) {
                currentGem = gemIterator.next();
                if (currentGem.isActive() &&
                        currentGem.getTile().getBounds().contains(touchPoint.x, touchPoint.y)) {
                    int combo;
                    if (currentGem.getTile().getType() == GemType.SUPER_HORIZONTAL) {
                        if (prefs.getBoolean("soundOn")) superSound.play();
                        if (prefs.getBoolean("vibrateOn")) Gdx.input.vibrate(200);


                        // Each branch that acts empties selectedGems before starting new effects,
                        // so effects already recorded from earlier taps are dropped.
                        selectedGems.clear();

                        for (Gem horizontalGem : board.getRowGems(currentGem.getRow())) {
                            spawnGemEffect(horizontalGem);
                            horizontalGem.destroy();
                        }
                        // combo is the count that getRowGems returns after the row has been
                        // destroyed.
                        combo = board.getRowGems(currentGem.getRow()).size();
                    } else if (currentGem.getTile().getType() == GemType.SUPER_TIME) {
                        if (prefs.getBoolean("soundOn")) superSound.play();
                        if (prefs.getBoolean("vibrateOn")) Gdx.input.vibrate(200);


                        selectedGems.clear();

                        currentGem.destroy();
                        addTime();
                        // A time gem scores nothing: continue skips the popup below.
                        continue;
                    } else if (currentGem.getTile().getType() == GemType.SUPER_VERTICAL) {
                        if (prefs.getBoolean("soundOn")) superSound.play();

                        selectedGems.clear();

                        if (prefs.getBoolean("vibrateOn")) Gdx.input.vibrate(200);
                        for (Gem verticalGem : board.getColumnGems(currentGem.getColumn())) {
                            spawnGemEffect(verticalGem);
                            verticalGem.destroy();
                        }
                        combo = board.getColumnGems(currentGem.getColumn()).size();
                    } else if(currentGem.getTile().getType() == GemType.SUPER_2WAYS){

                        if (prefs.getBoolean("soundOn")) superSound.play();
                        selectedGems.clear();

                        if (prefs.getBoolean("vibrateOn")) Gdx.input.vibrate(200);
                        for (Gem horizontalGem : board.getRowGems(currentGem.getRow())) {
                            spawnGemEffect(horizontalGem);
                            horizontalGem.destroy();
                        }

                        for (Gem verticalGem : board.getColumnGems(currentGem.getColumn())) {
                            spawnGemEffect(verticalGem);
                            verticalGem.destroy();
                        }

                        // The row and column counts are added, so a row of 7 and a column of 7
                        // give a combo of 14 and 140 * 13 = 1820 points.
                        combo = board.getRowGems(currentGem.getRow()).size() + board.getColumnGems(currentGem.getColumn()).size();

                        showScorePopup(combo, touchPoint);
                        if (prefs.getBoolean("vibrateOn")) Gdx.input.vibrate(200);
                        // This skips the shared popup below, so this branch, which has already
                        // shown its popup, scores only once.
                        continue;
                    }else {
                        HashSet<Gem> matched = currentGem.getBoard().findMatches(
                                currentGem.getColumn(), currentGem.getRow(), currentGem.getTile().getType(), new HashSet<>());
                        // A group of fewer than three scores nothing and leaves the gems in place;
                        // four matched gems score 40 * 3 = 120.
                        if (matched.size() < 3) continue;

                        selectedGems.clear();
                        if (prefs.getBoolean("soundOn")) clickSound.play();
                        if (prefs.getBoolean("vibrateOn")) Gdx.input.vibrate(50);

                        for (Gem matchedGem : matched) {
                            spawnGemEffect(matchedGem);
                            matchedGem.destroy();
                        }
                        combo = matched.size();
                    }

                    showScorePopup(combo, touchPoint);
                }
            }
        }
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

    /**
     * Main render loop: draws board, gems, and handles game over check.
     *
     * @param delta Time since last frame in seconds.
     */
    @Override
    public void render(float delta) {
        // Clear and draw environment

        Gdx.gl.glClearColor(0, 0, 0.2f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // On timeout this switches to GameOverScreen, which releases this screen's assets, so the
        // rest of this frame is skipped.
        finishGame();
        if (game.getScreen() != this) return;


        // The order matters: gems are drawn first, then update handles the tap and the refill, so
        // those changes show on the next frame; stage.draw runs last so popups and effects appear
        // over the board.
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        drawHud();
        batch.end();

        update();

        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    /**
     * Disposes of the loaded assets and stops the audio.
     */
    public void disposeAssets() {
        background.dispose();
        font.dispose();
        scoreFont.dispose();
        stage.clear();
        stage.dispose();

        batch.dispose();

        // Music and sounds are checked for null because the music exists only when musicOn was set
        // at load time.
        if (backgroundMusic != null) {
            backgroundMusic.stop();
            backgroundMusic.dispose();
        }
        if (clickSound != null) {
            clickSound.stop();
            clickSound.dispose();
        }
        if (superSound != null) {
            superSound.stop();
            superSound.dispose();
        }

        // After the gem textures are released the screen cannot render again, so another match
        // needs a new GameScreen.
        for (Texture texture : gemTextures) {
            texture.dispose();
        }
    }

    /**
     * Releases the screen's assets.
     */
    @Override
    public void hide() {
        disposeAssets();
    }
}
