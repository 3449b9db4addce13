/*
 * Canvas base class that turns key events into the static bit mask keyState, for a game loop to
 * poll. keyPressed sets bits and keyReleased clears them, and inputCounter counts presses and
 * repeats until every key is up. Direction bits are 1, 2, 4 and 8, and the corner digits set two
 * of them together. Because the statics are shared, all instances read and reset the same input
 * state.
 */
package EvbeVan;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameScreen extends Canvas implements Runnable {

    /**
     * Index order makes keyCodes[d-1] the digit key d for 1 to 9, then star, 0 and pound at 9, 10
     * and 11.
     */
    public int[] keyCodes = new int[] {
            KEY_NUM1, KEY_NUM2, KEY_NUM3,
            KEY_NUM4, KEY_NUM5, KEY_NUM6,
            KEY_NUM7, KEY_NUM8, KEY_NUM9,
            KEY_STAR, KEY_NUM0, KEY_POUND
    };

    public Thread gameThread;
    public static int keyState = 0;
    public static int inputCounter = 0;
    public static int lastKey = 0;

    /**
     * Clears the shared static input state whenever a screen is created.
     */
    public GameScreen() {
        this.gameThread = null;
        keyState = 0;
        inputCounter = 0;
        lastKey = 0;

        setFullScreenMode(true);
    }

    @Override
    public void run() {}

    @Override
    public void paint(Graphics g) {}

    public final void startGame() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Only drops the reference; it neither stops nor interrupts a running thread.
     */
    public final void stopGame() {
        this.gameThread = null;
    }

    @Override
    public final void showNotify() {}

    @Override
    public void hideNotify() {}

    public final int getCanvasHeight() {
        return getHeight();
    }

    /**
     * Fills a four-point shape as triangles (0,1,3) and (1,2,3), which share the edge from point 1
     * to point 3. The points must go around the outline in order, and both arrays need at least
     * four entries.
     */
    public static void fillQuad(Graphics g, int[] xPoints, int[] yPoints, int color) {
        g.setColor(color);
        g.fillTriangle(xPoints[0], yPoints[0], xPoints[1], yPoints[1], xPoints[3], yPoints[3]);
        g.fillTriangle(xPoints[1], yPoints[1], xPoints[2], yPoints[2], xPoints[3], yPoints[3]);
    }

    @Override
    public final void keyPressed(int keyCode) {
        lastKey = keyCode;

        if (lastKey != -6 && lastKey != -7) {
            getGameAction(keyCode);
        }

        // Digit 5 and code -5 set bit 16; star, 0 and pound set 32, 64 and 128.
        if (lastKey == this.keyCodes[4] || lastKey == -5) {
            keyState |= 16;
        }
        else if (lastKey == this.keyCodes[9]) {
            keyState |= 32;
        }
        else if (lastKey == this.keyCodes[10]) {
            keyState |= 64;
        }
        else if (lastKey == this.keyCodes[11]) {
            keyState |= 128;
        }
        else if ((lastKey == this.keyCodes[1] || lastKey == -1)
                 || (lastKey == this.keyCodes[7] || lastKey == -2)
                 || (lastKey == this.keyCodes[3] || lastKey == -3)
                 || (lastKey == this.keyCodes[5] || lastKey == -4)
                 || (lastKey == this.keyCodes[0])
                 || (lastKey == this.keyCodes[2])
                 || (lastKey == this.keyCodes[6])
                 || (lastKey == this.keyCodes[8])
                 || (lastKey == -6)
                 || (lastKey == -7)) {

           // Each direction first clears its opposite: digit 2 / -1 sets 1 and clears 2, and digit
           // 8 / -2 does the reverse. Digit 4 / -3 sets 4 and clears 8, and digit 6 / -4 does the
           // reverse.
           if (lastKey == this.keyCodes[1] || lastKey == -1) {
                keyState &= 65533;
                keyState |= 1;
            }
            else if (lastKey == this.keyCodes[7] || lastKey == -2) {
                keyState &= 65534;
                keyState |= 2;
            }
            else if (lastKey == this.keyCodes[3] || lastKey == -3) {
                keyState &= 65527;
                keyState |= 4;
            }
            else if (lastKey == this.keyCodes[5] || lastKey == -4) {
                keyState &= 65531;
                keyState |= 8;
            }
            else if (lastKey == this.keyCodes[0]) {
                // Corner digits set two bits and clear both opposites: 1 sets 5 (1|4), 3 sets 9
                // (1|8), 7 sets 6 (2|4) and 9 sets 10 (2|8).
                keyState &= 65525;
                keyState |= 5;
            }
            else if (lastKey == this.keyCodes[2]) {
                keyState &= 65529;
                keyState |= 9;
            }
            else if (lastKey == this.keyCodes[6]) {
                keyState &= 65526;
                keyState |= 6;
            }
            else if (lastKey == this.keyCodes[8]) {
                keyState &= 65530;
                keyState |= 10;
            }
            else if (lastKey == -6) {
                // Codes -6 and -7 replace the whole mask rather than adding a bit, dropping any
                // held directions.
                keyState = 256;
            }
            else if (lastKey == -7) {
                keyState = 512;
            }
        }

        inputCounter++;
        if (inputCounter > Integer.MAX_VALUE) {
            inputCounter = Integer.MAX_VALUE;
        }
    }

    @Override
    public final void keyRepeated(int keyCode) {
        inputCounter++;
        if (inputCounter > Integer.MAX_VALUE) {
            inputCounter = Integer.MAX_VALUE;
        }
    }

    @Override
    public final void keyReleased(int keyCode) {
        lastKey = keyCode;

        // Each release clears exactly the bits its press set, so a corner digit drops both of its
        // directions. For example, 65530 clears 1|4 for digit 1.
        if (lastKey == this.keyCodes[4] || lastKey == -5) {
            keyState &= 65519;
        }
        else if (lastKey == this.keyCodes[9]) {
            keyState &= 65503;
        }
        else if (lastKey == this.keyCodes[10]) {
            keyState &= 65471;
        }
        else if (lastKey == this.keyCodes[11]) {
            keyState &= 65407;
        }
        else if (lastKey == this.keyCodes[1] || lastKey == -1) {
            keyState &= 65534;
        }
        else if (lastKey == this.keyCodes[7] || lastKey == -2) {
            keyState &= 65533;
        }
        else if (lastKey == this.keyCodes[3] || lastKey == -3) {
            keyState &= 65531;
        }
        else if (lastKey == this.keyCodes[5] || lastKey == -4) {
            keyState &= 65527;
        }
        else if (lastKey == this.keyCodes[0]) {
            keyState &= 65530;
        }
        else if (lastKey == this.keyCodes[2]) {
            keyState &= 65526;
        }
        else if (lastKey == this.keyCodes[6]) {
            keyState &= 65529;
        }
        else if (lastKey == this.keyCodes[8]) {
            keyState &= 65525;
        }
        else if (lastKey == -6) {
            keyState &= 65279;
        }
        else if (lastKey == -7) {
            keyState &= 65023;
        }

        // Once no bit remains held, the press count starts over at 0.
        lastKey = 0;
        if (keyState == 0) {
            inputCounter = 0;
        }
    }
}
