import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Midlet extends MIDlet implements Runnable {

    public static int screenWidth, screenHeight, margin = 8;
    public static int viewX, viewY, viewWidth, viewHeight;
    public static int fieldWidth, tileSize, twoTiles, fiveTiles, twelveTiles;
    public static int playAreaHeight, speedFactor, verticalOffset;
    public static int levelWidth, levelHeight;
    public static int level, lives, continues, score, hideObject, timerStart;
    public static byte difficulty;
    public static int keyUp = Canvas.KEY_NUM2;
    public static int keyDown = Canvas.KEY_NUM8;
    public static int keyLeft = Canvas.KEY_NUM4;
    public static int keyRight = Canvas.KEY_NUM6;

    // typeHeights and heights are one array: the actor types' heights, filled by GameScreen.
    public static int[] typeWidths, typeHeights, heights;
    public static int[] spriteWidths, spriteHeights, objectWidths, objectHeights;

    public static boolean isDemo, liteMode, gameStarting;
    public static String errorMessage;
    public static BitmapFont font;

    // The font sheet's glyphs, in the order of GameConfig.glyphWidths, on one row.
    private static final String glyphs = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ"
            + "0123456789!?-.,:'()ABCDEFGHIJKLMNOPQRSTUVWXYZЁ+%/*";

    private static final String saveName = "best";
    private static final String saveSignature = "BEST1";

    public boolean loading;
    public String[] texts;
    public int bestScore;

    private IntroScreen intro;
    private final MusicPlayer music = new MusicPlayer();
    private boolean musicPlaying;

    protected void startApp() {
        if (intro != null) {
            return;
        }
        loading = true;
        intro = new IntroScreen(this);
        show(intro);
        new Thread(this).start();
    }

    protected void pauseApp() {
        setMusic(false);
    }

    protected void destroyApp(boolean unconditional) {
        setMusic(false);
    }

    /** Loads the texts, the font and the best score, then shows the splash and the title. */
    public void run() {
        try {
            texts = readTexts("/texts.str");
        } catch (IOException e) {
            errorMessage = "error in texts";
        }
        font = new BitmapFont("/images/font.png", glyphs, 3, 11, GameConfig.glyphWidths, 1);
        intro.refresh();

        SaveData save = new SaveData(saveName, saveSignature);
        save.load();
        if (!save.differs()) {
            bestScore = save.readInt();
        }

        intro.splashShowing = true;
        loading = false;
        intro.refresh();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {}
        intro.splashShowing = false;
        intro.refresh();
    }

    /** The lines of a UTF-8 text resource ended by '\r', upper-cased for the bitmap font. */
    public static String[] readTexts(String path) throws IOException {
        ResourceReader reader = new ResourceReader(path);
        String s = reader.readUtf8String();
        reader.close();
        String[] lines = new String[GameUtil.countLines(s)];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = BitmapFont.mapCharset(GameUtil.getLine(s, i + 1));
        }
        return lines;
    }

    public void setScreenSize(int w, int h) {
        screenWidth = viewWidth = w;
        screenHeight = viewHeight = h;
    }

    /** Per-game state; the menu has already set difficulty, lives, continues and score. */
    public static void resetGame() {
        level = GameConfig.startLevel;
        hideObject = 0;
        errorMessage = null;
    }

    public void startGame() {
        intro.releaseImages();
        show(new GameScreen(this));
    }

    /** Called by the game screen when a game ends: keeps the best score, shows the title. */
    public void endGame() {
        if (score > bestScore) {
            bestScore = score;
            SaveData save = new SaveData(saveName, saveSignature);
            save.appendString(save.data);
            save.writeInt(bestScore);
            save.save();
        }
        intro = new IntroScreen(this);
        intro.sendKey((byte) '2');
        show(intro);
    }

    /** Starts or stops the music; MusicPlayer must not be stopped when it does not play. */
    public void setMusic(boolean on) {
        if (on && !musicPlaying) {
            music.playMusic();
        } else if (!on && musicPlaying) {
            music.stopMusic();
        }
        musicPlaying = on;
    }

    private void show(Canvas screen) {
        screen.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(screen);
    }
}
