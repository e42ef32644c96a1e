/**
 * Holds the game's shared tuning values and lookup tables as public statics that other classes
 * read directly, such as Sprite reading the movement steps and IntroScreen reading the sound flag.
 * Most fields are not final, so any class can change them at run time.
 */
public final class GameConfig {
    public static int startLives = 4;
    public static int startTime = 12;
    public static int bonusThreshold = 22;
    public static int comboLimit = 3;
    public static int penaltyCount = 4;
    public static int maxCombo = 4;
    
    /**
     * Has 83 entries in rows of 16, 15, 14, 13, 13 and 12, matching glyphSpacings row for row, so
     * the two arrays pair up by index.
     */
    public static final int[] glyphWidths = {
        6, 5, 5, 5, 7, 6, 8, 5, 6, 6, 6, 7, 8, 7, 7, 8,
        5, 5, 6, 7, 6, 7, 7, 6, 8, 9, 5, 8, 7, 6, 9,
        5, 5, 4, 5, 5, 6, 5, 5, 6, 5, 5, 2, 5, 4,
        2, 2, 2, 4, 4, 4, 6, 5, 5, 6, 6, 5, 7,
        7, 4, 6, 6, 5, 8, 7, 7, 5, 8, 6, 6, 6,
        6, 6, 10, 7, 6, 7, 5, 7, 7, 7, 7
    };
    
    public static final int[] glyphSpacings = {
        4, 3, 3, 3, 5, 3, 5, 3, 4, 4, 3, 4, 5, 3, 4, 4,
        3, 3, 3, 3, 5, 3, 4, 3, 5, 6, 3, 5, 4, 3, 6,
        3, 4, 3, 3, 3, 4, 3, 3, 3, 3, 3, 1, 3, 2,
        1, 1, 1, 2, 2, 3, 4, 3, 3, 3, 3, 4, 3,
        3, 1, 3, 4, 1, 5, 3, 4, 3, 3, 3, 3, 3,
        3, 3, 5, 3, 3, 3, 2, 5, 5, 5, 5
    };
    
    public static final int[] bulletSpeeds = {21, 15, 37};
    
    public static final int[] bulletOffsets = {0, 21, 36};
    
    public static boolean soundEnabled = false;
    
    public static int maxEnemies = 8;
    public static int spawnInterval = 5;
    
    public static final int[] steerAngles = {-10, -8, -6, -4, 0, 4, 6, 8, 10};
    
    // Per-kind movement step used by Sprite.update()
    public static int[] moveSteps = {0, 10, 0, 10};
    
    public static int[] fireCooldowns = {6, 3, 3, 4, 3, 1, 4};
    
    public static int[] hitPoints = {32, 15, 17, 17, 29, 47, 32};
    
    /**
     * Has 13 rows of 4 values, the same shape as tileFlags, so a row and column index fits both
     * tables.
     */
    public static int[][] levelMap = {
        {28, 21, 30, 32}, 
        {0, 15, 16, 12},    
        {19, 17, 10, 14},
        {52, 15, 15, 24},    
        {25, 28, 26, 30},   
        {0, 23, 0, 0},      
        {22, 0, 0, 0},      
        {0,0,0,0},
        {0,0,0,0},
        {0,0,0,0},
        {0,0,0,0},
        {0,0,0,0},
        {0,0,0,0}
    };
    
    public static int[][] tileFlags = {
        {0,0,0,0},
        {0,0,0,0},
        {0,0,0,0},
        {0,0,0,0},
        {0,0,0,0},
        {0,0,0,0},
        {0,0,0,0},
        {0,0,0,0},
        {0,0,0,0},
        {0,0,0,0},
        {0,0,0,0},
        {0,0,0,0},
        {0,0,0,0}
    };
    
    public static int lineHeight = 28;
    
    public static byte startLevel = 3;

    // Entry 5 is the height of the strip below the play area before its 8/7, read by TileMap.
    public static int[] sizes = {0, 0, 0, 0, 0, 14};
}
