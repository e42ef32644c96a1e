/**
 * Moving, animated game object whose behaviour depends on its kind. update advances the sprite one
 * step and returns false when it should be removed. Kind 3 rises each step. Other kinds expire on
 * their 22nd update. Kind 1 moves sideways and loops 8 frames, while kinds 0 and 2 end after their
 * fourth frame. Any sprite that leaves the field is also removed. width and height look up Midlet
 * tables by kind, with kind 9 using entry 0.
 */
public final class Sprite {
    public int x, y, speed, power;
    public byte kind, frame, direction, age;

    public Sprite(int x, int y, int type, boolean special, int dir, int spd,
                  int pwr) {
        kind = (byte) type;
        // kind must be set first because height() and width() index their tables by it.
        this.x = x - height() / 2;
        if (special) {
            this.y = y - width() / 2;
        } else {
            this.y = y;
        }
        frame = 0;
        direction = (byte) dir;
        age = 0;
        speed = spd;
        power = pwr;
    }

    public final boolean update() {

        age++;
        // Kind 3 never reaches the age check, so it is removed only by the bounds test below.
        if (kind == 3) {
            y -= GameConfig.moveSteps[kind];
        } else if (age == 22) {
            return false;
        } else if (kind == 1) {

            if (direction == 0) {
                x -= GameConfig.moveSteps[kind];
            } else {
                x += GameConfig.moveSteps[kind];
            }
        }

        // Horizontal bounds span from minus the height to the field width, and vertically only the
        // top is checked, against minus the width.
        if ((x > -height() && x < Midlet.fieldWidth)
            && (y > -width())) {

            if (kind == 0 || kind == 2) {

                frame++;
                // Counting from frame 0, the fourth on-screen update makes frame 4 and ends kinds
                // 0 and 2.
                if (frame > 3) {
                    return false;
                }
            } else if (kind == 1) {
                frame++;
                if (frame > 7) {
                    frame = 0;
                }
            }
            return true;

        }
        return false;
    }

    public final int width() {

        if (kind == 9) {
            return Midlet.spriteWidths[0];
        }

        return Midlet.spriteWidths[kind];

    }

    public final int height() {

        if (kind == 9) {
            return Midlet.spriteHeights[0];
        }

        return Midlet.spriteHeights[kind];

    }
}
