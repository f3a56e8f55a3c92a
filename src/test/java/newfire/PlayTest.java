/*
 * Plays level 0 with spawns usually off, driving movement, camera, walls, shots, enemy spawning,
 * enemy behaviour, death, aim mode, the screen sweep and the pause panel through key presses and
 * direct field changes. Enemies are placed by enemyAt in a free slot; results are read from the
 * static pools, player fields and private canvas fields through get. As in the other tests, the
 * player's posX is its vertical coordinate and cameraY tracks it.
 */
package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 4, 5, 6, 9, 10 and 11 on level 0, and the rules they rest on.
 */
public class PlayTest extends GameHarness {

    /** An enemy of aiType type standing still at (x, y). */
    private static EnemySprite enemyAt(int type, int x, int y) {
        // Every enemy starts with 20, heading 6 and 0; the boss runner test reads the heading back
        // as 6.
        EnemySprite enemy = GroundFireCanvas.enemies[game.findFreeEnemy()];
        enemy.spawn((byte) type, x, y, (byte) 20, (byte) 6, (byte) 0);
        return enemy;
    }

    @Test
    public void playerWalksSpeedsUpAndTheCameraFollowsInsideTheMap() {
        toPlay();
        noSpawns();
        int y = player().posX;
        int cameraY = GroundFireCanvas.cameraY;
        hold(-1, 6);
        // Six frames of -1 raise the speed to 7 and carry the player more than 30 up.
        assertEquals(7, player().speed);
        assertTrue(player().posX < y - 30);
        assertTrue(GroundFireCanvas.cameraY < cameraY);
        cameraY = GroundFireCanvas.cameraY;
        frames(3);
        // Three frames after release the camera still moves 6, 2 a frame.
        assertEquals("the camera drifts after release", cameraY - 6, GroundFireCanvas.cameraY);
        hold(-4, 40);
        // Holding -4 stops the camera at the map's right edge, mapWidth - 176.
        assertEquals(resources().mapWidth - 176, GroundFireCanvas.cameraX);
        assertTrue(player().posY > 176);
        hold(-3, 60);
        assertEquals(0, GroundFireCanvas.cameraX);
        assertTrue("the player stays in view", player().posY - 12 >= 0);
    }

    @Test
    public void wallsStopTheWalk() {
        toPlay();
        noSpawns();
        hold(-1, 60);
        // map0's glass wall fills row 26 (y 832 to 864) over the player's column
        assertEquals(884, player().posX);
        player().posY = 120;
        hold(-1, 30);
        assertTrue("the next column is open", player().posX < 832);
    }

    @Test
    public void firingTogglesAndShotsHurtEnemiesThatPayOnDeath() {
        toPlay();
        noSpawns();
        frames(10);
        assertTrue(active(GroundFireCanvas.playerShots) > 0);
        Shot shot = GroundFireCanvas.playerShots[0];
        int y = shot.posY;
        frames(1);
        assertTrue("shots fly up, the aim direction", shot.posY < y);
        // Key 53 toggles firing, which is on at start; with it off the shots in flight are gone
        // within 30 frames.
        press(53);
        assertFalse(player().active);
        frames(30);
        assertEquals(0, active(GroundFireCanvas.playerShots));
        press(53);
        // Worked pay: the type 0 enemy pays 100 and the type 10 boss 500 more, 600 in all.
        EnemySprite enemy = enemyAt(0, 88, player().posX - 100);
        frames(12);
        assertTrue(enemy.hp < 150);
        frames(30);
        assertFalse(enemy.isAlive());
        assertEquals(100, Sprite.money);
        EnemySprite boss = enemyAt(10, 88, player().posX - 100);
        boss.changeHealth(-1001, false);
        assertEquals(600, Sprite.money);
    }

    @Test
    public void shotsStopAtBlockingTilesButCrossWater() {
        toPlay();
        GroundFireCanvas.cameraY = 720;
        Shot shot = GroundFireCanvas.playerShots[0];
        // Shots keep y in posY; ten steps from y 900 end in the glass row, still below 864.
        shot.setup(true, (byte) 25, 40, 900, (byte) 10);
        for (int i = 0; i < 10; i++) {
            shot.fire();
        }
        assertFalse("glass at row 26 stops it", shot.isActive());
        assertTrue(shot.posY > 864);
        GroundFireCanvas.cameraX = 80;
        GroundFireCanvas.cameraY = 600;
        // With 32 pixel tiles, row 22 spans y 704 to 736; a shot from 780 crosses it and goes
        // above 704.
        shot.setup(true, (byte) 25, 220, 780, (byte) 10);
        for (int i = 0; i < 10; i++) {
            shot.fire();
        }
        assertTrue("water at row 22 lets it pass", shot.isActive());
        assertTrue(shot.posY < 704);
    }

    @Test(timeout = 60000)
    public void enemiesSpawnAsTheCameraRisesAndTheirShotsHurt() {
        toPlay();
        assertEquals(0, alive(GroundFireCanvas.enemies));
        hold(-1, 8);
        // Eight frames raise the camera to the first table entry at y 900, so one enemy spawns and
        // enemyCount becomes 1.
        assertEquals("the first entry, at y 900", 1, alive(GroundFireCanvas.enemies));
        assertEquals(0, GroundFireCanvas.enemyCount - 1);
        Shot shot = GroundFireCanvas.enemyShots[0];
        shot.setup(false, (byte) 0, player().posY, player().posX - 12, (byte) 30);
        frames(1);
        // The enemy shot takes 15 from 300 and leaves the player invincible and pausing, so a
        // second shot is spent with no harm.
        assertEquals(285, player().hp);
        assertTrue(player().invincible);
        assertTrue(player().pausing);
        shot.setup(false, (byte) 0, player().posY, player().posX - 12, (byte) 30);
        frames(1);
        assertEquals("briefly safe", 285, player().hp);
        assertFalse(shot.isActive());
        for (int slot = 0; slot < 6; slot++) {
            // Column 4 set to 1 in all six enemyTable slots marks each busy, so spawnWave cannot
            // place the next entry.
            game.enemyTable[slot][4] = 1;
        }
        GroundFireCanvas.cameraY = 800;
        game.spawnWave();
        assertEquals("with six slots busy the entry at y 820 waits", 1, GroundFireCanvas.enemyCount);
    }

    @Test
    public void enemyBehaviours() {
        toPlay();
        noSpawns();
        int x = player().posY;
        int y = player().posX;
        // The chaser starts 30 above the camera top, off screen; 53 stops the player's fire so
        // none of the three is shot.
        EnemySprite chaser = enemyAt(0, x, GroundFireCanvas.cameraY - 30);
        chaser.aiKind = 2;
        EnemySprite patrol = enemyAt(1, x - 60, y - 100);
        patrol.pathIndex = 0;
        patrol.aiKind = 1;
        EnemySprite fleer = enemyAt(2, x + 40, y - 80);
        fleer.aiKind = 3;
        fleer.hp = 50;
        int chaserY = chaser.posX;
        int patrolX = patrol.posY;
        int fleerY = fleer.posX;
        press(53);
        frames(16);
        assertTrue("a chaser off screen walks toward the player", chaser.posX > chaserY);
        assertTrue("a patrol walks its path", patrol.posY != patrolX);
        assertTrue("a hurt one turns away", fleer.posX < fleerY);
        EnemySprite runner = enemyAt(11, player().posY + 10, player().posX - 20);
        runner.aiKind = 3;
        // Waits up to 8 frames for the runner's status to leave 0 before its heading is read.
        for (int i = 0; i < 8 && runner.status == 0; i++) {
            frames(1);
        }
        assertEquals("a boss that flees turns from heading 6 to 2", 2, runner.direction);
        // A 10 hit alerts the patrol, which switches to status 2 within 8 frames and then fires
        // within 30.
        patrol.changeHealth(-10, false);
        frames(8);
        assertEquals("an alerted patrol attacks", 2, patrol.status);
        boolean shoots = false;
        for (int i = 0; i < 30 && !shoots; i++) {
            frames(1);
            shoots = active(GroundFireCanvas.enemyShots) > 0;
        }
        assertTrue("and shoots", shoots);
    }

    @Test
    public void deathComesOnlyBelowZeroAndGivesGameOver() {
        toPlay();
        noSpawns();
        // A 300 hit leaves hp at 0 and the player alive; one more point kills, and game over
        // (phase 4) comes after 23 frames but not 21.
        player().changeHealth(-300, false);
        assertTrue(player().isAlive());
        frames(30);
        assertEquals(0, GroundFireCanvas.phase);
        player().changeHealth(-1, false);
        assertFalse(player().isAlive());
        frames(21);
        assertEquals(0, GroundFireCanvas.phase);
        frames(2);
        assertEquals(4, GroundFireCanvas.phase);
        press(-6);
        assertEquals(3, state());
        assertEquals((byte) 0, get(game, "scene"));
    }

    @Test
    public void zeroTogglesTheAimModeAndSlidesItsLabel() {
        toPlay();
        noSpawns();
        assertTrue(player().autoFacing);
        // Two frames of -4 set the angle to 20; key 48 turns auto aim off, and the angle stays
        // when moving.
        hold(-4, 2);
        assertEquals(20, player().angle);
        press(48);
        assertFalse(player().autoFacing);
        assertTrue(game.flashing);
        frames(20);
        // After 20 frames the label has slid to offset 50, and within 40 more the flash ends.
        assertEquals(50, game.flashOffset);
        hold(-1, 2);
        assertEquals("the aim stays", 20, player().angle);
        frames(40);
        assertFalse(game.flashing);
    }

    @Test
    public void hashSweepsTheScreenOnce() {
        toPlay();
        noSpawns();
        EnemySprite enemy = enemyAt(3, 88, player().posX - 120);
        // Key 35 starts the sweep (phase 5) and takes lives from 0 to -1; a second press does
        // nothing.
        press(35);
        assertEquals(5, GroundFireCanvas.phase);
        assertEquals(-1, PlayerSprite.lives);
        frames(29);
        assertEquals(0, GroundFireCanvas.phase);
        // Enemies die one frame after the 29 frame sweep ends.
        frames(1);
        assertFalse(enemy.isAlive());
        assertEquals(0, active(GroundFireCanvas.enemyShots));
        press(35);
        assertEquals("no bomb left", 0, GroundFireCanvas.phase);
    }

    @Test
    public void pausePanelOpensResumesAndQuits() {
        toPlay();
        noSpawns();
        press(-6);
        // -6 pauses and the panel opens within 10 frames; 53 resumes within 11 and the player has
        // not moved.
        assertEquals(1, GroundFireCanvas.phase);
        frames(10);
        assertEquals((byte) 1, get(game, "winPhase"));
        int y = player().posX;
        press(53);
        frames(11);
        assertEquals(0, GroundFireCanvas.phase);
        assertEquals(y, player().posX);
        press(-6);
        // Two presses of -2 and 53 reach subState 3, -7 backs out, and -1 with 53 quits via phase
        // 6 to state 3.
        press(-2);
        press(-2);
        press(53);
        assertEquals((byte) 3, get(game, "subState"));
        press(-7);
        press(-1);
        press(53);
        assertEquals(6, GroundFireCanvas.phase);
        frames(1);
        assertEquals(3, state());
        assertEquals(0, Sprite.money);
        // Quitting resets money to 0 and empties the enemy pool.
        assertEquals(null, GroundFireCanvas.enemies[0]);
    }
}
