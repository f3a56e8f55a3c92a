/*
 * Common base holding position, size, animation frame, kind and active state, plus links to the
 * canvas and the shared resources. Positions anchor at the sprite's bottom centre, which overlaps
 * and isOnScreen rely on. Subclasses animate with advanceFrame and draw through drawFrame, which
 * hands off to the resources.
 */
package newfire;

import javax.microedition.lcdui.Graphics;

public class Sprite2 {

    public final byte layer = 1;
    public final byte priority = 0;
    public final byte flags = 0;
    public int posX;
    public int posY;
    public int spriteWidth;
    public int spriteHeight;
    public byte frameIndex = 0;
    public byte kind;
    public byte active;
    public GroundFireCanvas game;
    public GameResources resources;

    // axis-aligned overlap test; the sprite is anchored at its bottom centre
    public boolean overlaps(int[] box, int offsetX, int offsetY) {
        int left, right, top, bottom;

        // The left-most rectangle's left edge is paired with the other rectangle's right edge to
        // get the combined span. For example, a box from 0 with width 10 against a sprite left
        // edge of 12 with width 6 gives a span of 18, which is not below 16, so there is no
        // overlap.
        if (box[0] < ((posX - offsetX) - (spriteWidth >> 1))) {
            left = box[0];
            right = ((posX - offsetX) - (spriteWidth >> 1)) + spriteWidth;
        } else {
            left = ((posX - offsetX) - (spriteWidth >> 1));
            right = box[0] + box[2];
        }

        if (box[1] < ((posY - offsetY) - spriteHeight)) {
            top = box[1];
            bottom = (posY - offsetY);
        } else {
            top = ((posY - offsetY) - spriteHeight);
            bottom = box[1] + box[3];
        }

        // The comparison is strict, so rectangles that only share an edge do not count as
        // overlapping.
        return right - left < box[2] + spriteWidth && bottom - top < box[3] + spriteHeight;
    }

    public boolean isOnScreen(int x, int y) {
        // The box is tested in screen coordinates, with a 20-pixel margin around a 176 by 208
        // view.
        if (x - (spriteWidth / 2) >= -20 && x + (spriteWidth / 2) <= 176 + 20 && y - spriteHeight >= -20 && y <= 208 + 20) {
            return true;
        } else {
            return false;
        }
    }

    public void drawFrame(Graphics g, int frameIndex, int renderX, int renderY, int frameGroup) {
        resources.drawFrame(g, frameIndex, renderX, renderY, frameGroup);
    }

    public void advanceFrame(int periodicity) {
        // A periodicity of 0 or 1 keeps frameIndex at 0.
        if (++frameIndex >= periodicity) {
            frameIndex = 0;
        }
    }

}
