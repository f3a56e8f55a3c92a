/*
 * Starts the game headlessly in MicroEmulator, then sends key presses and polls the harness state
 * until each expected value appears: 0 at launch, 6, then 1 with music off after key -7, then 3
 * with scene 0 after key 50. A final pause and resume must leave the game thread alive.
 */
package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Job 1: MicroEmulator starts the MIDlet, whose own thread runs the logo, the sound question and
 * the press-a-key screen; a key opens the main menu.
 */
public class StartTest {

    /**
     * Checks every 20 ms for up to 15 seconds and returns the last state seen, so a timeout fails
     * the assertEquals with the actual state instead of hanging.
     */
    private static int waitFor(int wanted) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        int state;
        while ((state = GameHarness.state()) != wanted && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return state;
    }

    @Test
    public void logoSoundQuestionPressKeyThenMenu() throws Exception {
        Headless.main(new String[]{"--appclassloader", "system", "newfire.GroundFire"});
        GameHarness.game = GroundFire.gameScreen;
        assertEquals(0, GameHarness.state());
        assertEquals(6, waitFor(6));
        GroundFire.gameScreen.keyPressed(-7);
        assertEquals(1, waitFor(1));
        assertEquals(Boolean.FALSE, GameHarness.get(GroundFire.gameScreen, "musicOn"));
        GroundFire.gameScreen.keyPressed(50);
        assertEquals(3, waitFor(3));
        assertEquals((byte) 0, GameHarness.get(GroundFire.gameScreen, "scene"));
        GroundFire.instance.pauseApp();
        GroundFire.instance.startApp();
        assertTrue("a resume keeps the one game thread", GroundFire.gameScreen.gameThread.isAlive());
    }
}
