/*
 * Base for sprites that move by a fixed per-tick offset and can follow a scripted track. A track
 * is one row of trackSteps and trackDelays. When a step's delay has passed, updateTrack moves to
 * the next step, recomputes the offset from baseIndex and the step value, and sets variant. It
 * then applies the offset; finished marks that the track has wrapped.
 */
package newfire;

public class MovingSprite extends Sprite2 {

    public final byte tileStone = 4;
    public final byte tileWood = 3;
    public final byte tileBrick = 2;
    public final byte tileGrass = 1;
    public final byte tileEmpty = 0;
    public final byte tileSteel = 7;
    public final byte tileGlass = 6;
    public final byte tileWater = 5;
    public byte activeFlag;
    public byte cooldown;
    public byte variant;
    public byte pendingVariant;
    public int baseIndex;
    public int offsetX;
    public int offsetY;
    public byte track;
    public byte stepCounter;
    public byte stepIndex;
    public boolean syncVariant;
    /**
     * Each row pairs with the trackDelays row at the same index, and both rows must be the same
     * length, because updateTrack indexes both with stepIndex.
     */
    public final byte[][] trackSteps = {{0}, {4}, {0}, {6}, {2, 0}, {0, 2}, {2}, {2}, {2, 4}, {4}, {0}, {4}, {6, 0}, {4, 0, 6, 2, 4, 6, 0, 2}, {0, 6, 4, 2, 0, 6, 4, 2}, {0, 4},};
    public final byte[][] trackDelays = {{5}, {5}, {20}, {14}, {5, 10}, {8, 5}, {15}, {6}, {6, 10}, {10}, {10}, {20}, {6, 8}, {30, 30, 8, 8, 23, 8, 23, 8}, {16, 12, 12, 8, 12, 4, 16, 8}, {20, 20},};
    public boolean finished;

    public void applyOffset() {
        posX += offsetX;
        posY += offsetY;
    }

    // steps through the current track, switching direction once each step's delay has elapsed
    public void updateTrack() {
        if (track != -1) {
            // Because of the post-increment, each step lasts its delay plus 2 ticks. With delay 5,
            // the counter reads 0 to 5 without switching and switches when it reads 6.
            if (stepCounter++ > trackDelays[track][stepIndex]) {
                if (++stepIndex >= trackSteps[track].length) {
                    // Wrapping restarts the track instead of stopping it; finished only records
                    // that a full pass happened.
                    stepIndex = 0;
                    finished = true;
                }
                stepCounter = 0;
                // The step value times 5 becomes the speed, so step 4 gives 20. The raw step
                // becomes the variant, and cooldown is variant times 5.
                setSpeed(trackSteps[track][stepIndex] * 5);
                setVariant(trackSteps[track][stepIndex]);
                cooldown = (byte) (variant * 5);
            }
        }
        applyOffset();
    }

    public void setSpeed(int speed) {
        offsetX = resources.componentX(baseIndex, speed);
        offsetY = resources.componentY(baseIndex, speed);
    }

    public void setVariant(byte value) {
        variant = value;
        if (syncVariant) {
            pendingVariant = variant;
        }
    }

    public boolean hasNextStep() {
        // updateTrack keeps stepIndex below the row length, so while it alone moves stepIndex this
        // is false only for track -1.
        if (track != -1 && stepIndex < trackSteps[track].length) {
            return true;
        } else {
            return false;
        }
    }

}
