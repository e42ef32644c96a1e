import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the Midlet once in MicroEmulator's headless host and presses its keys. */
final class Phone {

    // MicroEmulator's key codes for the default device
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT = -3, RIGHT = -4;
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static Midlet midlet;

    static synchronized Midlet start() {
        if (midlet == null) {
            Headless.main(new String[] {"--appclassloader", "system",
                    "--resizableDevice", "240", "320", "Midlet"});
            waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Midlet, 10000);
            midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key, and waits until the screen has handled both. */
    static void press(int keyCode) {
        access().keyPressed(keyCode);
        access().keyReleased(keyCode);
        sync();
    }

    static void hold(int keyCode) {
        access().keyPressed(keyCode);
        sync();
    }

    static void release(int keyCode) {
        access().keyReleased(keyCode);
        sync();
    }

    /** Waits until the display's event queue has run everything put before. */
    static void sync() {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(done::countDown);
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A private field's value, for what the screens keep to themselves. */
    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The ARGB of one pixel of an image. */
    static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    /** The title's menu, or null before a key has opened it. */
    static MenuScreen menu() {
        return (MenuScreen) field(current(), "menu");
    }

    /** From the title, after the splash, starts a game on EASY with the sound off. */
    static GameScreen newGame() {
        waitFor(() -> current() instanceof IntroScreen && !midlet.loading
                && !((IntroScreen) current()).splashShowing, 10000);
        if (menu() == null) {
            press(FIRE);    // opens the sound page
            press(DOWN);
            press(FIRE);    // OFF, back to the main page
        }
        if (menu().itemIds[0] == 1) {
            press(FIRE);    // NEW GAME
        }
        press(FIRE);        // EASY
        waitFor(() -> current() instanceof GameScreen, 5000);
        return (GameScreen) current();
    }

    private Phone() {}
}
