import javax.microedition.lcdui.Graphics;

public final class GameCanvas {

    public static DataReader ship;
    public static int screenWidth;
    public static int screenHeight;

    public static long magnitude(long value) {
        return value < 0L ? -value : value;
    }

    // Where a Graphics anchor falls across a box w wide: half for HCENTER, all of it for RIGHT.
    public static int scaleX(int w, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            return w / 2;
        }
        return (anchor & Graphics.RIGHT) != 0 ? w : 0;
    }

    public static int scaleY(int h, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return h / 2;
        }
        return (anchor & Graphics.BOTTOM) != 0 ? h : 0;
    }
}
