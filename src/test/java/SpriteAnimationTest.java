import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteAnimationTest {

    @BeforeClass
    public static void startPhone() {
        // Images come from the emulated phone's display.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader"});
        GameCanvas.spriteData = new DataReader("/sprites.dat");
    }

    @Test
    public void createLoadsTheShippedSprite() {
        SpriteAnimation s = SpriteAnimation.create(0, 0);
        // frameBounds are the columns' x edges: two columns, each 16 wide, across the 32-pixel
        // image.
        assertArrayEquals(new short[] {0, 16, 32}, s.frameBounds);
        assertArrayEquals(new short[] {0, 1}, s.frameData[1]);
        assertArrayEquals(new short[] {1024, 1024}, s.frameDurations[0]);
        assertArrayEquals(new short[] {0, 1}, s.animSequences[1]);
        assertArrayEquals(new short[] {1}, s.transitions[1]);
        assertArrayEquals(new short[] {0}, s.flags);
        assertEquals(32, s.image.getWidth());
        assertEquals(16, s.imageHeight);
    }

    @Test
    public void advancePlaysRowsAndTransitions() {
        SpriteAnimation s = SpriteAnimation.create(0, -1);
        s.transitions = new short[][] {{0, 1}, {1, -1}};
        s.setAnimation(0);
        // This is one short of the frame's 1024 duration, so frame 0 holds. The next unit moves
        // on.
        s.advance(1023);
        assertEquals(0, s.frameIndex);
        s.advance(1);
        assertEquals(1, s.frameIndex);
        assertEquals(1, s.frameId);
        // The end of the row takes column 0 of the transitions: here the same animation again.
        assertEquals(0, s.advance(1024));
        assertEquals(0, s.frameIndex);
        // A queued trigger picks the next animation instead, then is cleared.
        s.pendingTrigger = 1;
        // seekFrame clears elapsed, so the 1024 that follows ends the row exactly.
        s.seekFrame(1);
        assertEquals(1, s.frameIndex);
        assertEquals(0, s.elapsed);
        assertEquals(1, s.advance(1024));
        assertEquals(0, s.frameIndex);
        assertEquals(2, s.direction);
        assertEquals(-1, s.pendingTrigger);
        // A trigger without a target falls back to column 0.
        s.pendingTrigger = 1;
        // Now on animation 1, whose column 1 is -1.
        s.seekFrame(1);
        assertEquals(1, s.advance(1024));
        // Refused: a trigger without a target, and one past the row.
        assertFalse(s.transitionTo(1));
        // The row has two columns, so trigger 2 is past its end.
        assertFalse(s.transitionTo(2));
        s.setAnimation(0);
        assertTrue(s.transitionTo(1));
        assertEquals(1, s.animId);
    }

    // Each pixel's colour names the image pixel it came from, so a drawing shows where parts went.
    private static final int BACKGROUND = 0xff000000;

    private static int source(int x, int y) {
        // x sits in bits 16 to 23 and y in bits 8 to 15, so both must stay under 256. The low bit
        // 1 keeps even source(0, 0) apart from BACKGROUND.
        return 0xff000000 | x << 16 | y << 8 | 1;
    }

    // Column 0 is 4 wide from row 1, column 1 is 6 wide from row 2; frame 0 is column 0 alone,
    // frame 1 stacks column 0 (2 to the right) on column 1, overlapping by one row.
    private static SpriteAnimation twoColumnSprite() {
        int[] rgb = new int[10 * 6];
        for (int n = 0; n < rgb.length; n++) {
            rgb[n] = source(n % 10, n / 10);
        }
        SpriteAnimation s = new SpriteAnimation();
        s.frameBounds = new short[] {0, 4, 10};
        s.spanTops = new short[] {1, 2};
        s.frameData = new short[][] {{0, 0}, {1, 0, 1, 2, 0, 1}};
        s.frameOffsets = new short[][] {{1, 2}, {0, 0}};
        s.flags = new short[] {0};
        s.setImage(Image.createRGBImage(rgb, 10, 6, false));
        return s;
    }

    @Test
    public void setFrameSizesOneAndTwoPartFrames() {
        SpriteAnimation s = twoColumnSprite();
        s.setFrame(1);
        // Width 6 is column 1's. Height 8 is column 0's 5 rows plus column 1's 4, less the shared
        // row.
        assertEquals(6, s.width);
        assertEquals(8, s.height);
        // This is taken while frame 1 is set, so the mirror width stays 6 for frame 0 below.
        s.resetMirrorWidth();
        s.setFrame(0);
        assertEquals(4, s.width);
        assertEquals(5, s.height);
        // A centre anchor centres the frame on the point; mirrored, the x offset counts from the
        // right of the mirror width.
        s.placeAt(10, 10, Graphics.HCENTER | Graphics.VCENTER);
        // A 4 by 5 frame centred on (10,10) starts at (8,8). The frame offset (1,2) moves it to
        // (9,10).
        assertEquals(9, s.drawX);
        assertEquals(10, s.drawY);
        s.setDirection(2);
        // Mirrored, the x offset becomes 6 − 1 − 4 = 1, so drawX stays 9.
        assertEquals(9, s.drawX);
        s.mirrorWidth = 8;
        s.setOrigin(8, 8);
        // 11 is 8 plus the mirrored offset 8 − 1 − 4 = 3.
        assertEquals(11, s.drawX);
    }

    private static int[] draw(SpriteAnimation s, int frame, int direction, int originX) {
        s.setFrame(frame);
        s.setDirection(direction);
        s.resetMirrorWidth();
        s.setOrigin(originX, 0);
        // 12 by 12 holds every part of both frames. Pixels are read back row by row, at y * 12 +
        // x.
        Image target = Image.createImage(12, 12);
        Graphics g = target.getGraphics();
        g.setColor(BACKGROUND);
        g.fillRect(0, 0, 12, 12);
        s.drawClipped(g, 0, 0, 12, 12, 0, 0);
        int[] pixels = new int[12 * 12];
        target.getRGB(pixels, 0, 12, 0, 0, 12, 12);
        return pixels;
    }

    private static void assertPixel(int expected, int[] pixels, int x, int y) {
        assertEquals("pixel " + x + "," + y, Integer.toHexString(expected),
                     Integer.toHexString(pixels[y * 12 + x]));
    }

    @Test
    public void drawClippedPlacesEachPart() {
        SpriteAnimation s = twoColumnSprite();
        // One part, from row 1 of column 0, offset by (1, 2).
        int[] p = draw(s, 0, 0, 0);
        assertPixel(source(0, 1), p, 1, 2);
        assertPixel(source(3, 5), p, 4, 6);
        assertPixel(BACKGROUND, p, 5, 2);
        assertPixel(BACKGROUND, p, 1, 7);
        p = draw(s, 0, 2, 5);
        // Mirror width 4 gives an x offset of 4 − 1 − 4 = −1, so the flipped part starts at x 4
        // with image column 3.
        assertPixel(source(3, 1), p, 4, 2);
        assertPixel(source(0, 5), p, 7, 6);
        assertPixel(BACKGROUND, p, 8, 2);

        // Two parts: column 0 on top, column 1 drawn over the overlapping row.
        p = draw(s, 1, 0, 0);
        assertPixel(BACKGROUND, p, 0, 0);
        assertPixel(source(0, 1), p, 2, 0);
        assertPixel(source(3, 4), p, 5, 3);
        assertPixel(source(4, 0), p, 0, 4);
        // (2,4) lies under both parts. Column 1's pixel shows there, not column 0's last row.
        assertPixel(source(6, 0), p, 2, 4);
        assertPixel(source(9, 3), p, 5, 7);
        assertPixel(BACKGROUND, p, 0, 8);
        p = draw(s, 1, 2, 0);
        // Mirror width 6 moves column 0 from x 2 to 6 − 2 − 4 = 0.
        assertPixel(source(3, 1), p, 0, 0);
        assertPixel(BACKGROUND, p, 4, 0);
        assertPixel(source(9, 0), p, 0, 4);
        assertPixel(source(4, 3), p, 5, 7);
    }
}
