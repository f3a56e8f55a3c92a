/*
 * Drives one enemy. spawn fills its picture, speed, hit points and starting pose from the aiTable
 * row of its type. Each tick, updateState advances the animation and calls think once per
 * animation cycle. think picks a behaviour by aiKind (chase, patrol or evade), and each behaviour
 * sets status, direction and angle. While status is 1, walk follows path waypoints and undoes
 * moves into walls, and fire pays out, drops a crate and retires the enemy with status 3.
 */
package newfire;

public class EnemySprite
  extends Sprite
{
  public byte aiType;
  byte aiPhase;
  /**
   * Side length of the square scan box that evade uses to look for the player, indexed by
   * spriteType; every entry is 40.
   */
  private final byte[] stepDelays = { 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40 };

  /**
   * Money handed to addMoney by fire, indexed by spriteType.
   */
  private final int[] aiDelays = { 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 500, 500, 500, 500 };

  /**
   * Columns are picture id, speed index, spriteType and size index; aiType must be 0 to 13.
   */
  private final byte[][] aiTable = { { 0, 1, 0, 0 }, { 2, 2, 1, 0 }, { 3, 3, 2, 0 }, { 4, 4, 3, 0 }, { 5, 5, 4, 0 }, { 9, 6, 5, 0 }, { 10, 7, 6, 0 }, { 11, 8, 7, 0 }, { 12, 9, 8, 0 }, { 13, 10, 9, 0 }, { 14, 11, 10, 0 }, { 15, 12, 11, 0 }, { 16, 13, 12, 0 }, { 17, 14, 13, 0 } };

  /**
   * Ticks between aiToggle flips, indexed by spriteType.
   */
  private final byte[] aiRates = { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };
  private byte aiTicks;
  private boolean aiToggle;
  /**
   * The roll from the last dropItem, 0 to 11, which picks one of the 12 entries in a dropTable
   * row.
   */
  private int randomRoll;
  /**
   * The dropTable row that dropItem chose from the type it was given.
   */
  private int aiMode;
  /**
   * The player found by the last scan in evade, or null.
   */
  private PlayerSprite target;
  private Hud hud;
  /**
   * scanBox and probeBox are reused by getScanBounds and getProbeBounds, so each call overwrites
   * the box that the previous call returned.
   */
  private int[] scanBox = new int[4];
  private int[] probeBox = new int[4];

  public EnemySprite(GroundFireCanvas canvas) {
    // Status 3 holds until spawn sets 0.
    status = 3;

    game = canvas; tileSet = game.resources; }

  /**
   * type selects an aiTable row, so it must be 0 to 13; the speed, size and sprite type are all
   * read through that row, not from type itself.
   */
  public void spawn(byte type, int startY, int startX, byte path, byte initialDirection, byte kind) {
    aiType = type;

    picId = aiTable[aiType][0];
    spriteType = aiTable[aiType][2];
    hp = maxHp[picId];
    speed = speeds[aiTable[aiType][1]];
    posY = startY;
    posX = startX;
    pathIndex = path;
    loadSprite(picId);
    frameWidth = widths[picId];
    frameHeight = heights[picId];
    // The three frame arrays are sized from frameIds after loadSprite has run for the picture.
    frameLists = new byte[frameIds.length];
    frameTimers = new byte[frameIds.length];
    frameCounts = new byte[frameIds.length];
    direction = initialDirection;
    facing = initialDirection;
    autoFacing = true;
    // With direction 2 the angle is 10, so componentX gives 0 and componentY gives minus the size,
    // which makes scaleX 0 and scaleY negative.
    angle = ((byte)(direction * 5));
    scaleX = ((byte)tileSet.componentX(spriteSizes[aiTable[aiType][3]], angle));
    scaleY = ((byte)tileSet.componentY(spriteSizes[aiTable[aiType][3]], angle));
    frame = 0;
    aiKind = kind;
    // status becomes 0 only after every other field is set.
    status = 0;
    pathStep = 0;
    alerted = false;
    pathTimer = 0;
  }

  public boolean isNearScreen() {
    // This box is 20 pixels taller at each end than isOnScreen, so tracking starts before the
    // enemy is visible.
    return (posY >= game.cameraX - 10) && (posY <= game.cameraX + 176 + 10)
      && (posX >= game.cameraY - 20) && (posX <= game.cameraY + 208 + 20);
  }

  public boolean trackPlayer() {
    if (isNearScreen()) {
      // A side effect is that this turns toward the player and sets active.
      setDirection((byte)directionTo(game.player.posY, game.player.posX));
      active = true;
      return true;
    }
    active = false;
    return false;
  }

  public boolean isOnScreen() {
    return (posY >= game.cameraX - 10) && (posY <= game.cameraX + 176 + 10)
      && (posX >= game.cameraY - 10) && (posX <= game.cameraY + 208 + 10);
  }

  /**
   * Retires the enemy once posX passes 208 beyond cameraY.
   */
  public void checkOffScreen() {
    if (posX > game.cameraY + 208) setStatus((byte)3);
  }

  /**
   * For example, type 8 chooses row 1: a roll of 0 spawns crate 6 at the enemy, while a roll of 2
   * finds -1 and drops nothing.
   */
  public void dropItem(int type) {
    randomRoll = tileSet.randomInt(12);
    switch (type) {
      case 0:
      case 2:
      case 6:
      case 7:
        aiMode = 0;
        break;
      case 8:
      case 9:
        aiMode = 1;
        break;
      default:
        aiMode = 2;
        break;
    }
    // An entry of -1 drops nothing.
    if (tileSet.dropTable[aiMode][randomRoll] != -1) {
      game.spawnCrate(tileSet.dropTable[aiMode][randomRoll], posY, posX);
    }
  }

  public void tick() {
    updateState();
  }

  /**
   * An exception in any step is printed and ends this tick, so the steps after it are skipped for
   * that tick.
   */
  public void updateState() {
    try {
      // The post-increment flips aiToggle every 6 ticks at rate 5, and each flip clears active.
      if (aiTicks++ >= aiRates[spriteType]) {
        aiToggle = !aiToggle;
        active = false;
        aiTicks = 0;
      }
      // When this status has no animation for the current facing, facing advances by one and wraps
      // from 7 to 0; only one step is taken per tick.
      if ((animIndex[picId][status] != null) && (animIndex[picId][status][facing] == -1))
        facing = (++facing > 7 ? 0 : facing);
      // think() runs once per full animation cycle, on its last frame.
      if (frame >= tileSet.frames[sheetIds[picId]][animIndex[picId][status][facing]].length - 1) {
        think();
        frame = 0;
      } else {
        frame++;
      }
      // Status 1 walks and status 2 animates unless respawning; statuses 0 and 3 do nothing here.
      switch (status) {
        case 1:
          walk();
          break;
        case 2:
          if (!respawning) animate();
          break;
        default:
          break;
      }
    } catch (Exception e) {
      System.out.println("StateUpdate: " + e + ",picID: " + picId + ",status:" + status);
    }
  }

  public void think() {
    try {
      // Kinds other than 0 to 3 leave the state unchanged.
      switch (aiKind) {
        case 0:
          // The enemy attacks only while tracked and while aiToggle is set, so it alternates
          // between attacking and idling as aiToggle flips; it faces the player in both cases.
          if (trackPlayer() && aiToggle) setStatus((byte)2); else setStatus((byte)0);
          setDirection((byte)directionTo(game.player.posY, game.player.posX));
          facing = direction;
          break;
        case 1:
          patrol();
          break;
        case 2:
          evade();
          break;
        case 3:
          evade();
          break;
        default:
          break;
      }
    } catch (Exception e) {
      System.out.println("AI exception ?: " + e + ",IAtype: " + aiKind);
    }
  }

  /**
   * The box holds posY, posX and then the stepDelays entry twice, so it is 40 by 40 for every
   * type.
   */
  private int[] getScanBounds() {
    scanBox[0] = posY;
    scanBox[1] = posX;
    scanBox[2] = stepDelays[spriteType];
    scanBox[3] = stepDelays[spriteType];
    return scanBox;
  }

  /**
   * Three outcomes: a scanned player makes kind 3 flee. Otherwise, when tracking succeeds, the
   * enemy flees if hp is below 100 and attacks if not. Failing both, it walks toward the player.
   */
  public void evade() {
    // Only kind 3 flees when the player enters the scan box; kind 2 goes straight to tracking.
    if (((target = game.findPlayerAt(getScanBounds())) != null) && (aiKind == 3)) {
      active = false;
      // The reverse of the current direction, so 6 + 4 = 10 wraps to 2. If the walk animation
      // lacks that direction, the next one is used, wrapping 7 to 0.
      byte reverse = (byte)(direction + 4);
      if (reverse > 7) reverse -= 8;
      if ((animIndex[picId][1] != null) && (animIndex[picId][1][reverse] == -1)) {
        byte next = (byte)(reverse + 1);
        reverse = next > 7 ? (byte)0 : next;
      }
      setStatus((byte)1);
      setDirection(reverse);
      setAngle(reverse * 5);
    } else if (trackPlayer()) {
      // A tracked enemy with hp under 100 turns away; otherwise it attacks.
      if (hp < 100) {
        active = false;
        byte reverse = (byte)(direction + 4);
        if (reverse > 7) reverse -= 8;
        if ((animIndex[picId][1] != null) && (animIndex[picId][1][reverse] == -1)) {
          byte next = (byte)(reverse + 1);
          reverse = next > 7 ? (byte)0 : next;
        }
        setStatus((byte)1);
        setDirection(reverse);
        setAngle(reverse * 5);
      } else {
        setStatus((byte)2);
        setDirection((byte)directionTo(game.player.posY, game.player.posX));
        facing = direction;
      }
    } else {
      setStatus((byte)1);
      setDirection((byte)directionTo(game.player.posY, game.player.posX));
      facing = direction;
      setAngle(direction * 5);
    }
  }

  public void patrol() {
    // Path indices up to 12 follow their path and attack only once alerted.
    if (pathIndex <= 12) {
      if (alerted) {
        setStatus((byte)2);
        setDirection((byte)directionTo(game.player.posY, game.player.posX));
        facing = direction;
      } else {
        setStatus((byte)1);
      }
    } else if (trackPlayer() && aiToggle) {
      setStatus((byte)2);
      setDirection((byte)directionTo(game.player.posY, game.player.posX));
      facing = direction;
    } else if (isOnScreen()) {
      setStatus((byte)1);
    }
  }

  /**
   * The box is laid out the way collides reads it: centre x, bottom y, width 29, height 10. It is
   * shifted by the offsets and raised by the picture's heightAdjust.
   */
  private int[] getProbeBounds() {
    probeBox[0] = (posY + posXOffset);
    probeBox[1] = (posX + posYOffset - heightAdjust[picId]);
    probeBox[2] = 29;
    probeBox[3] = 10;
    return probeBox;
  }

  /**
   * Called on each tick while status is 1.
   */
  public void walk() {
    if (atWaypoint()) {
      // Each waypoint gives the next leg's direction; the angle is direction times 5.
      setAngle(paths[pathIndex][pathStep] * 5);
      setDirection(paths[pathIndex][pathStep]);
      facing = direction;
      angle = ((byte)(direction * 5));
      nextWaypoint();
    } else if (tileSet.collides(getProbeBounds())) {
      undoMove();
    }
  }

  /**
   * The drop uses spriteType as its type, the payout comes from aiDelays, and status 3 then
   * retires the enemy.
   */
  public void fire() {
    dropItem(spriteType);
    // Types 10 to 13 use a delay of 500, all others 100.
    addMoney(aiDelays[spriteType]);
    setStatus((byte)3);
  }
}
