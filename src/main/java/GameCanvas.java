import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's full screen canvas: one Actor bouncing inside the walls of the view square.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public static DataReader spriteData;
    public static int screenWidth;
    public static int screenHeight;

    // The edges of the view square, {count, x1, y1, x2, y2, ...} in 1024ths of its side.
    private static final short[] EDGES = {
        4, 0, 0, 1024, 0, 1024, 0, 1024, 1024, 1024, 1024, 0, 1024, 0, 1024, 0, 0
    };

    public Actor   actor;
    private Body[] walls;
    private int    stamp;
    private volatile Thread loop;   // the running loop; cleared to stop it

    public GameCanvas() {
        setFullScreenMode(true);
        spriteData = new DataReader("/sprites.dat");
        // ends holds four values per wall, start then end, the way the loop below reads them.
        int[] ends = Viewport.scaleCoords(EDGES, 180224L);
        walls = new Body[ends.length / 4];
        for (int n = 0; n < walls.length; n++) {
            // Bounce 1024, so the view's walls give back the full speed.
            walls[n] = new Body(ends[4 * n], ends[4 * n + 1], ends[4 * n + 2], ends[4 * n + 3], 1024);
        }
        actor = new Actor();
        actor.setSprite(SpriteAnimation.create(0, 0));
        // Without it a mirrored frame draws one width left of its place.
        actor.sprite.resetMirrorWidth();
        // The square's side is 180224, so the actor starts left of centre with y exactly at its
        // middle.
        actor.position.x = 60000L;
        actor.position.y = 90112L;
        actor.velocity.x = 2048L;
        actor.velocity.y = 1536L;
        // The canvas reports sizeChanged only once it is shown.
        sizeChanged(getWidth(), getHeight());
    }

    protected void sizeChanged(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        Viewport.layout(screenWidth, screenHeight);
        // The radius in world units depends on the view's size in pixels.
        actor.setRadius(Viewport.toWorldX(actor.sprite.width / 2));
    }

    public final void start() {
        loop = new Thread(this);
        loop.start();
    }

    public final void stop() {
        loop = null;
    }

    public void run() {
        // This compares with the running thread, so a loop left from a stop and a new start exits
        // instead of running beside the new one. volatile makes the cleared field visible here.
        while (loop == Thread.currentThread()) {
            actor.position.x += actor.velocity.x;
            actor.position.y += actor.velocity.y;
            // Each tick gets a fresh stamp, so every wall is tested again. Moving first lets
            // collide push the actor back out within the same tick.
            Viewport.collide(actor, ++stamp, walls, walls.length);
            // This runs after collide, so the animation follows the reflected velocity.
            actor.update(1);
            repaint();
            try {
                // 40 ms a tick gives about 25 ticks a second. Velocity is in world units per tick.
                Thread.sleep(40L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        // The whole screen is cleared before Viewport.clip sets the clip for the view.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        Viewport.clip(g);
        g.setColor(0x203060);
        g.fillRect(Viewport.viewX, Viewport.viewY, Viewport.viewWidth, Viewport.viewHeight);
        actor.draw(g);
    }

    public static long magnitude(long value) {
        return value < 0L ? -value : value;
    }

    // Where a Graphics anchor falls across a box w wide: half for HCENTER, all of it for RIGHT.
    public static int anchorOffsetX(int w, int anchor) {
        // HCENTER is tested first, so HCENTER | RIGHT still centres: w 16 gives 8.
        if ((anchor & Graphics.HCENTER) != 0) {
            return w / 2;
        }
        return (anchor & Graphics.RIGHT) != 0 ? w : 0;
    }

    public static int anchorOffsetY(int h, int anchor) {
        // Only VCENTER and BOTTOM move the point. TOP and BASELINE give 0.
        if ((anchor & Graphics.VCENTER) != 0) {
            return h / 2;
        }
        return (anchor & Graphics.BOTTOM) != 0 ? h : 0;
    }
}
