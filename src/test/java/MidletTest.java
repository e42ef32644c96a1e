/*
 * Walks the start-up in the order a player meets it on one emulated phone: loading, the splash,
 * the sound page that the first key opens, the main page, then a game. The tests share the Midlet
 * and its static state, so each begins on the menu page the previous one left.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start, the title's menu and the sound choice, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletTest {

    static Midlet midlet;

    @BeforeClass
    public static void startPhone() {
        midlet = Phone.start();
    }

    @Test
    public void a_startShowsLoadingThenSplashThenTitleWithMenu() {
        Phone.waitFor(() -> Phone.current() instanceof IntroScreen, 5000);
        IntroScreen intro = (IntroScreen) Phone.current();
        Phone.waitFor(() -> !midlet.loading, 5000);
        assertEquals("LOADING...", midlet.texts[0]);
        Phone.waitFor(() -> Midlet.screenWidth > 0, 2000);   // set by the first paint
        assertEquals(240, Midlet.screenWidth);
        assertEquals(320, Midlet.screenHeight);
        assertTrue("splash after loading", intro.splashShowing);
        Phone.press(Phone.FIRE);
        // A key during the splash opens no menu.
        assertNull("keys wait for the splash", Phone.menu());
        Phone.waitFor(() -> !intro.splashShowing, 4000);

        Phone.press(Phone.FIRE);
        MenuScreen menu = Phone.menu();
        assertEquals(28, menu.itemIds[0]);
        // The first page is the sound page, 28, with its two choices 'Y' and 'N'.
        assertArrayEquals(new byte[] {28, 'Y', 'N'}, menu.itemIds);

        Image shot = Image.createImage(240, 320);
        // Paints the title into an off-screen image so its pixels can be checked.
        intro.paint(shot.getGraphics());
        assertEquals("the title image", 0x2E5A88, Phone.pixel(shot, 0, 0) & 0xFFFFFF);
        assertEquals("the menu box", menu.fillColor,
                Phone.pixel(shot, 120, menu.top + menu.height - 2) & 0xFFFFFF);
    }

    @Test
    public void b_soundChoiceSetsSoundAndGoesToMainPage() {
        Phone.press(Phone.FIRE);    // ON
        assertTrue(GameConfig.soundEnabled);
        // musicPlaying is private, read through reflection.
        assertEquals(true, Phone.field(midlet, "musicPlaying"));
        MenuScreen menu = Phone.menu();
        assertEquals(1, menu.itemIds[0]);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);    // SOUND
        // SOUND reopens page 28 from the main page.
        assertEquals(28, menu.itemIds[0]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);    // OFF stops the music that ON started
        assertFalse(GameConfig.soundEnabled);
        assertEquals(false, Phone.field(midlet, "musicPlaying"));
        assertEquals(1, menu.itemIds[0]);
    }

    @Test
    public void c_difficultyStartsGameAndSoftKeyReturnsToNewGamePage() {
        Phone.press(Phone.FIRE);    // NEW GAME
        assertEquals(7, Phone.menu().itemIds[0]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);    // HARD
        Phone.waitFor(() -> Phone.current() instanceof GameScreen, 5000);
        // HARD sets difficulty 7, so enemies move 3 pixels a tick.
        assertEquals(7, Midlet.difficulty);
        assertEquals(GameConfig.startLevel, Midlet.level);
        assertEquals(5, Midlet.lives);
        assertEquals(0, Midlet.score);
        assertTrue("the level's text shows", Midlet.gameStarting);

        Phone.press(Phone.SOFT_RIGHT);   // clears the level text
        assertFalse(Midlet.gameStarting);
        // The game ends and the title comes back on the new-game page.
        Phone.press(Phone.SOFT_RIGHT);   // ends the game
        Phone.waitFor(() -> Phone.current() instanceof IntroScreen, 5000);
        assertEquals(7, Phone.menu().itemIds[0]);
    }
}
