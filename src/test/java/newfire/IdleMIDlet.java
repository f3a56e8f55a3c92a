package newfire;

import javax.microedition.midlet.MIDlet;

/**
 * Lets the tests boot the emulator without the game's own thread.
 */
public class IdleMIDlet extends MIDlet {

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
