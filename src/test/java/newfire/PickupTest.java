/*
 * Drops crates, rides, fires and mines next to the player on level 0 with scheduled spawns off,
 * then checks money, health, weapon, ride and explosion results after a few frames. Pickups and
 * hazards are placed one frame's travel from the player so contact happens on the next frame;
 * explosions are found by scanning the pool for an active one of a given kind.
 */
package newfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 7 and 8 on level 0: crates, rides, fires and mines.
 */
public class PickupTest extends GameHarness {

    private static void crateUnderPlayer(int kind) {
        // spawnCrate takes x then y, so the crate lands at the player's column 4 above it and is
        // picked up on the next frame.
        game.spawnCrate((byte) kind, player().posY, player().posX - 4);
        frames(1);
    }

    private static Hud mineAhead(int kind) {
        // For mines posY holds the vertical value, so the loop finds the new mine by its y, 70
        // ahead of the player.
        game.spawnMine((byte) kind, player().posY, player().posX - 70);
        for (int i = 0; ; i++) {
            if (GroundFireCanvas.mines[i].posY == player().posX - 70) {
                return GroundFireCanvas.mines[i];
            }
        }
    }

    private static Explosion shown(int kind) {
        // Returns the first active explosion of the kind, or null when none shows.
        for (int i = 0; i < GroundFireCanvas.explosions.length; i++) {
            if (GroundFireCanvas.explosions[i].isActive() && GroundFireCanvas.explosions[i].kind == kind) {
                return GroundFireCanvas.explosions[i];
            }
        }
        return null;
    }

    @Test
    public void moneyAndHealthCrates() {
        toPlay();
        noSpawns();
        crateUnderPlayer(0);
        // Kind 0 pays 500 and kind 1 pays 1000, giving 1500; kind 8 adds 100 health (150 to 250)
        // and kind 9 stops at 300.
        assertEquals(500, Sprite.money);
        Explosion number = shown(1);
        assertNotNull("the sum rises as a number", number);
        int y = number.posY;
        frames(1);
        assertTrue(number.posY < y);
        crateUnderPlayer(1);
        assertEquals(1500, Sprite.money);
        player().hp = 150;
        crateUnderPlayer(8);
        assertEquals(250, player().hp);
        crateUnderPlayer(9);
        assertEquals("capped at full health", 300, player().hp);
    }

    @Test
    public void weaponCrateCountsItsAmmoDownToTheDefault() {
        toPlay();
        noSpawns();
        // Kind 5 switches to frame 27 with 40 ammo that firing counts down; once it runs out the
        // default frame 25 returns.
        crateUnderPlayer(5);
        assertEquals(27, player().frameIds[0]);
        assertEquals(40, player().ammo);
        frames(4);
        assertTrue(player().ammo < 40);
        player().ammo = 1;
        frames(4);
        assertEquals(25, player().frameIds[0]);
    }

    @Test
    public void rideRunsOverEnemiesAndEndsAtTheLimitOrWhenDestroyed() {
        toPlay();
        noSpawns();
        crateUnderPlayer(3);
        // Kind 3 saves the player's state and swaps to picture 1; an enemy 10 ahead is hurt in one
        // frame and killed the next.
        assertNotNull(player().savedState);
        assertEquals(1, player().picId);
        EnemySprite enemy = GroundFireCanvas.enemies[0];
        enemy.spawn((byte) 0, player().posY, player().posX - 10, (byte) 20, (byte) 6, (byte) 0);
        frames(1);
        assertTrue(enemy.hp <= 50);
        frames(1);
        assertFalse("run over", enemy.isAlive());
        // cameraY 290 is past the ride's limit, so the saved state is restored: picture 7 and 300
        // health.
        GroundFireCanvas.cameraY = 290;
        frames(1);
        assertNull("left at the level's limit", player().savedState);
        assertEquals(7, player().picId);
        assertEquals(300, player().hp);
        GroundFireCanvas.cameraY = 700;
        crateUnderPlayer(2);
        assertEquals(6, player().picId);
        // A 1000 hit destroys the kind 2 ride but not the player.
        player().changeHealth(-1000, false);
        assertNull("destroyed", player().savedState);
        assertTrue(player().isAlive());
    }

    @Test
    public void firesHurtWhileBurningAndABarrelExplodes() {
        toPlay();
        noSpawns();
        game.spawnFire(0, player().posY, player().posX - 5);
        FireSprite fire = GroundFireCanvas.fires[0];
        frames(1);
        // The fire does no harm on its first frame; on the second it burns and takes 20, leaving
        // 280 and brief invincibility.
        assertEquals("not burning on its first frame", 300, player().hp);
        frames(1);
        assertTrue(fire.burning);
        assertEquals(280, player().hp);
        assertTrue(player().invincible);
        // Fire and invincibility are cleared by hand so the barrel, which reuses slot 0, starts
        // fresh.
        fire.active = 0;
        player().invincible = false;
        game.spawnFire(2, player().posY, player().posX - 5);
        FireSprite barrel = GroundFireCanvas.fires[0];
        frames(20);
        assertFalse(barrel.isActive());
        assertNotNull("it ends in an explosion", shown(3));
    }

    @Test
    public void aShotMineExplodesAndMayLeaveACrateFromItsTable() {
        toPlay();
        noSpawns();
        // Filling spawnIndexTable with 1 makes any drop a kind 1 crate, which the mine test then
        // looks for.
        for (int i = 0; i < resources().spawnIndexTable.length; i++) {
            resources().spawnIndexTable[i] = 1;
        }
        Hud mine = mineAhead(0);
        for (int i = 0; i < 12 && mine.isActive(); i++) {
            frames(1);
        }
        assertFalse(mine.isActive());
        assertNotNull(shown(2));
        // The crate is sought in a 4 by 4 box centred on the mine.
        assertEquals(1, game.findCrateAt(new int[]{mine.posX - 2, mine.posY - 2, 4, 4}).kind);
        mine = mineAhead(1);
        frames(12);
        assertTrue("kind 1 does not explode", mine.isActive());
    }
}
