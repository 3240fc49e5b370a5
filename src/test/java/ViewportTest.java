import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ViewportTest {

    private static void layout(int width, int height) {
        // This sets the screen size statics as GameCanvas.sizeChanged would, without making a
        // canvas.
        GameCanvas.screenWidth = width;
        GameCanvas.screenHeight = height;
        Viewport.layout(width, height);
    }

    @Test
    public void layoutFitsTheSquareAndPlacesTheBars() {
        // Header would start 3 pixels above the screen: half is kept, the rest lifts the bottom.
        layout(240, 306);
        assertTrue(Viewport.hasHeader && Viewport.hasFooter);
        assertEquals(33, Viewport.viewY);
        assertEquals(-1, Viewport.headerY);
        assertEquals(272, Viewport.viewBottom);
        // 308 lies 2 rows past the bottom of the 306-pixel screen.
        assertEquals(308, Viewport.footerBottom);

        // Landscape, laid out after that: no overflow is left over.
        layout(320, 240);
        // (320 − 240) / 2 = 40 centres the 240 square.
        assertEquals(40, Viewport.viewX);
        assertEquals(240, Viewport.viewWidth);
        assertEquals(240, Viewport.viewBottom);
        assertFalse(Viewport.hasHeader || Viewport.hasFooter);

        // Portrait with room for the footer only.
        layout(240, 290);
        assertTrue(Viewport.hasFooter);
        assertFalse(Viewport.hasHeader);
        assertEquals(7, Viewport.viewY);
        assertEquals(283, Viewport.footerBottom);

        // Portrait with header and footer; the header pattern fills the 9 columns from 0.
        layout(240, 320);
        assertTrue(Viewport.hasHeader);
        // The spare 80 rows split evenly: the view at 40, the header 4 below the top, and the
        // footer ending 4 above the bottom at 316.
        assertEquals(40, Viewport.viewY);
        assertEquals(4, Viewport.headerY);
        assertEquals(316, Viewport.footerBottom);
        assertEquals(9, Viewport.slotFlags.length);
        assertEquals(4, Viewport.slotFlags[7]);
        assertEquals(2, Viewport.slotTypes[2]);
    }

    private static Actor actorAt(long x, long y, long vx, long vy) {
        Actor actor = new Actor();
        actor.position.x = x;
        actor.position.y = y;
        actor.velocity.x = vx;
        actor.velocity.y = vy;
        // Every actor in these tests has radius 6000.
        actor.setRadius(6000L);
        return actor;
    }

    @Test
    public void collidePushesOutAndReflectsByBounce() {
        Body[] walls = {new Body(0L, 0L, 180224L, 0L, 512)};
        Actor actor = actorAt(90000L, 5000L, 1000L, -2000L);
        // An overlap of 1000 pushes y out to the 6000 radius. The normal part −2000 is reversed
        // and halved by bounce 512 to 1000, and x keeps 1000.
        assertTrue(Viewport.collide(actor, 1, walls, 1));
        assertSame(walls[0], Viewport.hitBody);
        assertEquals(90000L, actor.position.x);
        assertEquals(6000L, actor.position.y);
        assertEquals(1000L, actor.velocity.x);
        assertEquals(1000L, actor.velocity.y);

        // Past the end of the wall the end point is the nearest point.
        walls[0] = new Body(0L, 0L, 10000L, 0L, 1024);
        actor = actorAt(13000L, 4000L, -3000L, -4000L);
        assertTrue(Viewport.collide(actor, 2, walls, 1));
        // The nearest point (10000,0) is 5000 away along (3000,4000). Pushing out to 6000 along
        // that line gives (13600,4800), and the velocity, lying wholly on that line, reverses in
        // full.
        assertEquals(13600L, actor.position.x);
        assertEquals(4800L, actor.position.y);
        assertEquals(3000L, actor.velocity.x);
        assertEquals(4000L, actor.velocity.y);

        // A wall already tested under this stamp is skipped.
        actor = actorAt(13000L, 4000L, -3000L, -4000L);
        // Stamp 2 is already on the wall from the last call, so even a new actor is not tested.
        assertFalse(Viewport.collide(actor, 2, walls, 1));
        assertEquals(-3000L, actor.velocity.x);

        // A centre right on the wall is pushed out along the wall's normal.
        walls[0] = new Body(0L, 0L, 180224L, 0L, 1024);
        actor = actorAt(90000L, 0L, 1000L, -2000L);
        // With no offset to follow, the wall's normal (0,180224) gives the +y direction.
        assertTrue(Viewport.collide(actor, 3, walls, 1));
        assertEquals(6000L, actor.position.y);
        assertEquals(2000L, actor.velocity.y);
    }

    @Test
    public void touchesOnlyWithinTheRadius() {
        Body[] walls = {new Body(0L, 0L, 0L, 180224L, 1024)};
        // The wall runs along x = 0 and the radius is 6000, so 5999 touches and 6001 does not.
        // Each call uses a new stamp so the wall is not skipped.
        assertTrue(Viewport.touches(actorAt(5999L, 9000L, 0L, 0L), 1, walls, 1));
        assertFalse(Viewport.touches(actorAt(6001L, 9000L, 0L, 0L), 2, walls, 1));
    }
}
