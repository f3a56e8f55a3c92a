/*
 * Runs a fire sprite whose behaviour comes from per-type tables indexed by spriteType (0 to 3).
 * init sets type and position and loads timer and delay from those tables. update lets types 0, 1
 * and 3 read their current frame value to set burning or reset timer, checks expiry, then steps
 * the animation. tickCooldown counts timer down and on zero calls finishEffect, which for type 2
 * deactivates the sprite and spawns effect 3 at its position. render draws the current frame
 * shifted by the type's xOffsets entry.
 */
package newfire;

import javax.microedition.lcdui.Graphics;

public class FireSprite extends Sprite2 {
    private final byte zOrder;
    private final byte fireLevel;
    /**
     * Each row is {tile table index, column table index, mode}; mode 0 makes update call
     * updateState and mode 1 makes finishEffect deactivate the sprite. With these rows every type
     * uses tile 9 and column columnTable[type], e.g. type 2 reads frames[9][4].
     */
    private final byte[][] frameTable;
    private final byte[] tileIndexTable;
    private final byte[] columnTable;
    private final byte[] offsets;
    private final byte[] durations;
    private final byte[] frameDelays;
    public final byte[] xOffsets;
    private final byte[] effectIds;
    public boolean burning;
    public byte spriteType;
    public int timer;
    public int delay;

    public FireSprite(GroundFireCanvas game) {
        this.zOrder = 1;
        this.fireLevel = 0;
        this.frameTable = new byte[][]{{0, 0, 0}, {0, 1, 0}, {0, 2, 1}, {0, 3, 0}};
        this.tileIndexTable = new byte[]{9};
        this.columnTable = new byte[]{5, 12, 4, 15};
        this.offsets = new byte[]{-20, -20, -20, -20};
        this.durations = new byte[]{12, 70, 20, 70};
        this.frameDelays = new byte[]{16, 20, 20, 20};
        this.xOffsets = new byte[]{10, -2, 0, -2};
        // -1 means no effect is spawned, so only type 2 spawns anything (effect 3) when its timer
        // runs out.
        this.effectIds = new byte[]{-1, -1, 3, -1};
        this.game = game;
        this.resources = GroundFireCanvas.resources;
    }

    public void init(byte spriteType, int posX, int posY) {
        this.spriteType = spriteType;
        this.posX = posX;
        this.posY = posY;
        this.active = 1;
        this.frameIndex = 0;
        // spriteType must be set before these lookups, since both index their tables by it.
        this.timer = this.getDuration();
        this.delay = this.getFrameDelay();
    }

    public byte getOffset() {
        return this.offsets[this.spriteType];
    }

    public void finishEffect() {
        // Only mode 1 (type 2) ends the sprite here; other types keep running and just get their
        // timer reloaded by tickCooldown.
        switch (this.frameTable[this.spriteType][2]) {
            case 1: {
                this.active = 0;
                break;
            }
        }
        if (this.effectIds[this.spriteType] != -1) {
            this.game.spawnExplosion(this.effectIds[this.spriteType], this.posX, this.posY, 0, (byte) -1);
        }
    }

    public int getDuration() {
        return this.durations[this.spriteType];
    }

    public int getFrameDelay() {
        return this.frameDelays[this.spriteType];
    }

    public void checkExpired() {
        // The sprite is dropped once posY is more than 192 past cameraY.
        if (this.posY > GroundFireCanvas.cameraY + 192) {
            this.active = 0;
        }
    }

    public boolean isActive() {
        if (this.active != 0) {
            return true;
        }
        return false;
    }

    public void tickCooldown() {
        // The pre-decrement means a timer of 12 fires on the 12th call; the reload afterwards
        // happens even when finishEffect has just deactivated the sprite.
        if (--this.timer <= 0) {
            this.finishEffect();
            this.timer = this.getDuration();
        }
    }

    public void updateState() {
        switch (this.spriteType) {
            case 0: {
                // Reads the value shown at frameIndex in frames[9][5]; values 15 to 19 mark the
                // frames in which the sprite counts as burning.
                switch (this.resources.frames[this.tileIndexTable[this.frameTable[this.spriteType][0]]][this.columnTable[this.frameTable[this.spriteType][1]]][this.frameIndex]) {
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19: {
                        this.burning = true;
                        break;
                    }
                    default: {
                        this.burning = false;
                        break;
                    }
                }
                break;
            }
            case 1:
            case 3: {
                // Types 1 and 3 read frames[9][12] and frames[9][15]; these frame values overwrite
                // timer, so the tickCooldown countdown restarts from a frame-specific length, e.g.
                // value 40 or 45 sets it to 120.
                switch (this.resources.frames[this.tileIndexTable[this.frameTable[this.spriteType][0]]][this.columnTable[this.frameTable[this.spriteType][1]]][this.frameIndex]) {
                    case 32:
                    case 41: {
                        this.timer = 36;
                        break;
                    }
                    case 37:
                    case 42: {
                        this.timer = 50;
                        break;
                    }
                    case 38:
                    case 43: {
                        this.timer = 70;
                        break;
                    }
                    case 39:
                    case 44: {
                        this.timer = 82;
                        break;
                    }
                    case 40:
                    case 45: {
                        this.timer = 120;
                        break;
                    }
                }
                break;
            }
        }
    }

    public void update() {
        switch (this.frameTable[this.spriteType][2]) {
            case 0: {
                this.updateState();
                break;
            }
        }
        this.checkExpired();
        // advanceFrame receives the length of this type's frame list, the same list that render
        // and updateState index with frameIndex.
        this.advanceFrame(this.resources.frames[this.tileIndexTable[this.frameTable[this.spriteType][0]]][this.columnTable[this.frameTable[this.spriteType][1]]].length);
    }

    public void render(Graphics graphics) {
        // Type 0 is drawn 10 pixels right of posX and types 1 and 3 two pixels left; the tile
        // index 9 is passed as the last argument.
        this.drawFrame(graphics, this.resources.frames[this.tileIndexTable[this.frameTable[this.spriteType][0]]][this.columnTable[this.frameTable[this.spriteType][1]]][this.frameIndex], this.posX + this.xOffsets[this.spriteType], this.posY, this.tileIndexTable[this.frameTable[this.spriteType][0]]);
    }
}
