/*
 * Walks the main menu and the music through the harness: toMenu reaches the menu, presses move the
 * private menuIndex and open screens read back as the private scene byte, and a new game is
 * followed from intro through loading and dialog into play. The music Player is fetched by
 * reflection because showNotify replaces it, so it is read again after each change.
 */
package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Jobs 2, 3 and 16: the main menu's items, a new game up to play, and the music.
 */
public class MenuTest extends GameHarness {

    private static byte scene() {
        return (Byte) get(game, "scene");
    }

    @Test
    public void menuItemsOpenTheirScreensAndGoBack() {
        // From item 0, each press of -4 moves one item down before 53 opens it, and -7 returns to
        // scene 0.
        toMenu();
        press(-4);
        press(53);
        assertEquals(4, scene());
        press(53);
        assertEquals(Boolean.TRUE, get(game, "musicOn"));
        press(-7);
        assertEquals(0, scene());
        press(-4);
        press(53);
        assertEquals(3, scene());
        press(-7);
        press(-4);
        press(53);
        assertEquals(2, scene());
        press(-7);
        press(-4);
        press(53);
        assertEquals(5, scene());
        press(-7);
        assertEquals(0, scene());
        press(-3);
        press(-4);
        assertEquals(4, get(game, "menuIndex"));
        press(53);
        // Confirming the last item and answering with -5 leaves state -1.
        press(-5);
        assertEquals(-1, state());
    }

    @Test
    public void newGameRunsIntroLoadingDialogAndModeChoice() {
        toMenu();
        press(53);
        assertEquals(6, scene());
        // Key 50 leaves the intro (scene 6) for loading, which runs frame by frame until the
        // dialog, state 7.
        press(50);
        assertEquals(1, scene());
        frames(1);
        assertEquals(2, state());
        while (state() == 2) {
            frames(1);
        }
        assertEquals(7, state());
        // The aim choice (state 8) runs a demo player that fires on its own; picking item 1 turns
        // autoFacing off.
        press(-5);
        assertEquals(8, state());
        frames(30);
        assertTrue("the demo player shoots", active(GroundFireCanvas.playerShots) > 0);
        press(-4);
        assertEquals(1, get(game, "menuIndex"));
        assertFalse(player().autoFacing);
        press(53);
        frames(42);
        assertEquals(4, state());
        assertEquals(0, GroundFireCanvas.phase);
        assertTrue(player().isAlive());
        // Play starts with the player 158 below the camera top.
        assertEquals(GroundFireCanvas.cameraY + 158, player().posX);
    }

    @Test
    public void musicLoopsStopsWhenHiddenAndRestartsWhenShown() {
        toPlay(-6);
        Player music = (Player) get(game, "musicPlayer");
        assertEquals(Player.STARTED, music.getState());
        // Hiding closes the player and pauses the game (phase 1); showing makes a new player and
        // starts it.
        game.hideNotify();
        assertEquals(Player.CLOSED, music.getState());
        assertEquals(1, GroundFireCanvas.phase);
        game.showNotify();
        music = (Player) get(game, "musicPlayer");
        assertEquals(Player.STARTED, music.getState());
        // -2 then two presses of 53 turn music off from the pause panel, closing the player.
        press(-2);
        press(53);
        press(53);
        assertEquals(Boolean.FALSE, get(game, "musicOn"));
        assertEquals(Player.CLOSED, music.getState());
    }
}
