import javax.microedition.lcdui.Canvas;

public final class KeyMapper {
    // Action codes
    public static int upCode = 1;
    public static int downCode = 2;
    public static int leftCode = 3;
    public static int rightCode = 4;
    public static int fireCode = 5;
    public static int softLeftResult = 6;
    public static int softRightResult = 7;
    
    // Soft key values
    public static int softLeftKey = -6;
    public static int softRightKey = -7;
    
    /**
     * Maps a key press to an action code.
     * Returns 0 if no action.
     */
    public static int toAction(int keyCode, Canvas c) {
        // Soft keys are tested before any game action.
        if (keyCode == softLeftKey) {
            return softLeftResult;
        } else if (keyCode == softRightKey) {
            return softRightResult;
        } else if (c.getGameAction(keyCode) == Canvas.RIGHT || keyCode == Midlet.keyRight) {
            return rightCode;
        } else if (c.getGameAction(keyCode) == Canvas.LEFT || keyCode == Midlet.keyLeft) {
            return leftCode;
        } else if (c.getGameAction(keyCode) == Canvas.UP || keyCode == Midlet.keyUp) {
            return upCode;
        } else if (c.getGameAction(keyCode) == Canvas.DOWN || keyCode == Midlet.keyDown) {
            return downCode;
        } else if ((c.getGameAction(keyCode) == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) 
                   && !(keyCode == -1 || keyCode == -4)) {
            // Reached by game action FIRE or key 5, but codes -1 and -4 never give fire.
            return fireCode;
        } else {
            return 0;
        }
    }
}
