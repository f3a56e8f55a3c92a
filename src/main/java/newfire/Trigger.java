/*
 * An object that stays in the world until opened or passed. setup places and sizes it by kind, and
 * advanceAnimation deactivates it once it is below the view and then loops its frames. render
 * draws it, plus a left arrow for kinds 2 and 3. open stores the kind's reward, requests an
 * explosion carrying the kind's effect value and the kind itself, then deactivates; isFinished
 * reports that inactive state.
 */
package newfire;

import javax.microedition.lcdui.Graphics;

public class Trigger extends MovingSprite {

    /**
     * Each row is one kind: column 0 picks from frameSetIds, column 1 becomes reward in open,
     * column 2 picks from frameMap. Kind must be 0..9 to index every per-kind table.
     */
    private final byte[][] layout = {{0, 2, 0}, {0, 2, 1}, {0, 4, 2}, {0, 3, 3}, {0, 1, 4}, {0, 1, 5}, {0, 1, 6}, {0, 1, 7}, {0, 0, 8}, {0, 0, 9},};
    public byte reward;
    public final byte stateIdle = 0;
    public final byte stateRising = 1;
    public final byte stateBurning = 2;
    public final byte stateFading = 3;
    public final byte stateDead = 4;
    /**
     * There is a single entry, so column 0 of layout is 0 for every kind and all kinds draw from
     * group 9.
     */
    private final byte[] frameSetIds = {9};
    public final byte[] frameMap = {0, 1, 2, 3, 8, 7, 6, 9, 13, 14};
    private final byte[] widthTable = {14, 10, 20, 36, 16, 16, 16, 16, 16, 16};
    private final byte[] heightTable = {16, 20, 20, 20, 20, 20, 20, 20, 20, 20};
    private final byte[] effectIds = {1, 1, 4, 4, 1, 1, 1, 1, 1, 1};
    /**
     * Passed to spawnExplosion as its points argument; for example, kind 0 passes 500.
     */
    public final short[] effectValues = {500, 1000, 50, 50, 60, 60, 60, 60, 100, 120};
    public final short[] weaponIds = {26, 27, 28, 29};

    public Trigger(GroundFireCanvas game) {
        this.game = game;
        resources = GroundFireCanvas.resources;
    }

    public void setup(byte kind, int posX, int posY) {
        this.kind = kind;
        this.posX = posX;
        this.posY = posY;
        active = 1;
        frameIndex = 0;
        // Size comes from the width and height tables, e.g. kind 0 gives 14 by 16.
        spriteWidth = this.getWidth();
        spriteHeight = this.getHeight();
    }

    public byte getWidth() {
        return widthTable[kind];
    }

    public byte getHeight() {
        return heightTable[kind];
    }

    public void open() {
        reward = layout[kind][1];
        // No effectIds entry is -1, so every open spawns an explosion, with the kind passed as the
        // colour index.
        if (effectIds[kind] != -1) {
            game.spawnExplosion(effectIds[kind], posX, posY, effectValues[kind], kind);
        }
        active = 0;
    }

    public void advanceAnimation() {
        checkExpired();
        // The frame list comes from frameMap through layout column 2; for example, kind 4 animates
        // list 8.
        advanceFrame(resources.frames[frameSetIds[layout[kind][0]]][frameMap[layout[kind][2]]].length);
    }

    // deactivates once the trigger has scrolled below the visible area
    public void checkExpired() {
        if (posY > game.cameraY + 208) {
            active = 0;
        }
    }

    public boolean isFinished() {
        if (active == 0) {
            return true;
        } else {
            return false;
        }
    }

    public void render(Graphics g) {
        drawFrame(g, resources.frames[frameSetIds[layout[kind][0]]][frameMap[layout[kind][2]]][frameIndex], posX, posY, frameSetIds[layout[kind][0]]);
        if (kind == 2 || kind == 3) {
            // The arrow is placed in screen space, 30 pixels above the anchor.
            game.drawArrowLeft(g, posX - game.cameraX, posY - 30 - game.cameraY);
        }
    }
}
