/*
 * Starts the MIDlet in a headless emulator and waits for the game canvas to become current. It
 * then checks that the canvas stored the screen size and that the view square takes the shorter
 * side. Finally it samples the running actor until it has both reversed a velocity component and
 * played animation 1 while moving left, asserting that every sample stays inside the walls'
 * square.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class GameTest {

    @Test
    public void theActorBouncesInsideTheView() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
        // One deadline covers both waits, so the bounce loop only gets the time the startup left
        // over.
        long deadline = System.currentTimeMillis() + 10000L;
        Displayable shown = null;
        // The emulator starts the MIDlet on a thread of its own.
        while (!(shown instanceof GameCanvas) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20L);
            shown = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        GameCanvas canvas = (GameCanvas) shown;
        assertEquals(canvas.getWidth(), GameCanvas.screenWidth);
        assertEquals(canvas.getHeight(), GameCanvas.screenHeight);
        assertEquals(Math.min(canvas.getWidth(), canvas.getHeight()), Viewport.viewWidth);

        Actor actor = canvas.actor;
        long startX = actor.position.x;
        long startVx = actor.velocity.x;
        long startVy = actor.velocity.y;
        boolean bounced = false;
        boolean playedLeft = false;
        while (!(bounced && playedLeft) && System.currentTimeMillis() < deadline) {
            Thread.sleep(5L);
            long x = actor.position.x;
            long y = actor.position.y;
            // A tick moves the actor less than its radius, so its centre stays inside the walls
            // even between the move and the push-out.
            assertTrue("inside at " + x + "," + y, x > 0L && x < 180224L && y > 0L && y < 180224L);
            // The product of the start and current component is negative only when their signs
            // differ, e.g. 2048 * -2048 < 0.
            bounced |= actor.velocity.x * startVx < 0L || actor.velocity.y * startVy < 0L;
            playedLeft |= actor.velocity.x < 0L && actor.sprite.animId == 1;
        }
        assertTrue(actor.position.x != startX);
        assertTrue("bounced", bounced);
        assertTrue("animation 1 while moving left", playedLeft);
    }
}
