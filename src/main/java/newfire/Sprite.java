package newfire;

import javax.microedition.lcdui.Graphics;

/**
 * Base of PlayerSprite and EnemySprite. Unlike Sprite2, a Sprite keeps its horizontal position in
 * posY and its vertical position in posX, and its per-frame step in posXOffset (horizontal) and
 * posYOffset (vertical). Directions 0 to 7 run left, up-left, up, up-right, right, down-right,
 * down and down-left; an angle is direction times 5 (40 steps a turn).
 */
public abstract class Sprite {

    public static int money;
    public static byte bombStock;
    /**
     * Hides an unmounted player and keeps shots from hurting him. Nothing sets it.
     */
    public static boolean frozen;

    /**
     * Per picture id 0..17: 0, 2..5 and 9..13 enemies, 1 and 6 the two ride seats, 7 the player on
     * map levels, 8 the player on sky levels, 14..17 bosses.
     */
    public static final int[] maxHp = {150, 400, 150, 150, 150, 150, 300, 300, 300, 150, 150, 150, 150, 150, 1000, 1000, 1200, 1200};
    public static final byte[] widths = {24, 32, 24, 24, 24, 24, 32, 24, 32, 24, 24, 24, 24, 24, 48, 48, 48, 48};
    public static final byte[] heights = {32, 48, 32, 32, 32, 32, 48, 32, 32, 32, 32, 32, 32, 32, 48, 48, 48, 48};
    public static final byte[] sheetIds = {1, 4, 1, 1, 1, 1, 4, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2};
    public static final byte[] heightAdjust = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] hitSizes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * The weapons a picture starts with, one per slot; loadSprite copies them into frameIds.
     */
    public static final byte[][] weaponSlots = {{0}, {22}, {2}, {3}, {4}, {5}, {23}, {25}, {24}, {9}, {10}, {11}, {12}, {13}, {14, 20}, {15, 21}, {16, 20}, {17, 21}};
    private static final byte[][] body = {{0, 0, 0, 0, 0, 0, 0, 0}, {1, 1, 1, 1, 1, 1, 1, 1}, {2, 2, 2, 2, 2, 2, 2, 2}, {3, 3, 3, 3, 3, 3, 3, 3}};
    private static final byte[][] skyBody = {{4, 4, 4, 4, 4, 4, 4, 4}, {5, 5, 5, 5, 5, 5, 5, 5}, {6, 6, 6, 6, 6, 6, 6, 6}, {7, 7, 7, 7, 7, 7, 7, 7}};
    /**
     * [picture][status 0 idle, 1 walking, 2 attacking, 3 gone][facing]: an animation of the
     * picture's sheet.
     */
    public static final byte[][][] animIndex = {body, body, body, body, body, body, body, body, skyBody, body, body, body, body, body, body, body, body, body};
    public static final byte[] speeds = {5, 2, 2, 2, 3, 3, 2, 2, 3, 3, 2, 1, 1, 1, 1};
    /**
     * Distance from the feet to the muzzle.
     */
    public static final byte[] spriteSizes = {16};
    /**
     * Rows 0..12: the direction of each leg of a patrol path.
     */
    public static final byte[][] paths = {{0, 4}, {4, 0}, {6, 2}, {2, 6}, {0, 6, 4, 2}, {4, 6, 0, 2}, {6, 6, 2, 2}, {0, 0, 4, 4}, {1, 5}, {3, 7}, {0, 2, 4, 6}, {4, 2, 0, 6}, {6, 0, 2, 4}};
    /**
     * Frames walked on one leg of a path.
     */
    private static final int legFrames = 12;
    /**
     * Per weapon 0..29: {unused, pattern, ammo, pattern when frameOffset is 1}. 24 and 25 are the
     * player's default weapons, 26..29 come from crates, 22 and 23 are the rides'.
     */
    public static final byte[][] spriteDefs = {{0, 0, 0, 0}, {0, 1, 0, 1}, {0, 2, 0, 2}, {0, 3, 0, 3}, {0, 4, 0, 4}, {0, 5, 0, 5}, {0, 6, 0, 6}, {0, 7, 0, 7}, {0, 8, 0, 8}, {0, 9, 0, 9},
            {0, 10, 0, 10}, {0, 11, 0, 11}, {0, 12, 0, 12}, {0, 13, 0, 13}, {0, 14, 0, 14}, {0, 15, 0, 15}, {0, 16, 0, 16}, {0, 17, 0, 17}, {0, 18, 0, 18}, {0, 19, 0, 19},
            {0, 20, 0, 20}, {0, 21, 0, 21}, {0, 22, 0, 22}, {0, 23, 0, 23}, {0, 24, 0, 24}, {0, 25, 0, 25}, {0, 26, 60, 26}, {0, 27, 40, 27}, {0, 28, 60, 28}, {0, 29, 20, 29}};
    /**
     * Per pattern: {shot kind, row of timings}.
     */
    public static final byte[][] effectTable = {{0, 0}, {1, 0}, {2, 0}, {3, 0}, {4, 0}, {5, 0}, {6, 0}, {7, 0}, {8, 0}, {9, 0},
            {10, 0}, {11, 0}, {12, 0}, {13, 0}, {14, 1}, {15, 1}, {16, 1}, {17, 1}, {18, 0}, {19, 0},
            {20, 1}, {21, 1}, {22, 2}, {23, 2}, {24, 2}, {25, 2}, {26, 3}, {27, 3}, {28, 2}, {29, 4}};
    /**
     * Frame delays between the steps of a weapon; every step but the last fires.
     */
    public static final byte[][] timings = {{20, 20, 40}, {8, 8, 8, 30}, {4, 4}, {2, 2, 2, 8}, {10, 10}};
    public static final byte[] rideTypes = {0};
    /**
     * [ride][seat][10]: 0 picture, 2 weapon, 5 muzzle distance, 8 angle, 9 spriteSet.
     */
    public static final byte[][][] spriteTable = {{{1, 0, 22, 0, 0, 24, 0, 0, 10, 0}, {6, 0, 23, 0, 0, 24, 0, 0, 10, 0}}};

    public GroundFireCanvas game;
    public GameResources tileSet;
    public byte status;
    public byte picId;
    public byte spriteType;
    public int hp;
    public int speed;
    public int posX;
    public int posY;
    public int posXOffset;
    public int posYOffset;
    public int frame;
    public byte direction;
    public byte facing;
    public byte angle;
    public boolean autoFacing;
    public boolean active;
    public byte scaleX;
    public byte scaleY;
    public int frameWidth;
    public int frameHeight;
    public byte[] frameIds;
    public byte[] frameLists;
    public byte[] frameTimers;
    public byte[] frameCounts;
    public byte aiKind;
    public byte pathIndex;
    public byte pathStep;
    public int pathTimer;
    public boolean alerted;
    public boolean respawning;
    public boolean invincible;
    public int pauseTicks = 20;
    public byte spriteSet;
    public byte spriteSetDefault;
    public int[] savedState;
    public byte frameOffset;
    public byte variant;
    public byte bombs;
    private int[] shotXs = new int[1];
    private int[] shotYs = new int[1];
    private byte[] shotAngles = new byte[1];

    /**
     * Called when health drops below 0.
     */
    public abstract void fire();

    public boolean isAlive() {
        return status != 3;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
        posXOffset = tileSet.componentX(speed, direction * 5);
        posYOffset = tileSet.componentY(speed, direction * 5);
    }

    public void setAngle(int angle) {
        this.angle = (byte) angle;
    }

    /**
     * A walking sprite takes its step, and frame advances, wrapping at count.
     */
    public void setFrameCount(int count) {
        if (status == 1) {
            posY += posXOffset;
            posX += posYOffset;
        }
        if (++frame >= count) {
            frame = 0;
        }
    }

    /**
     * Takes the step; true once a path sprite has walked its leg.
     */
    public boolean atWaypoint() {
        posY += posXOffset;
        posX += posYOffset;
        if (pathIndex < paths.length && ++pathTimer >= legFrames) {
            pathTimer = 0;
            return true;
        }
        return false;
    }

    public void nextWaypoint() {
        if (++pathStep >= paths[pathIndex].length) {
            pathStep = 0;
        }
    }

    public void undoMove() {
        posY -= posXOffset;
        posX -= posYOffset;
    }

    public int directionTo(int x, int y) {
        int dx = x - posY;
        int dy = y - posX;
        if (Math.abs(dx) > Math.abs(dy) * 2) {
            return dx < 0 ? 0 : 4;
        }
        if (Math.abs(dy) > Math.abs(dx) * 2) {
            return dy < 0 ? 2 : 6;
        }
        if (dy < 0) {
            return dx < 0 ? 1 : 3;
        }
        return dx < 0 ? 7 : 5;
    }

    public void changeHealth(int amount, boolean hitBlink) {
        hp += amount;
        if (hp > maxHp[picId]) {
            hp = maxHp[picId];
        }
        alerted = true;
        if (hitBlink) {
            invincible = true;
        }
        if (hp < 0) {
            fire();
        }
    }

    public void addMoney(int amount) {
        money += amount;
    }

    public void loadSprite(byte picture) {
        frameIds = new byte[weaponSlots[picture].length];
        System.arraycopy(weaponSlots[picture], 0, frameIds, 0, frameIds.length);
    }

    /**
     * Walks each weapon slot through its timing row, firing on every step but the last.
     */
    public void animate() {
        for (byte i = 0; i < frameIds.length; i++) {
            byte[] delays = timings[effectTable[spriteDefs[frameIds[i]][(frameOffset << 1) + 1]][1]];
            if (frameCounts[i] >= delays.length) {
                frameTimers[i] = 0;
                frameCounts[i] = 0;
            }
            if (frameTimers[i] < delays[frameCounts[i]]) {
                frameTimers[i]++;
            } else {
                if (frameCounts[i] < delays.length - 1) {
                    fireWeapon(picId, i, spriteDefs[frameIds[i]][1], 0);
                }
                frameTimers[i] = 0;
                frameCounts[i]++;
            }
        }
    }

    /**
     * One shot from the muzzle along angle plus turn: the player's join the canvas's playerShots
     * pool, everyone else's its enemyShots pool.
     */
    public void fireWeapon(int picture, int slot, int pattern, int turn) {
        shotXs[0] = posY + scaleX;
        shotYs[0] = posX + scaleY;
        shotAngles[0] = (byte) (angle + turn);
        if (this == GroundFireCanvas.player) {
            game.spawnPlayerShots(true, effectTable[pattern][0], shotXs, shotYs, shotAngles, 1);
        } else {
            game.spawnEnemyShots(false, effectTable[pattern][0], shotXs, shotYs, shotAngles, 1);
        }
    }

    /**
     * Overlap of box (x, y, width, height) with the frameWidth by frameHeight body anchored at its
     * bottom centre, shifted by offsetX and offsetY.
     */
    public boolean hits(int[] box, int offsetX, int offsetY) {
        int left = posY - offsetX - (frameWidth >> 1);
        int top = posX - offsetY - frameHeight;
        return box[0] < left + frameWidth && left < box[0] + box[2] && box[1] < top + frameHeight && top < box[1] + box[3];
    }

    public void drawBody(Graphics g) {
        drawFrame(g, tileSet.frames[sheetIds[picId]][animIndex[picId][status][facing]][frame], posY, posX, sheetIds[picId]);
    }

    public void drawFrame(Graphics g, int frameNumber, int x, int y, int sheet) {
        tileSet.drawFrame(g, frameNumber, x, y, sheet);
    }
}
