/*
 * Stand-in for the phone maker's full-screen canvas, which no package registry serves: a plain MIDP
 * Canvas that switches itself to full-screen mode, so the game's canvas gets the whole 176 by 208
 * screen and the raw key codes.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
