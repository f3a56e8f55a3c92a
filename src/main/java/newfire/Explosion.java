/*
 * Plays one-off feedback in one of two modes, chosen per kind through modes: a sprite animation
 * that runs through its frame list once, or a blinking "+points" label that rises. show resets all
 * per-run state, and update advances the chosen mode each tick. draw renders that mode, and each
 * mode ends by clearing active, which isActive reports.
 */
package newfire;

import javax.microedition.lcdui.Graphics;

public class Explosion extends Sprite2 {

    private final byte[] spriteGroup = {3};
    private final byte[] frameGroups = {2, -1, 0, 1, 3};
    private final byte[][] indexPairs = {{0, 0}, {0, 1}, {0, 2}, {0, 3}, {0, 4},};
    private final byte[] modes = {0, 1, 0, 0, 0};
    private final int[] colors = {0x0000FF, 0x0000FF, 0x00FF00, 0x00FF00, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000};
    private int yOffset;
    private int points;
    private byte blink;
    private byte lifeTicks;
    private byte colorIndex;

    public Explosion(GroundFireCanvas game) {
        this.game = game;
        resources = GroundFireCanvas.resources;
    }

    public void show(byte kind, int posX, int posY, int points, byte colorIndex) {
        this.kind = kind;
        this.posX = posX;
        this.posY = posY;
        this.points = points;
        this.colorIndex = colorIndex;
        frameIndex = 0;
        active = 1;
        blink = 0;
        lifeTicks = 0;
        yOffset = -10;
    }

    public boolean isActive() {
        if (active != 0) {
            return true;
        } else {
            return false;
        }
    }

    public void update() {
        switch (modes[kind]) {
            case 0: {
                this.advanceFrame();
                break;
            }
            case 1: {
                this.rise();
                break;
            }
        }
    }

    private void advanceFrame() {
        // frameIndex runs one past the list length, because drawSprite shows frame frameIndex - 1
        // and skips 0. With 4 frames, indices 1 to 4 draw frames 0 to 3, and the fifth update
        // deactivates the sprite.
        if (++frameIndex > resources.frames[spriteGroup[indexPairs[kind][0]]][frameGroups[indexPairs[kind][1]]].length) {
            frameIndex = 0;
            active = 0;
        }
    }

    private void rise() {
        // blink counts 0 to 10 and wraps, so 10 followed by 0 keeps the colour for two ticks in a
        // row.
        if (blink < 10) {
            blink++;
        } else {
            blink = 0;
        }
        // The post-increment compares the old count, so the label moves while lifeTicks reads 0 to
        // 10. That is 11 moves of 10 pixels, 110 in all, and the next tick deactivates it.
        if (lifeTicks++ <= 10) {
            posY += yOffset;
        } else {
            active = 0;
        }
    }

    public void draw(Graphics g) {
        switch (modes[kind]) {
            case 0: {
                this.drawSprite(g);
                break;
            }
            case 1: {
                this.drawPoints(g);
                break;
            }
        }
    }

    private void drawSprite(Graphics g) {
        if (frameIndex != 0) {
            this.drawFrame(g, resources.frames[spriteGroup[indexPairs[kind][0]]][frameGroups[indexPairs[kind][1]]][frameIndex - 1], posX, posY, spriteGroup[indexPairs[kind][0]]);
        }
    }

    private void drawPoints(Graphics g) {
        if (blink % 2 == 0) {
            // colorIndex is read only here, so a mode 0 explosion may carry any value, such as -1.
            g.setColor(colors[colorIndex]);
        } else {
            g.setColor(0xFFFFFF);
        }
        // Resetting the clip to the full 176 by 192 view keeps an earlier clip from cutting off
        // the label.
        g.setClip(0, 0, 176, 192);
        g.drawString("+" + points, posX - game.cameraX, posY - game.cameraY, Graphics.TOP | Graphics.LEFT);
    }

}
