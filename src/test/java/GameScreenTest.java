/*
 * Plays one game through the emulated phone: setup starts the Midlet, begins an EASY game and
 * clears the level's text, then the tests run in name order on the same screen and static state,
 * each starting where the one before left off. moveTo and shoot change the player under the game's
 * lock so a tick never sees half a move, and tests wait on conditions rather than counting ticks,
 * since the game thread runs on its own.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game played through the game screen that the Midlet makes, in the order of a game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenTest {

    static Midlet midlet;
    static GameScreen game;

    @BeforeClass
    public static void startGame() {
        midlet = Phone.start();
        game = Phone.newGame();
        Phone.press(Phone.FIRE);    // clears the level's text
    }

    /** Puts the player at (x, y) facing right, between two ticks. */
    static void moveTo(int x, int y) {
        synchronized (game) {
            game.player.x = x;
            game.player.y = y;
            game.player.direction = 0;
        }
    }

    /** Shoots e from 48 pixels to its left, and waits until it is gone. */
    static void shoot(Actor e) {
        // From 48 pixels to the left, level with it and facing right, the enemy is in the shot's
        // path.
        moveTo(e.x - 48, e.y);
        Phone.hold(Phone.FIRE);
        // Holding fire shoots again each cooldown until a shot hits.
        Phone.waitFor(() -> !game.enemies.contains(e), 3000);
        Phone.release(Phone.FIRE);
    }

    @Test
    public void a_walkingIntoWallStops() throws Exception {
        Actor p = game.player;
        assertEquals(32, p.x);
        Phone.hold(Phone.LEFT);
        // Releasing a key other than the held one must not clear LEFT.
        Phone.release(Phone.UP);    // a late release of the key before keeps it walking
        Phone.waitFor(() -> p.x == 16, 2000);
        Thread.sleep(300);          // six more steps into the wall
        Phone.release(Phone.LEFT);
        // With 16-pixel tiles, x = 16 is the first pixel right of the solid column 0, so each
        // further step is blocked.
        assertEquals(16, p.x);
        assertEquals(2, p.direction);
        assertEquals(1, game.map.getCollision(0, 2));
    }

    @Test
    public void b_shotThatHitsEnemyScores() {
        int enemies = game.enemies.size();
        Actor e = (Actor) game.enemies.elementAt(0);
        shoot(e);
        // One enemy at 100 points, from a score of 0.
        assertEquals(100, Midlet.score);
        assertEquals(enemies - 1, game.enemies.size());
        assertEquals(enemies - 1, Midlet.hideObject);
    }

    @Test
    public void c_exitShowsOnceAllEnemiesAreShotAndLeadsToNextLevel() throws Exception {
        TileMap map = game.map;
        int exit = 0;
        // Finds the first exit, object type 1.
        while (map.objectType[exit] != 1) {
            exit++;
        }
        moveTo(map.objectX[exit], map.objectY[exit]);
        Thread.sleep(200);
        // Standing on the exit with enemies left must not leave level 3.
        assertEquals("hidden while enemies are left", 3, Midlet.level);

        while (!game.enemies.isEmpty()) {
            shoot((Actor) game.enemies.elementAt(0));
        }
        assertEquals(0, Midlet.hideObject);
        moveTo(map.objectX[exit], map.objectY[exit]);
        // nextLevel builds a new TileMap, so a changed reference marks the switch.
        Phone.waitFor(() -> game.map != map, 2000);
        assertEquals(4, Midlet.level);
        // objectImages is private, read through reflection.
        for (Object img : (Object[]) Phone.field(map, "objectImages")) {
            assertNull("level 3's object images released", img);
        }
        assertTrue("level 4's text shows", Midlet.gameStarting);
        assertEquals(40, game.map.width);
        assertEquals(Midlet.hideObject, game.enemies.size());
    }

    @Test
    public void d_hazardsCostLivesThenContinuesThenTheGameEndsWithBestScoreSaved() {
        Phone.press(Phone.FIRE);    // clears the level's text
        Actor p = game.player;
        int startX = p.x, startY = p.y;
        int hx = 0, hy = 0;
        // Scans row by row for the first hazard tile.
        while (!game.map.isHazard(hx, hy)) {
            if (++hx == game.map.width) {
                hx = 0;
                hy++;
            }
        }
        int score = Midlet.score;
        // One life and one continue: the first hazard spends the continue, the second ends the
        // game.
        Midlet.lives = 1;
        Midlet.continues = 1;
        // Tile to pixels at 16 pixels a tile.
        moveTo(hx * 16, hy * 16);
        Phone.waitFor(() -> Midlet.continues == 0, 2000);
        assertEquals(GameConfig.startLives, Midlet.lives);
        assertEquals(startX, p.x);
        assertEquals(startY, p.y);

        Midlet.lives = 1;
        moveTo(hx * 16, hy * 16);
        Phone.waitFor(() -> Phone.current() instanceof IntroScreen, 3000);
        assertEquals("the new-game page", 7, Phone.menu().itemIds[0]);
        // This game's score became the best, kept in memory and in the record store.
        assertEquals(score, midlet.bestScore);
        SaveData saved = new SaveData("best", "BEST1");
        saved.load();
        assertFalse(saved.differs());
        assertEquals(score, saved.readInt());

        Phone.press(Phone.FIRE);    // EASY again
        Phone.waitFor(() -> Phone.current() instanceof GameScreen, 3000);
        assertEquals(GameConfig.startLevel, Midlet.level);
        assertEquals(0, Midlet.score);
        assertEquals(((GameScreen) Phone.current()).enemies.size(), Midlet.hideObject);
    }
}
