/*
 * Checks the menu, bitmap font, image bank, line and rectangle helpers, key mapping, tile map,
 * sprite, actor and save data against a phone emulator that is started once for the whole class.
 * Each test builds its own objects, but several tests assign static fields of Midlet first
 * (heights, sprite sizes, field width, hideObject). Those values stay in place for any test that
 * runs later.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the title and the game rest on, each class's cases together. */
public class RulesTest {

    static Midlet midlet;

    @BeforeClass
    public static void startPhone() {
        midlet = Phone.start();
        // The tests need a running midlet, so setup waits until Midlet.screenWidth turns positive,
        // with 5000 as the limit passed to waitFor.
        Phone.waitFor(() -> Midlet.screenWidth > 0, 5000);
    }

    @Test
    public void menuPagesSelectsAndGoesBack() {
        // The anonymous menu bumps these counters: index 0 counts onSelect calls and index 1
        // counts onHide calls. An array is used because the anonymous class can only change a
        // variable it captures through a final reference.
        final int[] calls = new int[2];
        MenuScreen menu = new MenuScreen() {
            {
                // An instance initializer runs load during construction, so the menu is ready
                // before open is called; the last argument turns wrapping off.
                load(midlet, 0, "/mainmenu.txt", "/mainmenu.str", false);
            }

            public void onSelect() {
                calls[0]++;
            }

            public void paintExtra(Graphics g) {}

            public void onHide() {
                calls[1]++;
            }
        };
        menu.open(1);
        // itemIds[0] holds the id of the open page itself, and the items follow it. That is why
        // selection starts at index 1, not 0.
        assertArrayEquals(new byte[] {1, 7, 28}, menu.itemIds);
        assertEquals(1, menu.selectedIndex);
        menu.handleKey(KeyMapper.upCode, 0);
        assertEquals("no wrap at the top", 1, menu.selectedIndex);
        menu.handleKey(KeyMapper.downCode, 0);
        menu.handleKey(KeyMapper.downCode, 0);
        // Moving down twice from index 1 stops at 2, the last item, instead of wrapping.
        assertEquals("no wrap at the bottom", 2, menu.selectedIndex);

        // Moving back to index 1 puts the cursor on item 7, which the left soft key then opens as
        // a page.
        menu.handleKey(KeyMapper.upCode, 0);
        menu.handleKey(KeyMapper.softLeftResult, 0);
        assertArrayEquals("an item that is a page opens it", new byte[] {7, '2', '3', '4'},
                menu.itemIds);
        menu.handleKey(KeyMapper.fireCode, 0);
        assertEquals("EASY goes to onSelect", 1, calls[0]);
        menu.handleKey(KeyMapper.softRightResult, 0);
        assertEquals("back to the main page", 1, menu.itemIds[0]);
        menu.handleKey(KeyMapper.softRightResult, 0);
        // The right soft key steps back one page at a time. On the main page it hides the menu,
        // which resets the selection to 0 and calls onHide once.
        assertEquals("hidden from the main page", 0, menu.selectedIndex);
        assertEquals(1, calls[1]);

        MenuScreen wrapping = new MenuScreen() {
            {
                load(midlet, 0, "/mainmenu.txt", "/mainmenu.str", true);
            }

            public void onSelect() {}

            public void paintExtra(Graphics g) {}

            public void onHide() {}
        };
        wrapping.open(7);
        wrapping.handleKey(KeyMapper.upCode, 0);
        // With wrapping on, moving up from index 1 on page 7 goes to the last item, 3, and moving
        // down from 3 goes back to 1.
        assertEquals(3, wrapping.selectedIndex);
        wrapping.handleKey(KeyMapper.downCode, 0);
        assertEquals(1, wrapping.selectedIndex);
    }

    @Test
    public void bitmapFontWrapsByMeasuredWidthAndAtMarkers() {
        // "AB" measures 5 + 1 + 6 + 1 = 13; a space 3
        BitmapFont font = new BitmapFont("/images/font.png", "AB", 3, 11, new int[] {5, 6}, 1);
        // "AB AB" measures 13 + 3 + 13 = 29, which fits in 30. Adding " AB" would bring it to 45,
        // so the third word starts a new line and each line ends in \r.
        assertEquals("AB AB\rAB\r", font.wrapText("AB AB AB", 30));
        assertEquals(2, font.lineCount);
        // A width of 45 fits all three words (13 + 3 + 13 + 3 + 13 = 45), which shows that a line
        // exactly as wide as the limit is allowed.
        assertEquals("AB AB AB\r", font.wrapText("AB AB AB", 45));
        assertEquals(1, font.lineCount);
        // A tilde forces a line break even when there is plenty of width left.
        assertEquals("AB\rAB\r", font.wrapText("AB~AB", 100));
        assertEquals(2, font.lineCount);
    }

    @Test
    public void imageBankReadsEachImageAtItsOffset() throws Exception {
        ImageBank all = new ImageBank(), some = new ImageBank();
        all.open("/vintiles2.pak");
        all.markUsed(0, 5);
        all.refreshCache();
        // This reads all of images 0 to 4 together, giving reference pixels to compare with the
        // images read on their own below.
        Image[] tiles = all.getImageRange(0, 5);
        some.open("/vintiles2.pak");
        some.markUsed(3, 1);
        some.refreshCache();        // skips the images before it
        // The top-left pixel of image 3, read alone, matches the one from the full read. This
        // shows the bank finds each image at its own offset.
        assertEquals(Phone.pixel(tiles[3], 0, 0), Phone.pixel(some.getImageRange(3, 1)[0], 0, 0));
        some.markUsed(1, 1);
        some.refreshCache();        // goes back before the last image read
        assertEquals(Phone.pixel(tiles[1], 0, 0), Phone.pixel(some.getImageRange(1, 1)[0], 0, 0));
    }

    @Test
    public void gameUtilLinesAndOverlaps() {
        // getLine counts lines from 1. It returns null past the last line, and also for an empty
        // string.
        assertEquals("B", GameUtil.getLine("A\rB\rC", 2));
        assertNull(GameUtil.getLine("A\rB", 3));
        assertNull(GameUtil.getLine("", 1));
        assertEquals(2, GameUtil.countLines("A\rB"));
        // A trailing \r does not add an extra empty line to the count.
        assertEquals(2, GameUtil.countLines("A\rB\r"));
        assertTrue(GameUtil.rectsOverlap(0, 0, 10, 10, 9, 9, 10, 10));
        // The rectangles are given as x, y, width, height. The first spans 0 to 10 and the second
        // starts at 10, so they only touch; an overlap needs at least one shared pixel, as in the
        // 9,9 case.
        assertFalse("a shared edge is no overlap", GameUtil.rectsOverlap(0, 0, 10, 10, 10, 0, 10, 10));
    }

    @Test
    public void keyMapperGivesSoftKeysArrowsAndDigits() {
        // toAction is given the canvas the emulator is showing now.
        Canvas c = (Canvas) Phone.current();
        assertEquals(KeyMapper.softLeftResult, KeyMapper.toAction(Phone.SOFT_LEFT, c));
        assertEquals(KeyMapper.softRightResult, KeyMapper.toAction(Phone.SOFT_RIGHT, c));
        assertEquals(KeyMapper.upCode, KeyMapper.toAction(Phone.UP, c));
        assertEquals(KeyMapper.downCode, KeyMapper.toAction(Canvas.KEY_NUM8, c));
        assertEquals(KeyMapper.leftCode, KeyMapper.toAction(Phone.LEFT, c));
        assertEquals(KeyMapper.rightCode, KeyMapper.toAction(Canvas.KEY_NUM6, c));
        assertEquals(KeyMapper.fireCode, KeyMapper.toAction(Phone.FIRE, c));
        assertEquals(KeyMapper.fireCode, KeyMapper.toAction(Canvas.KEY_NUM5, c));
        // Keys that have no mapping return 0.
        assertEquals(0, KeyMapper.toAction(Canvas.KEY_NUM0, c));
    }

    @Test
    public void tileMapCollisionHazardsAndHiddenExit() {
        // Both height tables point to the same zeroed array.
        Midlet.typeHeights = Midlet.heights = new int[7];
        TileMap map = new TileMap(4, 3, GameConfig.startLevel);
        assertNull(Midlet.errorMessage);
        map.tiles[1][0] = 3;
        map.tiles[2][0] = 39;
        map.tiles[1][1] = 28;
        map.tiles[2][1] = 29;
        map.tiles[3][1] = 30;
        assertEquals(0, map.getCollision(0, 0));
        // Tile 3 gives collision value 1 and tile 39 gives 2. Empty tiles and any position off the
        // map give 0.
        assertEquals(1, map.getCollision(1, 0));
        assertEquals(2, map.getCollision(2, 0));
        assertEquals("off the map", 0, map.getCollision(-1, 0));
        assertEquals("spikes can be walked on", 0, map.getCollision(1, 1));
        assertTrue(map.isHazard(1, 1));
        assertTrue(map.isHazard(2, 1));
        assertFalse(map.isHazard(3, 1));
        assertFalse(map.isHazard(9, 9));

        map.objectCount = 1;
        // allocObjects has to run after objectCount is set and before setObject fills slot 0.
        map.allocObjects();
        map.setObject(0, 1, 2, 1);
        Image screen = Image.createImage(64, 48);
        Midlet.hideObject = 1;
        map.drawObjects(screen.getGraphics(), 0, 0);
        assertNotEquals("the exit hides while enemies are left", 0xF0D020,
                Phone.pixel(screen, 40, 24) & 0xFFFFFF);
        Midlet.hideObject = 0;
        map.drawObjects(screen.getGraphics(), 0, 0);
        assertEquals(0xF0D020, Phone.pixel(screen, 40, 24) & 0xFFFFFF);
    }

    static int updatesUntilEnd(Sprite s) {
        // The count starts at 1 so that it includes the last update call, the one that returns
        // false. For example, five true results followed by one false give 6.
        int n = 1;
        while (s.update()) {
            n++;
        }
        return n;
    }

    @Test
    public void spriteEndsLeavingTheFieldAgedOrAnimated() {
        Midlet.spriteWidths = Midlet.spriteHeights = new int[] {16, 6};
        Midlet.fieldWidth = 100;
        assertEquals("right edge: x 57..97, then 107", 6,
                updatesUntilEnd(new Sprite(50, 20, 1, true, 1, 0, 0)));
        assertEquals("left edge: x 7, -3, then -13", 3,
                updatesUntilEnd(new Sprite(20, 20, 1, true, 0, 0, 0)));
        // With a field this wide the sprite never reaches an edge, so only its age ends it.
        Midlet.fieldWidth = 10000;
        assertEquals("age 22", 22, updatesUntilEnd(new Sprite(50, 20, 1, true, 1, 0, 0)));
        assertEquals("explosion frames 1..3", 4, updatesUntilEnd(new Sprite(50, 20, 0, true, 0, 0, 0)));
    }

    @Test
    public void actorFramesCycle() {
        Actor a = new Actor();
        for (int frame : new int[] {1, 2, 3, 4, 1}) {
            a.nextFrame();
            assertEquals(frame, a.frame);
        }
        a.type = 2;
        // Setting frame to 0 makes the next nextFrame call start the type 2 cycle at 1.
        a.frame = 0;
        for (int frame : new int[] {1, 2, 1}) {
            a.nextFrame();
            assertEquals(frame, a.frame);
        }
    }

    @Test
    public void saveDataRoundTripAndSignatureCheck() {
        SaveData out = new SaveData("rules", "SIG1");
        out.appendString(out.data);
        out.writeInt(250);
        out.save();
        SaveData in = new SaveData("rules", "SIG1");
        in.load();
        // A load with the same name and signature matches, and the stored integer reads back as
        // 250.
        assertFalse(in.differs());
        assertEquals(250, in.readInt());
        SaveData other = new SaveData("rules", "SIG2");
        other.load();
        // A different signature is reported as differing, and so is a name that was never saved.
        assertTrue(other.differs());
        SaveData missing = new SaveData("none", "SIG1");
        missing.load();
        assertTrue(missing.differs());
    }
}
