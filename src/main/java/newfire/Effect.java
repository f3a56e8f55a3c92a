/*
 * A short-lived animated sprite. spawn places and sizes it, and tickFrame deactivates it once it
 * is below the view and then loops its frames. draw renders the current frame, and finish
 * deactivates it and passes state 5 to the game.
 */
package newfire;

import javax.microedition.lcdui.Graphics;

public class Effect extends MovingSprite {

    private final byte[] frameSet = {10};
    private final byte[] startFrame = {26};

    public Effect(GroundFireCanvas game) {
        this.game = game;
        resources = GroundFireCanvas.resources;
    }

    public void spawn(byte kind, int posX, int posY) {
        this.kind = kind;
        this.posX = posX;
        this.posY = posY;
        frameIndex = 0;
        active = 1;
        // startFrame has one entry, so kind must be 0, which gives a 26 by 26 box.
        spriteWidth = spriteHeight = getStartFrame();
    }

    public void finish() {
        active = 0;
        game.setState((byte) 5);
    }

    public byte getStartFrame() {
        return startFrame[kind];
    }

    public void tickFrame() {
        checkBounds();
        advanceFrame(resources.frames[frameSet[0]][0].length);
    }

    public void checkBounds() {
        // The sprite ends once posY is more than 192 below cameraY; for example, with cameraY 100
        // it ends at posY 293.
        if (posY > game.cameraY + 192) {
            active = 0;
        }
    }

    public boolean isAlive() {
        if (active != 0) {
            return true;
        } else {
            return false;
        }
    }

    public void draw(Graphics g) {
        drawFrame(g, resources.frames[frameSet[0]][0][frameIndex], posX, posY, frameSet[0]);
    }

}
