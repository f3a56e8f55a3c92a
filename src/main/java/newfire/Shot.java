/*
 * A projectile fired by either side. setup sets a fixed velocity and a direction variant from the
 * speed index, and fire runs each tick to move it, stop it at impassable tiles except on level
 * type 1, loop its animation and test hits. Player shots damage enemies and set off objects found
 * by findMineAt, while enemy shots damage the player and also stop at those objects. The size,
 * frame and offset tables are reached through typeIndex and then indexed by variant.
 */
package newfire;

import javax.microedition.lcdui.Graphics;

public class Shot extends MovingSprite {

    private final byte frameGroup = 8;
    public final byte[][] frameTable = {{2, 2, 0, 0, 3, 3, 1, 1}, {4, 4, 4, 4, 4, 4, 4, 4}, {5, 5, 5, 5, 5, 5, 5, 5}, {8, 8, 6, 6, 9, 9, 7, 7}, {12, 12, 10, 10, 13, 13, 11, 11}, {14, 14, 14, 14, 14, 14, 14, 14}, {15, 15, 15, 15, 15, 15, 15, 15}, {16, 16, 16, 16, 16, 16, 16, 16}, {17, 17, 18, 18, 19, 19, 20, 20},};
    /**
     * Maps each of the 30 kinds to a type row from 0 to 8 in frameTable, the size tables, the
     * offset tables and effectIds.
     */
    public final byte[] typeIndex = {1, 7, 1, 5, 5, 1, 7, 7, 5, 1, 7, 7, 5, 7, 7, 7, 7, 5, 7, 7, 6, 5, 8, 8, 3, 4, 6, 3, 0, 2};
    /**
     * Indexed by kind and passed to changeHealth as the health change; for example, kind 22 gives
     * -100.
     */
    private final byte[] damageTable = {-15, -15, -15, -15, -15, -15, -15, -15, -15, -15, -15, -15, -15, -15, -15, -15, -15, -15, -15, -15, -15, -15, -100, -100, -120, -50, -50, -30, -50, -120};
    private final byte[] rangeTable = {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 4, 4, 4, 7, 7, 9, 9, 9, 10, 9, 9, 9, 9};
    /**
     * Only type row 2 gets effect 3; all other rows use 0.
     */
    private final byte[] effectIds = {0, 0, 3, 0, 0, 0, 0, 0, 0};
    public final byte defaultFrame = 1;
    public final byte noneType = 0;
    private final byte[][] widthTable = {{10, 10, 10, 10, 10, 10, 10, 10}, {15, 15, 15, 15, 15, 15, 15, 15}, {10, 10, 10, 10, 10, 10, 10, 10}, {16, 6, 6, 6, 16, 6, 4, 6}, {22, 22, 8, 8, 19, 19, 8, 8}, {6, 6, 6, 6, 6, 6, 6, 6}, {8, 8, 8, 8, 8, 8, 8, 8}, {9, 9, 9, 9, 9, 9, 9, 9}, {26, 26, 36, 26, 26, 26, 26, 26},};
    private final byte[][] heightTable = {{10, 10, 10, 10, 10, 10, 10, 10}, {15, 15, 15, 15, 15, 15, 15, 15}, {8, 8, 8, 8, 8, 8, 8, 8}, {8, 11, 26, 11, 8, 11, 11, 11}, {6, 6, 27, 27, 7, 7, 11, 11}, {6, 6, 6, 6, 6, 6, 6, 6}, {8, 8, 8, 8, 8, 4, 8, 4}, {9, 9, 9, 9, 9, 9, 9, 9}, {27, 27, 15, 15, 27, 27, 15, 27},};
    /**
     * Each row has 16 columns. Columns 0 to 7 shift the hitbox per variant, and columns 8 to 15,
     * read as variant + 8, shift the impact explosion of a player shot.
     */
    public final byte[][] offsetXTable = {{-12, 1, 1, 1, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {-12, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {-8, 0, 3, 0, 17, 0, 2, 0, 20, 0, 0, 0, 0, 0, 0, 0}, {-15, 0, 0, 0, 15, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 8, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},};
    public final byte[][] offsetYTable = {{0, 0, -8, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, -8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {-2, 0, -5, 0, -1, 0, 0, 0, 0, 0, 30, 0, 0, 0, -12, 0}, {-2, 0, -10, 0, -2, 0, 0, 0, 0, 0, 30, 0, 0, 0, 0, 0}, {4, 4, 4, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {13, 13, 7, 0, 13, 13, 3, 0, 0, 0, 25, 0, 0, 0, 0, 0},};
    public boolean playerSide;
    EnemySprite enemyHit;
    Hud mineHit;
    PlayerSprite playerHit;
    /**
     * getHitBox fills and returns this single array, so each call overwrites the previous result.
     */
    private int[] hitBox = new int[4];

    public Shot(GroundFireCanvas game) {
        this.game = game;
        resources = GroundFireCanvas.resources;
    }

    public void setup(boolean playerSide, byte kind, int posX, int posY, byte speedIndex) {
        this.playerSide = playerSide;
        this.kind = kind;
        this.posX = posX;
        this.posY = posY;
        // The offset is set only here, and fire never changes it, so the shot keeps this velocity
        // for its whole flight.
        offsetX = resources.componentX(rangeTable[this.kind], speedIndex);
        offsetY = resources.componentY(rangeTable[this.kind], speedIndex);
        activeFlag = 1;
        // variant must come out from 0 to 7, the column range of the size and frame tables.
        variant = (byte) resources.variantAt(speedIndex);
        frameIndex = 0;
        spriteWidth = widthTable[typeIndex[this.kind]][variant];
        spriteHeight = heightTable[typeIndex[this.kind]][variant];
    }

    public int[] getHitBox() {
        // The box sits at the next position, centred horizontally with its bottom at the anchor,
        // then shifted by the variant's offset. For example, width 10, posX 100, offsetX 5 and
        // offset 0 give left 100.
        hitBox[0] = posX + offsetX - widthTable[typeIndex[kind]][variant] / 2 - offsetXTable[typeIndex[kind]][variant];
        hitBox[1] = posY + offsetY - heightTable[typeIndex[kind]][variant] - offsetYTable[typeIndex[kind]][variant];
        hitBox[2] = widthTable[typeIndex[kind]][variant];
        hitBox[3] = heightTable[typeIndex[kind]][variant];
        return hitBox;
    }

    public boolean isOnScreen(int x, int y) {
        // The coordinates are screen coordinates: x must lie strictly inside 0 to 176, y must
        // exceed 10, and the top edge must stay above 192.
        if (x > 0 && x < 176 && y > 10 && y - spriteHeight < 192) {
            return true;
        }
        return false;
    }

    public void fire() {
        // The test uses the position after this tick's move, in screen space. Leaving the screen
        // ends the shot with no explosion.
        if (isOnScreen(posX + offsetX - game.cameraX, posY + offsetY - game.cameraY)) {
            if (resources.levelTypes[game.levelIndex] == 1) {
                applyOffset();
            } else {
                // the shot stops when it reaches an impassable tile
                if (resources.isPassable((posX + offsetX) >> 5, (posY + offsetY) >> 5)) {
                    applyOffset();
                } else {
                    activeFlag = 0;
                    game.spawnExplosion(effectIds[typeIndex[kind]], posX, posY, 0, (byte) -1);
                }
            }
            // Loops frameIndex over the length of the frame list for this type and, for rows with
            // more than one entry, this variant.
            advanceFrame(resources.frames[frameGroup][frameTable[typeIndex[kind]][frameTable[typeIndex[kind]].length > 1 ? variant : 0]].length);
            // The hit tests still run when the tile check has just cleared activeFlag, so a shot
            // that stops at a wall can still hit on that tick.
            if (playerSide) {
                if ((enemyHit = game.findEnemyAt(getHitBox())) != null) {
                    enemyHit.changeHealth(getDamage(), false);
                    // Player impacts move the explosion by offset columns 8 to 15, while the
                    // enemy-side branches use the shot's own position.
                    game.spawnExplosion(effectIds[typeIndex[kind]], posX - offsetXTable[typeIndex[kind]][variant + 8], posY - offsetYTable[typeIndex[kind]][variant + 8], 0, (byte) -1);
                    activeFlag = 0;
                }
                // Checked even after an enemy hit, so one shot can hit an enemy and a mine in the
                // same tick.
                if ((mineHit = game.findMineAt(getHitBox())) != null) {
                    game.spawnExplosion(effectIds[typeIndex[kind]], posX - offsetXTable[typeIndex[kind]][variant + 8], posY - offsetYTable[typeIndex[kind]][variant + 8], 0, (byte) -1);
                    mineHit.explode();
                    activeFlag = 0;
                }
            } else {
                if ((playerHit = GroundFireCanvas.findPlayerAt(getHitBox())) != null) {
                    // Damage applies only when savedState is null, Sprite.frozen is false and the
                    // player is not invincible. Even without damage, the shot is used up, the
                    // explosion spawns and pausing is set.
                    if (playerHit.savedState == null && !Sprite.frozen && !playerHit.invincible) {
                        playerHit.changeHealth(getDamage(), true);
                    }
                    game.spawnExplosion(effectIds[typeIndex[kind]], posX, posY, 0, (byte) -1);
                    activeFlag = 0;
                    playerHit.pausing = true;
                }
                // Enemy shots stop here without calling explode, so the object stays active.
                if ((mineHit = game.findMineAt(getHitBox())) != null) {
                    game.spawnExplosion(effectIds[typeIndex[kind]], posX, posY, 0, (byte) -1);
                    activeFlag = 0;
                }
            }
        } else {
            activeFlag = 0;
        }
    }

    public byte getDamage() {
        // Indexed by kind directly, not through typeIndex.
        return damageTable[kind];
    }

    public boolean isActive() {
        if (activeFlag != 0) {
            return true;
        } else {
            return false;
        }
    }

    public void draw(Graphics g) {
        // The shot is drawn at posX - offsetX, one move behind posX, while getHitBox looks one
        // move ahead at posX + offsetX.
        drawFrame(g, resources.frames[frameGroup][frameTable[typeIndex[kind]][variant]][frameIndex], posX - offsetX, posY - offsetY, frameGroup);
    }

}
