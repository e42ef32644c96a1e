/*
 * Runs the game loop: the constructor loads the sheets and the first level, then starts a thread
 * that calls tick every 50 ms unless the level's text is showing, repaints, and calls the Midlet's
 * endGame once running turns false. Key events set the held action that tick reads. tick moves the
 * player, the shots and the on-screen enemies, settles hits, lost lives and the exit, then
 * recentres the camera that paint uses. tick, paint and keyPressed synchronize on the screen, so
 * the player, enemies, sprites, map and camera change between frames, never during one.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays one level at a time from /levels/<level>.dat: width, height, the tile ids (x outer, y
 * inner), then the objects and the actors, each as a count and type, tile x, tile y; actor 0 is
 * the player. The last level done, the last life lost or the right soft key ends the game.
 */
public final class GameScreen extends ScreenBase implements Runnable {

    /**
     * Reaching the exit on this level ends the game instead of loading another.
     */
    private static final int lastLevel = 4;
    private static final int actorTypes = 3;   // sheets /images/actor0..2.png
    private static final int actorFrames = 5;  // frames 0..4 in a row, the second row facing left
    private static final int spriteKinds = 2;  // sheets /images/sprite0..1.png, square frames
    /**
     * With a 50 ms tick this is 80 pixels a second.
     */
    private static final int step = 4;         // the player's step in pixels a tick
    private static final int tickMillis = 50;
    private static final int enemyScore = 100;

    private final Midlet midlet;
    private final Image[] actorImages = new Image[actorTypes];
    private final Image[] spriteImages = new Image[spriteKinds];

    TileMap map;
    Actor player;
    /**
     * The Actors read after the player; its size is the count of enemies left, which hideObject
     * mirrors.
     */
    final Vector enemies = new Vector();
    /**
     * Shots and the blasts left where enemies were hit; tick drops each one whose update returns
     * false.
     */
    final Vector sprites = new Vector();
    /**
     * keyPressed and tick clear it on their threads while the loop in run reads it on the game
     * thread.
     */
    volatile boolean running = true;

    /**
     * startX and startY are the respawn point, camX and camY the level pixel at the view's top
     * left, and action the held key's action code, 0 when none.
     */
    private int startX, startY, camX, camY, action;

    public GameScreen(Midlet m) {
        midlet = m;
        // Sized from GameConfig.fireCooldowns; the loop below fills only the first actorTypes
        // entries.
        Midlet.typeWidths = new int[GameConfig.fireCooldowns.length];
        Midlet.typeHeights = Midlet.heights = new int[GameConfig.fireCooldowns.length];
        Midlet.spriteWidths = new int[spriteKinds];
        Midlet.spriteHeights = new int[spriteKinds];
        try {
            for (int i = 0; i < actorTypes; i++) {
                actorImages[i] = Image.createImage("/images/actor" + i + ".png");
                // Five frames across and two rows, so a 100 by 40 sheet gives 20 by 20 frames.
                Midlet.typeWidths[i] = actorImages[i].getWidth() / actorFrames;
                Midlet.typeHeights[i] = actorImages[i].getHeight() / 2;
            }
            for (int i = 0; i < spriteKinds; i++) {
                spriteImages[i] = Image.createImage("/images/sprite" + i + ".png");
                // Square frames side by side, so the sheet's height gives both frame sizes.
                Midlet.spriteWidths[i] = Midlet.spriteHeights[i] = spriteImages[i].getHeight();
            }
        } catch (IOException e) {
            // Paint shows this message at the top left of the screen.
            Midlet.errorMessage = "error in sprites";
        }
        // The level must exist before the thread starts, since the first tick reads player and
        // map.
        loadLevel();
        new Thread(this).start();
    }

    private void loadLevel() {
        // Cleared first so nothing carries over from the level before.
        enemies.removeAllElements();
        sprites.removeAllElements();
        try {
            ResourceReader reader = new ResourceReader("/levels/" + Midlet.level + ".dat");
            int width = reader.readByte();
            int height = reader.readByte();
            map = new TileMap(width, height, Midlet.level);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    map.tiles[x][y] = reader.readByte();
                }
            }
            // allocObjects needs objectCount set, and must run before any setObject.
            map.objectCount = reader.readByte();
            map.allocObjects();
            for (int i = 0; i < map.objectCount; i++) {
                map.setObject(i, reader.readByte(), reader.readByte(), reader.readByte());
            }
            int count = reader.readByte();
            for (int i = 0; i < count; i++) {
                Actor a = new Actor();
                a.type = reader.readByte();
                // Tile coordinates become pixels: tile 3 with 16-pixel tiles gives x = 48.
                a.x = reader.readByte() * Midlet.tileSize;
                // TileMap's verticalOffset centres type 2 on its tile.
                a.y = reader.readByte() * Midlet.tileSize - (a.type == 2 ? Midlet.verticalOffset : 0);
                if (i == 0) {
                    player = a;
                } else {
                    // Half the difficulty, rounded down: difficulty 7 gives 3 pixels a tick,
                    // difficulty 1 gives 0.
                    a.speed = (byte) (Midlet.difficulty / 2);
                    enemies.addElement(a);
                }
            }
            reader.close();
        } catch (IOException e) {
            Midlet.errorMessage = "error in level " + Midlet.level;
        }
        startX = player.x;
        startY = player.y;
        Midlet.fieldWidth = Midlet.levelWidth;
        // The exit only works once this count of enemies left reaches 0.
        Midlet.hideObject = enemies.size();
        follow();
    }

    public void run() {
        while (running) {
            // While the level's text shows the world stands still, but repaint keeps drawing that
            // text.
            if (!Midlet.gameStarting) {
                tick();
            }
            repaint();
            try {
                Thread.sleep(tickMillis);
            } catch (InterruptedException e) {}
        }
        map.releaseObjectImages();
        midlet.endGame();
    }

    synchronized void tick() {
        Actor p = player;
        // Counts ticks since the last shot, capped at the cooldown, so holding fire shoots once
        // per cooldown.
        if (p.timer < p.getFireCooldown()) {
            p.timer++;
        }
        if (action == KeyMapper.fireCode) {
            if (p.timer >= p.getFireCooldown()) {
                p.timer = 0;
                // The shot starts at the player's centre; its direction argument follows whether
                // the player faces left (direction 2).
                sprites.addElement(new Sprite(p.x + p.getWidth() / 2, p.y + p.getHeight() / 2, 1,
                        true, p.direction == 2 ? 0 : 1, GameConfig.moveSteps[1], 1));
            }
        } else if (action >= KeyMapper.upCode && action <= KeyMapper.rightCode) {
            int dx = action == KeyMapper.leftCode ? -step : action == KeyMapper.rightCode ? step : 0;
            int dy = action == KeyMapper.upCode ? -step : action == KeyMapper.downCode ? step : 0;
            if (dx != 0) {
                // Only sideways moves turn the player; up and down keep the facing.
                p.direction = (byte) (dx < 0 ? 2 : 0);
            }
            // All or nothing: if any corner would land in a solid tile the player stays put,
            // though it still animates.
            if (!blocked(p.x + dx, p.y + dy, p.getWidth(), p.getHeight())) {
                p.x += dx;
                p.y += dy;
            }
            p.nextFrame();
        }

        // Walks backwards so removing an element does not skip the next one.
        for (int i = sprites.size() - 1; i >= 0; i--) {
            Sprite s = (Sprite) sprites.elementAt(i);
            if (!s.update()) {
                sprites.removeElementAt(i);
            } else if (s.kind == 1) {
                for (int j = enemies.size() - 1; j >= 0; j--) {
                    Actor e = (Actor) enemies.elementAt(j);
                    if (GameUtil.rectsOverlap(s.x, s.y, s.width(), s.height(),
                            e.x, e.y, e.getWidth(), e.getHeight())) {
                        enemies.removeElementAt(j);
                        // The shot is replaced in place by a kind-0 sprite at the enemy's centre,
                        // so index i stays valid and the same update check retires it later.
                        sprites.setElementAt(new Sprite(e.x + e.getWidth() / 2,
                                e.y + e.getHeight() / 2, 0, true, 0, 0, 0), i);
                        Midlet.score += enemyScore;
                        Midlet.hideObject--;
                        // One shot hits at most one enemy.
                        break;
                    }
                }
            }
        }

        boolean hit = false;
        for (int i = 0; i < enemies.size(); i++) {
            Actor e = (Actor) enemies.elementAt(i);
            // Only enemies inside the camera's view move, but any enemy can still touch the
            // player.
            if (GameUtil.inViewport(e.x, e.y, camX, camY, Midlet.viewWidth, Midlet.playAreaHeight)) {
                int dx = e.direction == 2 ? -e.speed : e.speed;
                // Enemies pace sideways, turning round when a wall is ahead.
                if (blocked(e.x + dx, e.y, e.getWidth(), e.getHeight())) {
                    e.direction = (byte) (e.direction == 2 ? 0 : 2);
                } else {
                    e.x += dx;
                }
                e.nextFrame();
            }
            hit |= GameUtil.rectsOverlap(p.x, p.y, p.getWidth(), p.getHeight(),
                    e.x, e.y, e.getWidth(), e.getHeight());
        }

        // Judged by the tile under the player's centre, so touching a hazard's edge costs nothing.
        if (hit || map.isHazard((p.x + p.getWidth() / 2) / Midlet.tileSize,
                (p.y + p.getHeight() / 2) / Midlet.tileSize)) {
            loseLife();
        } else if (Midlet.hideObject == 0) {
            for (int i = 0; i < map.objectCount; i++) {
                if (map.objectType[i] == 1 && GameUtil.rectsOverlap(p.x, p.y, p.getWidth(),
                        p.getHeight(), map.objectX[i], map.objectY[i],
                        Midlet.objectWidths[1], Midlet.objectHeights[1])) {
                    nextLevel();
                    // Skips follow, since loadLevel has already centred the camera on the new
                    // level's player.
                    return;
                }
            }
        }
        follow();
    }

    private boolean blocked(int x, int y, int w, int h) {
        int t = Midlet.tileSize;
        // Tests the four corner pixels: with 16-pixel tiles a 20-wide actor at x = 30 checks
        // columns 30/16 = 1 and 49/16 = 3.
        return map.getCollision(x / t, y / t) != 0 || map.getCollision((x + w - 1) / t, y / t) != 0
                || map.getCollision(x / t, (y + h - 1) / t) != 0
                || map.getCollision((x + w - 1) / t, (y + h - 1) / t) != 0;
    }

    private void loseLife() {
        // When the last life goes, a continue restores startLives; with no continues left the game
        // ends.
        if (--Midlet.lives <= 0) {
            if (Midlet.continues <= 0) {
                running = false;
                return;
            }
            Midlet.continues--;
            Midlet.lives = GameConfig.startLives;
        }
        // Enemies keep their places; only the player returns to the start.
        player.x = startX;
        player.y = startY;
        map.initialized = false;
    }

    private void nextLevel() {
        if (Midlet.level == lastLevel) {
            running = false;
            return;
        }
        map.releaseObjectImages();
        Midlet.level++;
        // Shows the next level's text; ticks pause until a key clears it.
        Midlet.gameStarting = true;
        loadLevel();
    }

    /** Keeps the camera on the player, inside the level. */
    private void follow() {
        // E.g. with a 240-wide view and the player's centre at x = 50, 50 - 120 = -70 clamps to 0.
        camX = Math.max(0, Math.min(player.x + player.getWidth() / 2 - Midlet.viewWidth / 2,
                Midlet.levelWidth - Midlet.viewWidth));
        camY = Math.max(0, Math.min(player.y + player.getHeight() / 2 - Midlet.playAreaHeight / 2,
                Midlet.levelHeight - Midlet.playAreaHeight));
    }

    public synchronized void keyPressed(int keyCode) {
        // The first key after the level's text only dismisses it.
        if (Midlet.gameStarting) {
            Midlet.gameStarting = false;
            return;
        }
        action = KeyMapper.toAction(keyCode, this);
        // The game ends at the loop's next check of running.
        if (action == KeyMapper.softRightResult) {
            running = false;
        }
    }

    /** Only the held key's release stops it: a release may come after the next key's press. */
    public void keyReleased(int keyCode) {
        if (KeyMapper.toAction(keyCode, this) == action) {
            action = 0;
        }
    }

    public synchronized void paint(Graphics g) {
        int w = Midlet.screenWidth, h = Midlet.screenHeight, margin = Midlet.margin;
        BitmapFont font = Midlet.font;
        // texts: 0 loading, 1..3 the strip's labels, level + 1 the level's text
        String[] texts = midlet.texts;
        if (Midlet.gameStarting) {
            g.setColor(0);
            g.fillRect(0, 0, w, h);
            // Indexed by level + 1, so level 3 shows texts[4].
            font.drawParagraph(g, texts[Midlet.level + 1], w / 2, h / 3, w - 2 * margin, 1, true);
            return;
        }
        // World positions become screen ones by subtracting the camera and adding the view's
        // offset.
        map.render(g, camX, camY);
        drawActor(g, player);
        for (int i = 0; i < enemies.size(); i++) {
            drawActor(g, (Actor) enemies.elementAt(i));
        }
        for (int i = 0; i < sprites.size(); i++) {
            Sprite s = (Sprite) sprites.elementAt(i);
            SpriteDrawer.drawClipped(g, spriteImages[s.kind], s.frame * s.width(), 0, s.width(),
                    s.height(), 0, s.x - camX + Midlet.viewX, s.y - camY + Midlet.viewY,
                    Graphics.TOP | Graphics.LEFT);
        }

        // The status strip fills everything below the play area.
        int y = Midlet.playAreaHeight;
        g.setColor(0);
        g.fillRect(0, y, w, h - y);
        font.drawString(g, texts[1] + Midlet.score, margin, y + 4, 0, true);
        font.drawString(g, texts[2] + Midlet.lives, w - margin, y + 4, 2, true);
        font.drawString(g, texts[3] + midlet.bestScore, margin,
                y + 8 + font.lineHeight, 0, true);
        if (Midlet.errorMessage != null) {
            g.setColor(0xffffff);
            g.drawString(Midlet.errorMessage, margin, margin, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawActor(Graphics g, Actor a) {
        int aw = a.getWidth();
        // The frame's column comes from a.frame, and the facing is passed with it as direction.
        SpriteDrawer.drawClipped(g, actorImages[a.type], a.frame * aw, 0, aw, a.getHeight(),
                a.direction, a.x - camX + Midlet.viewX, a.y - camY + Midlet.viewY,
                Graphics.TOP | Graphics.LEFT);
    }
}
