/*
 * Runs levels end to end on the shared headless canvas: each test reaches play with toPlay, jumps
 * with toLevel, silences the scheduled spawns with noSpawns, then sets cameraY or the player's
 * position directly to trigger a gate, a boss section or a level's end. Results are read from
 * static fields, from private fields through get, and from pixels of the 176x208 screen image. On
 * the player, posX holds the vertical coordinate and posY the horizontal one, which is why posX is
 * compared with cameraY throughout.
 */
package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 12 to 15: gates and the shop, bosses, clearing levels, sky levels; and the level data.
 */
public class LevelTest extends GameHarness {

    /**
     * Samples one pixel of the last painted frame; the mask drops the alpha byte so the result
     * compares against plain RGB such as 0xFFFF33, with 0 meaning black.
     */
    private static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void gateOpensTheShopWhichSellsOnlyWhatMoneyAndLivesAllow() {
        toPlay();
        toLevel(2);
        noSpawns();
        // Camera at 150 with the player at x 200, y 180 on level 2 puts the player in the gate, so
        // one frame later the state is 5.
        GroundFireCanvas.cameraY = 150;
        player().posY = 180;
        player().posX = 200;
        frames(1);
        assertEquals(5, state());
        press(53);
        assertEquals("no money, no sale", Boolean.TRUE, get(game, "buyReady"));
        // Worked numbers: 6000 money and 100 health become 1000 and 200 after the purchase, so the
        // item costs 5000 and adds 100 health.
        Sprite.money = 6000;
        player().hp = 100;
        press(53);
        assertEquals(Boolean.FALSE, get(game, "buyReady"));
        press(53);
        assertEquals(1000, Sprite.money);
        assertEquals(200, player().hp);
        // Two lives count as full here, so the life offer is refused even with 9999 money.
        PlayerSprite.lives = 2;
        Sprite.money = 9999;
        press(-4);
        press(-4);
        press(53);
        assertEquals("lives full", Boolean.TRUE, get(game, "buyReady"));
        press(-4);
        press(53);
        press(-4);
        press(53);
        // Answering the confirmation with no leaves the money untouched and puts the cursor back
        // on item 0.
        assertEquals("answered no", 9999, Sprite.money);
        assertEquals(0, get(game, "menuIndex"));
        press(-3);
        press(53);
        assertEquals(4, state());
        assertFalse(GroundFireCanvas.effect.isAlive());
        // With three bombs the marker row at y 200 must be painted at x 51 and black at x 58, so
        // only the first three slots are drawn.
        player().bombs = 3;
        frames(1);
        assertNotEquals("three bomb markers show", 0, pixel(51, 200));
        assertEquals("the other two are covered", 0, pixel(58, 200));
    }

    @Test
    public void bossBannerShowsOnceAndTheBarFollowsTheBossHealth() {
        toPlay();
        toLevel(2);
        noSpawns();
        // cameraY 70 reaches the boss section of level 2; phase 9 is the banner, gone within 41
        // frames, and the three extra frames show it does not come back.
        GroundFireCanvas.cameraY = 70;
        frames(1);
        assertEquals(9, GroundFireCanvas.phase);
        frames(40);
        assertEquals(0, GroundFireCanvas.phase);
        frames(3);
        assertEquals(0, GroundFireCanvas.phase);
        GroundFireCanvas.cameraY = 40;
        EnemySprite boss = GroundFireCanvas.enemies[0];
        // Type 10 counts as a boss, as the level data test treats types of 10 and up; at full
        // health the bar pixel at (150, 2) is yellow, and at hp 500 it changes.
        boss.spawn((byte) 10, 128, 100, (byte) 20, (byte) 6, (byte) 0);
        frames(1);
        assertEquals(0xFFFF33, pixel(150, 2));
        boss.hp = 500;
        frames(1);
        assertNotEquals(0xFFFF33, pixel(150, 2));
    }

    @Test
    public void clearedLevelLoadsTheNextAndTheLastEndsInTheStory() {
        toPlay();
        noSpawns();
        // cameraY 10 is the top of level 0, which ends it: control stops within 25 frames and two
        // frames later loading (state 2) starts for level 1.
        GroundFireCanvas.cameraY = 10;
        frames(25);
        assertFalse("control stops", player().active);
        frames(2);
        assertEquals(2, state());
        assertEquals(1, GroundFireCanvas.levelIndex);
        while (state() == 2) {
            frames(1);
        }
        assertEquals(7, state());
        press(53);
        assertEquals(4, state());
        assertTrue(player().active);
        // After the dialog the player is placed 50 above the bottom of the new map.
        assertEquals(resources().mapHeight - 50, player().posX);
        toLevel(14);
        noSpawns();
        GroundFireCanvas.cameraY = 10;
        boolean labelRose = false;
        // The label's headY starts at or below 208, the screen height, so any smaller value means
        // it has risen; 100 frames bound the wait for phase 3.
        for (int i = 0; i < 100 && GroundFireCanvas.phase != 3; i++) {
            frames(1);
            labelRose |= (Integer) get(game, "headY") < 208;
        }
        assertTrue("the clear label rises", labelRose);
        assertEquals(3, GroundFireCanvas.phase);
        // After the last level the game leaves play on its own, ending in state 3 with scene 0.
        for (int i = 0; i < 300 && state() == 4; i++) {
            frames(1);
        }
        assertEquals(3, state());
        assertEquals((byte) 0, get(game, "scene"));
    }

    @Test
    public void skyLevelScrollsByItselfAndKeepsThePlayerInView() {
        toPlay();
        toLevel(3);
        // Level 3 swaps the player to picture 8 and frame 24.
        assertEquals(8, player().picId);
        assertEquals(24, player().frameIds[0]);
        int y = player().posX;
        int cameraY = GroundFireCanvas.cameraY;
        frames(10);
        // Ten frames move camera and player 40 up together, so the scroll is 4 per frame.
        assertEquals(cameraY - 40, GroundFireCanvas.cameraY);
        assertEquals(y - 40, player().posX);
        frames(8);
        assertEquals(1, alive(GroundFireCanvas.enemies));
        hold(-3, 30);
        assertTrue("moved", player().posY < 88);
        // Sideways movement stops once posY - 16 would drop below 0, and downward movement is held
        // within 192 of the camera, 16 short of the 208 screen height.
        assertTrue("and stayed in view", player().posY - 16 >= 0);
        hold(-2, 40);
        assertTrue(player().posX <= GroundFireCanvas.cameraY + 192);
        assertTrue(active(GroundFireCanvas.playerShots) > 0);
    }

    @Test
    public void everyLevelLoadsWithItsTablesInTheOrderTheCameraMeetsThem() {
        toPlay();
        GameResources resources = resources();
        for (int level = 0; level < 15; level++) {
            GroundFireCanvas.levelIndex = (byte) level;
            // setLoadState(1) loads the level's tables at once, leaving loadState at 2 without
            // running frames.
            resources.setLoadState(1);
            assertEquals(2, resources.loadState);
            assertTrue(resources.enemyTypes.length > 0);
            for (int i = 1; i < resources.enemyYs.length; i++) {
                // enemyYs must not increase, since the camera rises toward smaller y and spawns
                // are taken in table order.
                assertTrue("level " + level, resources.enemyYs[i] <= resources.enemyYs[i - 1]);
            }
            // A last entry of type 10 or more marks a boss, which must appear on exactly the
            // listed levels.
            boolean boss = resources.enemyTypes[resources.enemyTypes.length - 1] >= 10;
            assertEquals("level " + level, level == 2 || level == 3 || level == 6 || level == 7 || level == 10 || level == 11 || level == 14, boss);
            // Maps are loaded only for levels whose levelTypes entry is not 1, and each must be at
            // least one screen wide and taller than one screen.
            if (resources.levelTypes[level] != 1) {
                resources.loadMap();
                assertTrue(resources.mapWidth >= 176);
                assertTrue(resources.mapHeight > 208);
            }
        }
        int[][][] ys = {resources.mineYs, resources.crateYs, resources.fireYs};
        for (int table = 0; table < ys.length; table++) {
            for (int row = 0; row < ys[table].length; row++) {
                // Mine, crate and fire rows may be null; those present must strictly decrease.
                for (int i = 1; ys[table][row] != null && i < ys[table][row].length; i++) {
                    assertTrue(ys[table][row][i] < ys[table][row][i - 1]);
                }
            }
        }
    }
}
