/*
 * Animates the batter sprite. A stage number picks one shot animation, and tables indexed by stage
 * give the frame images, pixel offsets and cumulative tick thresholds; update advances the
 * animation once per tick. loadImages must fill the shared static frames array before draw is
 * called. In mode 0 the sprite is drawn as is, and in mode 1 the image is mirrored and the x
 * offsets are reflected about x. shotTable supplies a hit rectangle for each stage, which the
 * screen and bounds getters read.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattingShot extends Sprite
{
    /**
     * Shared by every instance and indexed as [stage][image]. GameCanvas.setScreen sets it to null
     * when returning to the menu, so loadImages must run again before anything is drawn.
     */
    static Image[][] frames;
    /**
     * Per-step pixel shifts added on top of baseX and baseY. Each row has at least as many entries
     * as the frame count setStage gives its stage, so frameIndex stays in range.
     */
    private byte xOffsets[][];
    private byte yOffsets[][];
    /**
     * One fixed offset for the whole stage, applied before the per-step offset.
     */
    private byte baseX[];
    private byte baseY[];
    /**
     * Maps each animation step to an image slot in frames[stage]. For example, stage 0 alternates
     * images 0 and 1 over six steps, and stage 1 shows image 3 on both of its last two steps.
     */
    private byte frameIndexes[][];
    /**
     * Cumulative tick thresholds, not per-step lengths. update moves to the next step once
     * frameTime reaches the current step's entry, and frameTime is not reset between steps. For
     * stage 1, {3,5,7,9,29} advances at ticks 3, 5, 7 and 9; the last entry is never compared.
     */
    private byte frameDurations[][];
    /**
     * Hit rectangle for each stage, read as {x offset, y offset, width, height}. Rows 0, 10 and 11
     * are all zero, and this class does not read the fifth column.
     */
    public static final int shotTable[][] = { { 0, 0, 0, 0, 0 }, // i = 0

            { 0, 16, 28, 31, 2 }, // i = 1

            { 5, 9, 15, 43, 1 }, // i = 2

            { 0, 24, 22, 39, 1 }, // i = 3

            { 0, 24, 25, 31, 4 }, // i = 4

            { 0, 12, 27, 30, 1 }, // i = 5

            { 1, 24, 14, 37, 1 }, // i = 6

            { 0, 16, 14, 38, 1 }, // i = 7

            { 0, 23, 14, 41, 1 }, // i = 8

            { 2, 27, 14, 39, 1 }, // i = 9

            { 0, 0, 0, 0, 0 }, // i = 10

            { 0, 0, 0, 0, 0 }, // i = 11

            { 0, 24, 25, 31, 3 }, // i = 12

            { 0, 24, 22, 39, 1 }, // i = 13

            { 1, 24, 14, 37, 1 }, // i = 14

            { 2, 27, 14, 39, 1 } // i = 15
            };

    int index;

    /**
     * The y argument is not used: both super and setPosition fix y at 33, and setPosition also
     * restarts the animation at stage 0.
     */
    public BattingShot(int x, int y, byte mode)
    {
        super(x, 33, mode);
        setPosition(x, 33);
        xOffsets
                = (new byte[][] { { 0, -8, 0, -8, 0, -8 }, { 0, -6, -31, 0, 0 }, { 0, 0, 0 }, { 0, -11, -16, 2, 2 },
                        { 0, 8, 1, 1, -14, 10, 11, 12 }, { 0, -15, 2, -5, -5 }, { 0, -3, -4, 5, 5, 2 }, { 0, 2, 2, 2 },
                        { 0, 2, 3, 3 }, { 0, 4, 4, 4, 4 }, { 0, 0, 0, 0 }, { 0, -12, -12 }, { 0, -9, -2, 1, 13, 13 },
                        { 0, -11, -16, 2, 3 }, { 0, -3, -4, 5, 5, 2 }, { 0, 4, 4, 4, 4 } });
        yOffsets
                = (new byte[][] { { 0, -1, 0, -1, 0, -1 }, { 0, 11, 10, 2, 2 }, { 0, -1, -1 }, { 0, 16, 13, -11, 4 },
                        { 0, 2, -7, 0, 23, 19, 22, 22 }, { 0, 4, 4, 4, 4 }, { 0, 16, 11, -4, 4, 5 }, { 0, 12, 5, 5 },
                        { 0, 15, 4, 4 }, { 0, 16, 3, 1, 6 }, { 0, 0, 0, 0 }, { 0, 2, 2 }, { 0, 5, 10, 17, 0, 8 },
                        { 0, 16, 13, -11, 4 }, { 0, 16, 11, -4, 4, 5 }, { 0, 16, 3, 1, 6 } });
        baseX
                = (new byte[] { 0, -10, -9, -1, -9, 0, -7, -10, -7, -5, 0, 5, -12, -7, -7,
                    -5 });
        baseY
                = (new byte[] { 0, -12, -5, -6, -12, 0, -6, -14, -6, -6, 0, -8, -4, -6, -6,
                    -6 });
        frameIndexes
                = (new byte[][] { { 0, 1, 0, 1, 0, 1 }, { 0, 1, 2, 3, 3 }, { 0, 1, 1 }, { 0, 1, 2, 3, 4 },
                        { 0, 1, 2, 3, 4, 5, 6, 7 }, { 0, 1, 2, 3, 3 }, { 0, 1, 2, 3, 4, 5 }, { 0, 1, 2, 2 },
                        { 0, 1, 2, 2 }, { 0, 1, 2, 3, 4 }, { 0, 1, 0, 1 }, { 0, 1, 1 }, { 0, 1, 2, 3, 4, 5 },
                        { 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4, 5 }, { 0, 1, 2, 3, 4 } });
        frameDurations
                = (new byte[][] { { 6, 22, 28, 36, 44, 64 }, { 3, 5, 7, 9, 29 }, { 3, 5, 25 }, { 3, 5, 7, 9, 10 },
                        { 3, 5, 7, 10, 12, 14, 17, 18 }, { 3, 5, 7, 9, 29 }, { 3, 7, 7, 9, 10, 11 }, { 3, 5, 7, 27 },
                        { 3, 5, 7, 27 }, { 3, 7, 8, 10, 11 }, { 5, 10, 15, 20 }, { 4, 8, 12 }, { 3, 5, 7, 10, 12, 14 },
                        { 3, 5, 7, 9, 10 }, { 3, 7, 7, 9, 10, 11 }, { 3, 7, 8, 10, 11 } });
    }

    /**
     * Any move restarts the sprite in the stance stage.
     */
    public final void setPosition(int newX, int newY)
    {
        x = newX;
        y = newY;
        setStage(0);
    }

    public final void setMode(byte i)
    {
        mode = i;
    }

    /**
     * Fills slots 0 through 12 from the /batting resources, passing palette row 12 and palette row
     * i to the loader's prepare step for each sheet. The image count per sheet matches the highest
     * index in frameIndexes; for example, the sweep sheet loads 8 images for indices 0 to 7. Slots
     * 13 to 15 stay null, while setStage sends those codes to stages 3, 6 and 9, which are loaded.
     */
    public static void loadImages(int i)
    {
        int[] info = Palette.colors[12];
        int[] selectedInfo = Palette.colors[i];
        ImageLoader loader = new ImageLoader();
        frames = new Image[16][];
        frames[0] = new Image[2];
        loader.load("/batting/stance");
        loader.prepare(info, selectedInfo, false);
        for (int frame = 0; frame < 2; frame++) {
            frames[0][frame] = loader.getImage(frame);
        }
        frames[1] = new Image[4];
        loader.load("/batting/cut");
        loader.prepare(info, selectedInfo, false);
        for (int frame = 0; frame < 4; frame++) {
            frames[1][frame] = loader.getImage(frame);
        }
        frames[2] = new Image[2];
        loader.load("/batting/backFootDefense");
        loader.prepare(info, selectedInfo, false);
        for (int frame = 0; frame < 2; frame++) {
            frames[2][frame] = loader.getImage(frame);
        }
        frames[3] = new Image[5];
        loader.load("/batting/squareDrive");
        loader.prepare(info, selectedInfo, false);
        for (int frame = 0; frame < 5; frame++) {
            frames[3][frame] = loader.getImage(frame);
        }
        frames[4] = new Image[8];
        loader.load("/batting/sweep");
        loader.prepare(info, selectedInfo, false);
        for (int frame = 0; frame < 8; frame++) {
            frames[4][frame] = loader.getImage(frame);
        }
        frames[5] = new Image[4];
        loader.load("/batting/pull");
        loader.prepare(info, selectedInfo, false);
        for (int frame = 0; frame < 4; frame++) {
            frames[5][frame] = loader.getImage(frame);
        }
        frames[6] = new Image[6];
        loader.load("/batting/offDrive");
        loader.prepare(info, selectedInfo, false);
        for (int frame = 0; frame < 6; frame++) {
            frames[6][frame] = loader.getImage(frame);
        }
        frames[7] = new Image[3];
        loader.load("/batting/backFootStraightDrive");
        loader.prepare(info, selectedInfo, false);
        for (int frame = 0; frame < 3; frame++) {
            frames[7][frame] = loader.getImage(frame);
        }
        frames[8] = new Image[3];
        loader.load("/batting/frontFootStraightDrive");
        loader.prepare(info, selectedInfo, false);
        for (int frame = 0; frame < 3; frame++) {
            frames[8][frame] = loader.getImage(frame);
        }
        frames[9] = new Image[5];
        loader.load("/batting/onDrive");
        loader.prepare(info, selectedInfo, false);
        for (int frame = 0; frame < 5; frame++) {
            frames[9][frame] = loader.getImage(frame);
        }
        frames[10] = new Image[2];
        loader.load("/batting/stanceMove");
        loader.prepare(info, selectedInfo, false);
        for (int frame = 0; frame < 2; frame++) {
            frames[10][frame] = loader.getImage(frame);
        }
        frames[11] = new Image[2];
        loader.load("/batting/ready");
        loader.prepare(info, selectedInfo, false);
        for (int frame = 0; frame < 2; frame++) {
            frames[11][frame] = loader.getImage(frame);
        }
        frames[12] = new Image[6];
        loader.load("/batting/scoop");
        loader.prepare(info, selectedInfo, false);
        for (int frame = 0; frame < 6; frame++) {
            frames[12][frame] = loader.getImage(frame);
        }
    }

    /**
     * Codes 13, 14 and 15 reuse the tables of stages 3, 6 and 9. The frame count, however, comes
     * from the switch on the requested code i, not on stage. For example, setStage(14) plays stage
     * 6 with 6 steps, while setStage(6) plays only 3.
     */
    public final void setStage(int i)
    {
        if (i == 13) {
            stage = 3;
        } else if (i == 14) {
            stage = 6;
        } else if (i == 15) {
            stage = 9;
        } else {
            stage = i;
        }
        // Starting again from step 0 with frameTime at 0 lines up the cumulative thresholds in
        // frameDurations with the start of the new stage.
        frameIndex = 0;
        frameTime = 0;
        finished = false;
        switch (i) {
            case 0:
                frameCount = 6;
                break;
            case 1:
                frameCount = 5;
                break;
            case 2:
                frameCount = 3;
                break;
            case 3:
                frameCount = 3;
                break;
            case 4:
                frameCount = 8;
                break;
            case 5:
                frameCount = 5;
                break;
            case 6:
                frameCount = 3;
                break;
            case 7:
                frameCount = 4;
                break;
            case 8:
                frameCount = 4;
                break;
            case 9:
                frameCount = 3;
                break;
            case 10:
                frameCount = 4;
                break;
            case 11:
                frameCount = 3;
                break;
            case 12:
                frameCount = 6;
                break;
            case 13:
                frameCount = 5;
                break;
            case 14:
                frameCount = 6;
                break;
            case 15:
                frameCount = 5;
                break;
        }
    }

    /**
     * Call once per game tick. finished is set on the tick that finds frameIndex already on the
     * last step, so that step shows for at least one tick. Stage 10 restarts itself and loops,
     * stage 11 falls back to stance stage 0, and the other stages hold their last frame with
     * finished set until setStage is called.
     */
    public final void update()
    {
        // At most one step is advanced per tick, even when frameTime is already past several
        // thresholds.
        if (frameIndex < frameCount - 1) {
            if (frameTime >= frameDurations[stage][frameIndex]) {
                frameIndex++;
            }
        } else {
            finished = true;
        }
        frameTime++;
        if (finished) {
            switch (stage) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 7:
                    break;
                case 8:
                    break;
                case 9:
                    break;
                case 10:
                    setStage(10);
                    break;
                case 11:
                    setStage(0);
                    break;
                case 12:
                    break;
                case 13:
                    break;
                case 14:
                    break;
            }
        }
    }

    /**
     * Mode 0 places the image's top-left corner at x plus the offsets. Mode 1 draws the mirrored
     * image with its top-right corner at x minus the same offsets, so the figure is reflected
     * around x. Any other mode draws nothing.
     */
    public final void draw(Graphics g)
    {
        switch (mode) {
            case 0:
                g.drawImage(
                        frames[stage][frameIndexes[stage][frameIndex]],
                        x + baseX[stage] + xOffsets[stage][frameIndex],
                        y + baseY[stage] + yOffsets[stage][frameIndex], Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.drawRegion(frames[stage][frameIndexes[stage][frameIndex]], 0, 0,
                        frames[stage][frameIndexes[stage][frameIndex]].getWidth(),
                        frames[stage][frameIndexes[stage][frameIndex]].getHeight(),
                        javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x - baseX[stage] - xOffsets[stage][frameIndex],
                        y + baseY[stage] + yOffsets[stage][frameIndex], Graphics.TOP | Graphics.RIGHT);
                break;
        }
    }

    /**
     * Left edge of the hit box. In mode 0 it is the frame's left edge plus the table's x offset.
     * In mode 1 the frame x is the right edge, so the offset and the width are both subtracted;
     * for stage 1 with a right edge of 120, that gives 120 - 0 - 28 = 92.
     */
    public final int getScreenX()
    {
        if (mode == 0) {
            return getFrameX() + shotTable[stage][0];
        }
        return getFrameX() - shotTable[stage][0] - shotTable[stage][2];
    }

    /**
     * Mode does not matter here because mirroring is horizontal only. For stage 1, step 0, with y
     * at 33: 33 - 12 + 0 + 16 = 37.
     */
    public final int getScreenY()
    {
        return y + baseY[stage] + yOffsets[stage][frameIndex] + shotTable[stage][1];
    }

    public final int getBoundsWidth()
    {
        return (shotTable[stage][2]);
    }

    public final int getBoundsHeight()
    {
        return (shotTable[stage][3]);
    }

    /**
     * The same anchor x that draw uses: the left edge in mode 0 and the right edge in mode 1.
     */
    private int getFrameX()
    {
        if (mode == 0) {
            return (x + baseX[stage] + xOffsets[stage][frameIndex]);
        }
        return (x - baseX[stage] - xOffsets[stage][frameIndex]);
    }

    private int getFrameBaseX()
    {
        if (mode == 0) {
            return x;
        }
        return x;
    }

    /**
     * Direction 0 steps 2 pixels left and direction 1 steps 2 pixels right, within 90–120 in mode
     * 0 and 110–140 in mode 1. The bound is checked before the step, so x can end one pixel past
     * it; for example, 91 moves to 89. Any other mode does not move.
     */
    public final void move(byte i)
    {
        if (mode == 0) {
            if (i == 0) {
                if (getFrameBaseX() > 90) {
                    x -= 2;
                }
            } else if (i == 1 && getFrameBaseX() < 120) {
                x += 2;
            }
        } else if (mode == 1) {
            if (i == 0) {
                if (getFrameBaseX() > 110) {
                    x -= 2;
                }
            } else if (i == 1 && getFrameBaseX() < 140) {
                x += 2;
            }
        }
    }
}
