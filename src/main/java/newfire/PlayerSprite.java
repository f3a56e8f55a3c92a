/*
 * Drives the player character: keypad events set its direction, movement status and speed, and
 * update moves it within the camera view and tile map, fires its weapon on a timer, and handles
 * fire, gate and crate contacts. spawn must run first, because it sizes the per-weapon timer
 * arrays that animate walks. savedState is the shared switch between walking and riding: mount
 * fills it and leaveMount clears it, and getBounds, update, setWeapon and fire each branch on it.
 * nextFrame must run before paint, since paint indexes with frameIndex and cellRow, and both start
 * at -1.
 */
package newfire;

import javax.microedition.lcdui.Graphics;

public class PlayerSprite
    extends Sprite
{
    /**
     * One row per spawn type, so type may only be 0 or 1: column 0 gives picId, column 2 the speed
     * index, column 3 spriteType and column 4 the size index.
     */
    private byte[][] animTable;
    /**
     * Each of these holds the result of the latest lookup in update and is overwritten by the next
     * one, including with null.
     */
    private Hud mineHit;
    private Effect gateHit;
    private EnemySprite enemyHit;
    private FireSprite fireHit;
    private Trigger crateHit;
    /**
     * Set by the first spawn, so hp and sprite loading happen only once per instance.
     */
    public boolean initialized;
    /**
     * Counts direction presses since the last stop key (code 0); bumpJumpCount uses it to pick the
     * speed.
     */
    private byte jumpCount;
    /**
     * Static, so the count is shared by every instance and survives a respawn.
     */
    public static byte lives;
    // blink pattern played after being hit
    int[] frameSeq;
    /**
     * Position in frameSeq; seqValue holds the entry read there.
     */
    int seqIndex;
    int seqValue;
    /**
     * While true, advanceSequence steps through frameSeq; fire damage, crate pickups and
     * resetAfterHit turn it on.
     */
    boolean pausing;
    /**
     * These two arrays are reused on every call, so callers must read a result before the next
     * getBounds or getHitBounds call.
     */
    int[] bounds;
    private int[] hitBounds;
    /**
     * Starts at -1 so that the first nextFrame lands on frame 0.
     */
    public byte frameIndex;
    /**
     * While riding, this holds the seat passed to mount; update uses it to choose the damage dealt
     * to an enemy underneath.
     */
    public byte moveCode;
    public byte pose;
    /**
     * -1 means no row has been chosen; nextFrame then falls back to row 4.
     */
    public byte cellRow;
    /**
     * Rows are picked by cellRow and columns by facing; only columns 0, 4 and 6 hold frame list
     * ids.
     */
    private final byte[][] frameMap;
    public short ammo;
    /**
     * Counts resetAfterHit calls while respawning.
     */
    public byte cooldown;
    public final byte topRow;
    public final byte bottomRow;

    public PlayerSprite(GroundFireCanvas canvas)
    {
        topRow = 25;
        bottomRow = 24;

        frameSeq = new int[] { 0, 1, 0, 0, 0, 1, 1, 0, 1, 1, 0, 1, 0 };

        animTable = new byte[][] { { 7, 0, 0, 0, 0 }, { 8, 0, 0, 0, 0 } };

        bounds = new int[4];

        hitBounds = new int[4];
        frameIndex = -1;
        cellRow = -1;
        frameMap = new byte[][] { { 21, -1, -1, -1, 22, -1, 20, -1 }, { 9, -1, -1, -1, 10, -1, 8, -1 }, { 18, -1, -1, -1, 19, -1, 17, -1 }, { 15, -1, -1, -1, 16, -1, 14, -1 }, { 12, -1, -1, -1, 13, -1, 11, -1 } };
        cooldown = 0;

        game = canvas;
        tileSet = canvas.resources;
    }

    /**
     * Places the sprite and resets its motion, facing and per-weapon animation state; hp and the
     * sprite image are loaded only on the first call.
     */
    public void spawn(int startY, int startX, byte type, byte move, byte initialStatus, byte initialDirection)
    {
        posY = startY;
        posX = startX;

        spriteType = type;
        picId = animTable[type][0];
        spriteType = animTable[type][3];
        if (!initialized) {
            hp = maxHp[picId];
            loadSprite(picId);

            initialized = true;
        }

        speed = speeds[animTable[type][2]];
        moveCode = move;
        direction = initialDirection;
        facing = initialDirection;
        // Angle is direction times 5, so direction 2 gives angle 10; mount reverses this with
        // angle / 5.
        angle = ((byte)(direction * 5));
        scaleX = ((byte)tileSet.componentX(spriteSizes[animTable[type][4]], angle));
        scaleY = ((byte)tileSet.componentY(spriteSizes[animTable[type][4]], angle));
        frameWidth = widths[picId];
        frameHeight = heights[picId];
        // The three timer arrays hold one slot per entry of frameIds and are rebuilt on every
        // spawn, which restarts every weapon cycle.
        frameLists = new byte[frameIds.length];
        frameTimers = new byte[frameIds.length];
        frameCounts = new byte[frameIds.length];

        spriteSet = spriteSetDefault;

        status = initialStatus;
        frame = 0;
        active = true;
    }

    /**
     * Code 0 stops movement; each arrow or keypad 2/8/4/6 key sets a direction and walking status.
     * Every press, recognised or not, then turns off autoFacing and reapplies direction.
     */
    public void onKeyPressed(int keyCode)
    {
        switch (keyCode)
        {
            default:
                break;
            case 0:
                setStatus((byte)0);
                direction = 2;
                jumpCount = 0;
                speed = 5;
                break;
            case -1:
            case 50:
                direction = 2;
                setStatus((byte)1);
                bumpJumpCount();

                break;
            case -2:
            case 56:
                direction = 6;
                setStatus((byte)1);
                bumpJumpCount();

                break;
            case -3:
            case 52:
                direction = 0;
                setStatus((byte)1);
                bumpJumpCount();

                break;
            case -4:
            case 54:
                direction = 4;
                setStatus((byte)1);
                bumpJumpCount();
        }

        autoFacing = false;
        setDirection(direction);
    }

    /**
     * Outside level type 1, the first two presses give speed 5 and the third and later ones give
     * speed 7. Because jumpCount is a byte, after 127 it wraps to -128 and the speed falls back to
     * 5.
     */
    public void bumpJumpCount() {
        if (tileSet.levelTypes[game.levelIndex] != 1)
            if (++jumpCount > 2) speed = 7; else speed = 5;
    }

    /**
     * Held keys keep the player moving. When autoFacing is on outside level type 1, facing and
     * angle also follow the new direction.
     */
    public void onKeyRepeated(int keyCode)
    {
        switch (keyCode)
        {
            case 0:
                setStatus((byte)0);
                jumpCount = 0;
                speed = 5;

                break;
            case -1:
            case 50:
                setDirection((byte)2);
                setStatus((byte)1);
                if ((autoFacing) && (tileSet.levelTypes[game.levelIndex] != 1)) {
                    facing = direction;
                    angle = ((byte)(direction * 5));
                }
                bumpJumpCount();

                break;
            case -2:
            case 56:
                setDirection((byte)6);
                setStatus((byte)1);
                if ((autoFacing) && (tileSet.levelTypes[game.levelIndex] != 1)) {
                    facing = direction;
                    angle = ((byte)(direction * 5));
                }
                bumpJumpCount();

                break;
            case -3:
            case 52:
                setDirection((byte)0);
                setStatus((byte)1);
                if ((autoFacing) && (tileSet.levelTypes[game.levelIndex] != 1)) {
                    facing = direction;
                    angle = ((byte)(direction * 5));
                }
                bumpJumpCount();

                break;
            case -4:
            case 54:
                setDirection((byte)4);
                setStatus((byte)1);
                if ((autoFacing) && (tileSet.levelTypes[game.levelIndex] != 1)) {
                    facing = direction;
                    angle = ((byte)(direction * 5));
                }
                bumpJumpCount();

                break;
            case 53:
                // Keypad 5 toggles active, which decides whether animate runs; clearing
                // keyState[0] keeps the held key from toggling it again at once.
                active = (!active);

                game.keyState[0] = 0;

                break;
            case 35:
                // The pound key spends a life to enter the sweep phase. Once lives reaches -1 it
                // is refused.
                if ((game.phase == GroundFireCanvas.PHASE_PLAY) && (lives >= 0)) {
                    game.phase = GroundFireCanvas.PHASE_SWEEP;
                    lives = ((byte)(lives - 1));
                }

                break;
            case 48:
                // Keypad 0 starts the screen flash and toggles autoFacing, except on level type 1.
                if (tileSet.levelTypes[game.levelIndex] != 1)
                {
                    game.flashPhase = 0;
                    game.flashOffset = 0;
                    game.flashing = true;

                    autoFacing = (!autoFacing);

                    game.keyState[0] = 0;
                }
                break;
            default:
                // On level type 1, any other held key stops the player.
                if (tileSet.levelTypes[game.levelIndex] == 1)
                    setStatus((byte)0);
                break;
        }
    }

    /**
     * pose always takes the new id. Only on foot are every weapon slot and the ammo count changed;
     * ammo is reloaded from spriteDefs[weapon][2].
     */
    public void setWeapon(byte weapon)
    {
        pose = weapon;

        if (savedState == null) {
            if (weapon == 25) cellRow = -1;
            for (int i = 0; i < frameIds.length; i++) {
                frameIds[i] = weapon;
                ammo = ((short)spriteDefs[frameIds[i]][2]);
            }
        }
    }

    /**
     * Box at the sprite's position, 28 by 10 on foot and 40 by 80 while riding, tested against the
     * tile map in update.
     */
    private int[] getBounds()
    {
        bounds[0] = (posY + posXOffset);
        bounds[1] = (posX + posYOffset);
        if (savedState == null) { bounds[2] = 28; bounds[3] = 10; } else { bounds[2] = 40; bounds[3] = 80; }

        return bounds;
    }

    /**
     * Centred horizontally on the position and rising frameHeight plus heightAdjust above it. For
     * example, frameWidth 20 at x 100 gives a left edge of 90.
     */
    private int[] getHitBounds()
    {
        hitBounds[0] = (posY + posXOffset - frameWidth / 2);
        hitBounds[1] = (posX + posYOffset - frameHeight - heightAdjust[picId]);
        hitBounds[2] = frameWidth;
        hitBounds[3] = frameHeight;

        return hitBounds;
    }

    /**
     * Facing 2 is skipped here and in paint, so the player is neither advanced nor drawn when
     * facing 2.
     */
    public void nextFrame()
    {
        if (facing != 2) {
            if (cellRow == -1) cellRow = 4;
            frameIndex = ((byte)(frameIndex + 1));
            if (frameIndex >= tileSet.frames[sheetIds[picId]][frameMap[cellRow][facing]].length) frameIndex = 0;
        }
    }

    /**
     * Relies on nextFrame having replaced a cellRow of -1 with 4 and a frameIndex of -1 with 0.
     */
    public void paint(Graphics graphics)
    {
        if (facing != 2)
            drawFrame(graphics, tileSet.frames[sheetIds[picId]][frameMap[cellRow][facing]][frameIndex], posY, posX, sheetIds[picId]);
    }

    /**
     * While walking, a facing that has no walk frames (-1 in row 1) turns one step per call,
     * wrapping 7 to 0, until one with frames is found.
     */
    public void updateFrame()
    {
        if ((animIndex[picId][1] != null) && (status == 1) && (animIndex[picId][1][facing] == -1))
            facing = (++facing > 7 ? 0 : facing);
        setFrameCount(tileSet.frames[sheetIds[picId]][animIndex[picId][status][facing]].length);
    }

    /**
     * Order per tick: fire the weapon, refresh the frame count, undo a move that leaves the view
     * or hits tiles, run the timers, then check contacts.
     */
    public void update()
    {
        if ((active) && (!respawning)) {
            animate();
        }

        updateFrame();
        // On level type 1 only the camera limits are checked, not tiles.
        if (tileSet.levelTypes[game.levelIndex] == 1) {
            if (!isInside(posY + posXOffset, posX + posYOffset)) undoMove();
        }
        else if ((!isInside(posY + posXOffset, posX + posYOffset)) || (tileSet.collides(getBounds())))
        {
            if (savedState == null) {
                // On foot, overlapping a mine or enemy, or respawning, lets the player pass a
                // blocking tile. enemyHit is looked up only when no mine is found.
                if (((mineHit = game.findMineAt(getHitBounds())) == null) && ((enemyHit = game.findEnemyAt(getHitBounds())) == null) && (!respawning)) undoMove();
            }
            else
                undoMove();
        }

        if (invincible) tickPause();
        if (respawning) resetAfterHit();
        if (savedState == null)
        {
            if ((fireHit = game.findFireAt(getHitBounds())) != null) {
                fireHit.tickCooldown();
                // The fire always ticks, but damage and the blink start only when neither
                // respawning nor invincible.
                if ((!respawning) && (!invincible)) {
                    pausing = true;
                    changeHealth(fireHit.getOffset(), true);
                }
            }

            if ((gateHit = game.findGateAt(getHitBounds())) != null)
            {
                gateHit.finish();
            }
            if ((crateHit = game.findCrateAt(getHitBounds())) != null) {
                game.showBonus = true;
                crateHit.open();

                // Reward 1 gives a weapon and a frame row, 0 changes health, 3 and 4 start riding,
                // and 2 adds money.
                switch (crateHit.reward)
                {
                case 1:
                    // Weapon and row are indexed by kind minus 4, so kind 4 gives weapon index 0
                    // and frameMap row 0.
                    setWeapon((byte)crateHit.weaponIds[(crateHit.kind - 4)]);
                    cellRow = ((byte)(crateHit.kind - 4));
                    break;
                case 0:
                    changeHealth(crateHit.effectValues[crateHit.kind], true);

                    break;
                case 4:
                case 3:
                    game.spawnExplosion((byte)4, posY, posX, -1, (byte)-1);
                    // Reward 3 gives seat 0 and reward 4 gives seat 1.
                    mount((byte)0, (byte)(crateHit.reward - 3));

                    active = true;

                    break;
                case 2:
                    addMoney(crateHit.effectValues[crateHit.kind]);
                    break;
                default:
                    break;
                }
            }
        }
        else if ((enemyHit = game.findEnemyAt(getHitBounds())) != null)
        {
            // While riding, an enemy underneath takes 100 damage from seat 0 or 1 from seat 1,
            // each update.
            switch (moveCode)
            {
            case 0:
                enemyHit.changeHealth(-100, false);
                break;
            case 1:
                enemyHit.changeHealth((byte)-1, false);
                break;
            default:
                break;
            }
        }
    }

    /**
     * For each weapon slot, the timer counts up to the delay of the current step. At each step end
     * except the last, one ammo is spent and a shot fired. For delays {3,3,5}, that is two shots
     * per cycle.
     */
    public void animate()
    {
        for (byte i = 0; i < frameIds.length; i++) {
            byte b = frameIds[i];
            // A count past the end of the list restarts the cycle, for example after the weapon in
            // this slot changes.
            if (frameCounts[i] >= timings[effectTable[spriteDefs[b][(frameOffset << 1) + 1]][1]].length) {
                frameTimers[i] = 0;
                frameCounts[i] = 0;
            }
            if (frameTimers[i] < timings[effectTable[spriteDefs[b][(frameOffset << 1) + 1]][1]][frameCounts[i]])
                frameTimers[i] = ((byte)(frameTimers[i] + 1));
            else {
                if (frameCounts[i] < timings[effectTable[spriteDefs[b][(frameOffset << 1) + 1]][1]].length - 1) {
                    ammo = ((short)(ammo - 1));
                    fireWeapon(picId, i, spriteDefs[b][1], 0);
                }
                frameTimers[i] = 0;
                frameCounts[i] = ((byte)(frameCounts[i] + 1));
            }
            // Empty ammo swaps in the default weapon for the level type, 24 or 25.
            if (ammo == 0)
            {
                if (tileSet.levelTypes[game.levelIndex] == 1)
                    setWeapon((byte)24);
                else
                    setWeapon((byte)25);
            }
        }
    }

    /**
     * The decrement follows the compare, so from 20 invincibility lasts 22 calls before it ends
     * and the counter is reset.
     */
    public void tickPause()
    {
        if (pauseTicks-- < 0) {
            invincible = false;
            pauseTicks = 20;
        }
    }

    /**
     * Restores full health for the current picId and drops back to the default weapon for the
     * level type.
     */
    public void revive()
    {
        hp = maxHp[picId];

        setStatus(status);
        if (tileSet.levelTypes[game.levelIndex] == 1)
            setWeapon((byte)24);
        else
            setWeapon((byte)25);
    }

    public void resetAfterHit()
    {
        // revive runs on the 17th call, since cooldown is compared before it is incremented.
        if (cooldown++ > 15) {
            cooldown = 0;

            // Healing, the blink start and clearing respawning happen together, so the next update
            // resumes animate.
            revive();
            pausing = true;

            respawning = false;
            return;
        }
    }

    /**
     * The action key sets respawning when spriteSet is above 0, otherwise dismounts when riding,
     * or else sets status 3 on foot.
     */
    public void fire()
    {
        if (spriteSet > 0) respawning = true;
        else
            if (savedState != null) leaveMount();
            else
                setStatus((byte)3);
    }

    /**
     * From index 0 it gives twelve values, frameSeq[1] to frameSeq[12]; the thirteenth call ends
     * the blink and resets both fields.
     */
    public void advanceSequence()
    {
        if (pausing)
            if (seqIndex++ < frameSeq.length - 1) { seqValue = frameSeq[seqIndex]; } else {
                pausing = false;
                seqIndex = 0;
                seqValue = 0;
            }
    }

    // saves the current state and switches to the ridden sprite
    public void mount(byte rideType, byte seat)
    {
        try
        {
            // savedState is set first, so the setWeapon call below only changes pose. If any step
            // throws, the message is printed and the changes already made stay.
            savedState = new int[10];
            savedState[0] = hp;
            savedState[1] = spriteSetDefault;
            savedState[2] = frameIds[0];
            savedState[3] = picId;
            savedState[4] = variant;
            savedState[5] = direction;
            savedState[6] = angle;
            savedState[7] = rideTypes[rideType];
            savedState[8] = pose;
            savedState[9] = ammo;

            // pose is already saved in slot 8, so overwriting it here loses nothing.
            setWeapon((byte)25);
            frame = 0;
            moveCode = seat;
            // The seat selects which table row supplies the ride's picture, weapon, starting angle
            // and speed.
            picId = spriteTable[rideType][moveCode][0];
            loadSprite(picId);
            hp = maxHp[picId];
            frameIds[0] = spriteTable[rideType][moveCode][2];
            spriteSet = spriteTable[rideType][moveCode][9];
            angle = spriteTable[rideType][moveCode][8];
            direction = (byte)(angle / 5);
            frameWidth = widths[picId];
            frameHeight = heights[picId];
            scaleX = ((byte)tileSet.componentX(spriteTable[rideType][moveCode][5], angle));
            scaleY = ((byte)tileSet.componentY(spriteTable[rideType][moveCode][5], angle));

            autoFacing = true;
        } catch (Exception e) {
            System.out.println("ride: " + e);
        }
    }

    // restores the state saved by mount
    public void leaveMount()
    {
        try
        {
            // setWeapon runs while savedState is still set, so it only restores pose; ammo and
            // frameIds[0] are therefore copied back explicitly.
            game.spawnExplosion((byte)4, posY, posX, 0, (byte)-1);
            autoFacing = true;
            picId = ((byte)savedState[3]);
            setWeapon((byte)savedState[8]);
            ammo = ((short)savedState[9]);
            direction = 2;
            // facing stays 2 while direction takes the saved value.
            facing = 2;
            frame = 0;
            hp = savedState[0];
            spriteSet = ((byte)savedState[1]);
            frameIds[0] = ((byte)savedState[2]);
            frameCounts[0] = 0;
            variant = ((byte)savedState[4]);
            direction = ((byte)savedState[5]);
            angle = ((byte)savedState[6]);
            frameWidth = widths[picId];
            frameHeight = heights[picId];
            // Cleared last, because the restores above read from it.
            savedState = null;
            scaleY = 0; scaleX = 0;
        } catch (Exception e) {
            System.out.println("rev err : " + e);
        }
    }

    /**
     * Checks that the sprite lies inside the 176 by 192 view at cameraX, cameraY, with half its
     * width on each side and one and a half heights above y. With frameWidth 20 and cameraX 0, x
     * must lie in 10 to 166.
     */
    public boolean isInside(int x, int y)
    {
        return (x - (frameWidth >> 1) >= game.cameraX) && (x + (frameWidth >> 1) <= game.cameraX + 176) && (y - frameHeight * 3 / 2 >= game.cameraY) && (y <= game.cameraY + 192);
    }
}
