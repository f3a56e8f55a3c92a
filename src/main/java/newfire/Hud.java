/*
 * A destructible object drawn from frame group 11. start places it and sizes it by kind, and tick
 * deactivates it once it is below the view and then loops its animation. explode, for kinds that
 * have an effect id, removes it, requests an explosion at its position and may drop a random
 * crate.
 */
package newfire;

import javax.microedition.lcdui.Graphics;

public class Hud extends Sprite2 {

    public byte stage;
    public final byte[][] indexPairs = {{0, 0}, {0, 1}, {0, 2}, {0, 3},};
    public final byte[] frameIndices = {0, 1, 2, 3};
    public final byte[] frameGroup = {11};
    public static final byte[] widthTable = {30, 18, 20, 28};
    public static final byte[] heightTable = {48, 36, 30, 40};
    public static final byte[] effectIds = {2, -1, 3, 3};
    private int randomIndex;

    public Hud(GroundFireCanvas game) {
        this.game = game;
        resources = GroundFireCanvas.resources;
    }

    public byte getWidth() {
        return widthTable[kind];
    }

    public byte getHeight() {
        return heightTable[kind];
    }

    public void start(int renderX, int renderY, byte kind) {
        this.kind = kind;
        this.posX = renderX;
        this.posY = renderY;
        frameIndex = 0;
        active = 1;
        spriteWidth = getWidth();
        spriteHeight = getHeight();
    }

    public void explode() {
        // Kind 1 has effect id -1, so hitting it leaves it active and drops nothing.
        if (effectIds[kind] != -1) {
            active = 0;
            game.spawnExplosion(effectIds[kind], posX, posY, 0, (byte) -1);
            spawnRandomCrate();
        }
    }

    private void spawnRandomCrate() {
        // A slot is picked with randomInt(12), and a slot holding -1 drops no crate.
        randomIndex = resources.randomInt(12);
        if (resources.spawnIndexTable[randomIndex] != -1) {
            game.spawnCrate(resources.spawnIndexTable[randomIndex], posX, posY);
        }
    }

    public void checkEnd() {
        // The test uses the top edge, so the object ends only when it is wholly below the
        // 208-pixel view. For example, with height 48 and cameraY 0 it ends once posY exceeds 256.
        if (posY - spriteHeight > game.cameraY + 208) {
            active = 0;
        }
    }

    public boolean isActive() {
        if (active != 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOnScreen(int x, int y) {
        // The margin is 30 rather than the base class's 20. The vertical test also differs from
        // the base: the bottom edge is checked against the upper limit and the top edge against
        // the lower one.
        if (x - (spriteWidth / 2) >= -30 && x + (spriteWidth / 2) <= 176 + 30 && y >= -30 && y - spriteHeight <= 208 + 30) {
            return true;
        } else {
            return false;
        }
    }

    public void tick() {
        checkEnd();
        advanceFrame(resources.frames[frameGroup[indexPairs[kind][0]]][frameIndices[indexPairs[kind][1]]].length);
    }

    public void render(Graphics g) {
        drawFrame(g, resources.frames[frameGroup[indexPairs[kind][0]]][frameIndices[indexPairs[kind][1]]][frameIndex], posX, posY, frameGroup[indexPairs[kind][0]]);
    }

}
