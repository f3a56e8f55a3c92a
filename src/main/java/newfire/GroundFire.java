package newfire;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GroundFire extends MIDlet {
    static GroundFire instance = null;
    /**
     * The canvas is built when the class loads, before the constructor runs, and this static field
     * shares it.
     */
    static GroundFireCanvas gameScreen = new GroundFireCanvas();

    public GroundFire() {
        instance = this;
    }

    public void startApp() {
        // startApp runs again when the app resumes after a pause, and the thread is already running.
        if (!gameScreen.gameThread.isAlive()) {
            gameScreen.gameThread.start();
        }
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
        instance = null;
    }
}
