/*
 * Translates a device key code into the action number the browser switches on, with -1 for any
 * unlisted key. The digits map to 4 through 13, star maps to 14 and pound to 15. Codes 1, 2, 5, 6
 * and 8 equal the Canvas game-action constants UP, LEFT, RIGHT, DOWN and FIRE. They share actions
 * 0 to 3 and 19 with the negative codes listed beside them.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyMapper {

    public static int mapKeyToAction(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM1:
                return 5;

            case Canvas.KEY_NUM2:
                return 6;

            case Canvas.KEY_NUM3:
                return 7;

            case Canvas.KEY_NUM4:
                return 8;

            case Canvas.KEY_NUM5:
                return 9;

            case Canvas.KEY_NUM6:
                return 10;

            case Canvas.KEY_NUM7:
                return 11;

            case Canvas.KEY_NUM8:
                return 12;

            case Canvas.KEY_NUM9:
                return 13;

            case Canvas.KEY_NUM0:
                return 4;

            case Canvas.KEY_POUND:
                return 15;

            case Canvas.KEY_STAR:
                return 14;

            case -1:
            case 1:
                return 0;

            case -2:
            case 6:
                return 1;

            case 5:
                return 3;

            case 2:
                return 2;

            case -5:
            case 8:
                return 19;

            case -10:
                return 16;

            case -7:
                return 18;

            case -6:
                return 17;

            case -3:
                return 2;

            case -4:
                return 3;

            default:
                return -1;
        }
    }
}
