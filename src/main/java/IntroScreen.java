/*
 * Draws the start-up canvas in three states: a centered text line on black while the midlet is
 * loading, a centered splash image on white while splashShowing is set, and otherwise the intro
 * image with the copy image, an optional demo image and the main menu. The menu is built only on
 * the first key press or sendKey call. It is an anonymous MenuScreen whose onSelect starts a new
 * game for entries '2' to '4'. Key presses are ignored while loading or while the splash shows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen extends ScreenBase {
    public Midlet midlet;
    private Image introImage, copyImage, splashImage, demoImage;
    private MenuScreen menu;
    public boolean splashShowing;
    private boolean menuOpened = false;
    private boolean painted;

    public IntroScreen(Midlet m) {
        midlet = m;
        try {
            introImage = Image.createImage("/images/intro.png");
            copyImage = Image.createImage("/images/copy.png");
            splashImage = Image.createImage("/images/splash.png");
            if (Midlet.isDemo) {
                demoImage = Image.createImage("/images/demo.png");
            }
        } catch (Exception e) {}
    }

    /**
     * Sets blank soft-key labels and drops every image reference, so later paints skip those
     * images through their null checks.
     */
    public final void releaseImages() {
        setSoftKeys(" ", " ");
        try {
            introImage = null;
            copyImage = null;
            splashImage = null;
            demoImage = null;
        } catch (Exception e) {}
    }

    public final void sendKey(byte code) {
        // The character '2' is passed on as code 7; every other code reaches the menu unchanged.
        if (code == '2') {
            code = 7;
        }
        if (menu != null) {
            menu.open(code);
        } else {
            // With no menu yet, openMenu builds it and opens it with 1, and the given code is then
            // applied on top.
            openMenu();
            menu.open(code);
            refresh();
        }
    }

    private void openMenu() {
        menuOpened = true;
        menu = new MenuScreen() {
            {
                load(midlet, 0, "/mainmenu.txt", "/mainmenu.str", false);
                padding = 5;
                textColor = 0xFFFFC8;
                shadowColor = 0;
                backColor = 0;
                frameColor = 0x64643C;
                fillColor = 0x1E190F;
            }

            public final void onSelect() {
                // entries '2'..'4' start a new game
                if (itemIds[selectedIndex] >= '2' && itemIds[selectedIndex] <= '4') {
                    // Maps the entry id to an odd difficulty: '2' gives (2 - 1) * 2 + 1 = 3, '3'
                    // gives 5 and '4' gives 7.
                    Midlet.difficulty = (byte)((itemIds[selectedIndex] - '0' - 1) * 2 + 1);
                    // Lives, continues and score are set before resetGame and the gameStarting
                    // flag, and startGame comes last.
                    Midlet.lives = 5;
                    Midlet.continues = 5;
                    Midlet.score = 0;
                    Midlet.resetGame();
                    Midlet.gameStarting = true;
                    midlet.startGame();
                }
            }

            public final void paintExtra(Graphics g) {}

            public final void onHide() {}
        };

        menu.open(1);
        // Puts the menu's bottom edge margin * 2 + 10 pixels above the screen bottom, using the
        // height the menu has after open(1); for example, a 320-pixel screen, height 100 and
        // margin 5 give 320 - 100 - 10 - 10 = 200.
        menu.top = Midlet.screenHeight - menu.height - Midlet.margin * 2 -
                  10;
    }

    public final void keyPressed(int keyCode) {
        if (midlet.loading) {
            return;
        }
        if (!splashShowing) {
            // menuOpened keeps a later key from rebuilding the menu once it has been built.
            if (menu == null && !menuOpened) {
                openMenu();
                menu.open(28);
                refresh();
            } else {
                // A selectedIndex above 0 is the state in which paint draws the menu, so only then
                // do keys go to it; otherwise it is reopened with 1.
                if (menu.selectedIndex > 0) {
                    int action = KeyMapper.toAction(keyCode, this);
                    menu.handleKey(action, keyCode);
                } else {
                    menu.open(1);
                }
                refresh();
            }
        }
    }

    public final void refresh() {
        repaint();
    }

    public final void paint(Graphics g) {
        if (painted == false || GameConfig.soundEnabled) {
            if (painted == false) {
                // The screen size is passed to the midlet only on the first paint.
                midlet.setScreenSize(getWidth(), getHeight());
            }
            painted = true;
        }
        if (midlet.loading) {
            drawSplash(g);
        } else {
            if (splashShowing) {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, Midlet.screenWidth, Midlet.screenHeight);
                if (splashImage != null) {
                    g.drawImage(splashImage,
                                (Midlet.screenWidth -
                                 splashImage.getWidth()) /
                                2,
                                (Midlet.screenHeight -
                                 splashImage.getHeight()) /
                                2, 0);
                }
            } else {
                if (introImage != null) {
                    g.drawImage(introImage, 0, 0, 0);
                    if (Midlet.isDemo && demoImage != null) {
                        g.drawImage(demoImage,
                                    (Midlet.screenWidth -
                                     demoImage.getWidth()) /
                                    2,
                                    Midlet.screenHeight - 15 -
                                    demoImage.getHeight(), 0);
                    }
                }
                if (copyImage != null) {
                    g.drawImage(copyImage,
                                (Midlet.screenWidth - 240) / 2,
                                Midlet.screenHeight - 15, 0);
                }
                if (menu != null && menu.selectedIndex > 0) {
                    menu.draw(g, true);
                }
            }
        }
    }

    private void drawSplash(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        try {
            // Any exception while drawing the text is swallowed, which leaves a plain black
            // screen.
            Midlet.font.drawString(g, midlet.texts[0],
                          getWidth() / 2,
                          (getHeight() -
                           Midlet.font.lineHeight) / 2, 1, false);
        } catch (Exception e) {}
    }
}
