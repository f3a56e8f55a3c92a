package newfire;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Boots MicroEmulator headless, then drives a GroundFireCanvas frame by frame as its run() loop
 * does: updateState, updateByState, paint.
 */
public abstract class GameHarness {

    static GroundFireCanvas game;
    static Image screen;

    @BeforeClass
    public static void bootPhone() {
        if (screen == null) {
            Headless.main(new String[]{"--appclassloader", "system", "newfire.IdleMIDlet"});
            screen = Image.createImage(176, 208);
        }
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.updateState();
            game.updateByState();
            game.paint(screen.getGraphics());
        }
    }

    /** Presses key for one frame and lets it go. */
    static void press(int key) {
        game.keyPressed(key);
        frames(1);
        game.keyReleased(key);
    }

    static void hold(int key, int count) {
        game.keyPressed(key);
        frames(count);
        game.keyReleased(key);
    }

    static PlayerSprite player() {
        return GroundFireCanvas.player;
    }

    static GameResources resources() {
        return GroundFireCanvas.resources;
    }

    /** Stops the level's own spawns, so that a test places what it needs. */
    static void noSpawns() {
        GroundFireCanvas.enemyCount = (byte) resources().enemyTypes.length;
    }

    static int alive(Sprite[] pool) {
        int count = 0;
        for (int i = 0; i < pool.length; i++) {
            if (pool[i].isAlive()) {
                count++;
            }
        }
        return count;
    }

    static int active(Shot[] pool) {
        int count = 0;
        for (int i = 0; i < pool.length; i++) {
            if (pool[i].isActive()) {
                count++;
            }
        }
        return count;
    }

    static int state() {
        return ((Number) get(game, "state")).intValue();
    }

    static Object get(Object owner, String name) {
        try {
            Field field = GroundFireCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /** A new canvas taken from the logo to the main menu, with a fresh game's values. */
    static void toMenu() {
        toMenu(-7);
    }

    /** soundKey answers the sound question: -6 music on, -7 off. */
    static void toMenu(int soundKey) {
        GroundFireCanvas.phase = 0;
        GroundFireCanvas.enemyCount = 0;
        PlayerSprite.lives = 0;
        Sprite.bombStock = 3;
        Sprite.money = 0;
        game = new GroundFireCanvas();
        frames(53);
        press(soundKey);
        press(53);
        frames(1);
    }

    /** From the main menu into play on level 0 (intro, loading, dialog, aim mode 0). */
    static void toPlay() {
        toPlay(-7);
    }

    static void toPlay(int soundKey) {
        toMenu(soundKey);
        press(53);
        press(53);
        frames(3);
        while (state() == 2) {
            frames(1);
        }
        press(53);
        frames(1);
        press(53);
        frames(43);
    }

    /** From play straight into level, through advanceLevel's loading and dialog. */
    static void toLevel(int level) {
        GroundFireCanvas.levelIndex = (byte) (level - 1);
        GroundFireCanvas.phase = 2;
        frames(2);
        while (state() == 2) {
            frames(1);
        }
        press(53);
        frames(1);
    }
}
