import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ActorTest {

    @Test
    public void speedPicksTheAnimationAndItsStep() {
        // Sprites are read through the static GameCanvas.spriteData, so it must be set before
        // create.
        GameCanvas.spriteData = new DataReader("/sprites.dat");
        Actor actor = new Actor();
        actor.setSprite(SpriteAnimation.create(0, -1));
        // Starting on frame 1 shows that the swap keeps the frame rather than restarting at 0.
        actor.sprite.seekFrame(1);

        // Moving left swaps to the mirrored animation on the same frame and steps by the speed.
        actor.velocity.x = -2048L;
        actor.update(1);
        assertEquals(1, actor.sprite.animId);
        assertEquals(1, actor.sprite.frameIndex);
        assertEquals(256, actor.sprite.elapsed);

        actor.velocity.x = 2048L;
        actor.update(1);
        assertEquals(0, actor.sprite.animId);
        assertEquals(1, actor.sprite.frameIndex);

        // Under one unit of speed the vertical part is not played.
        actor.velocity.x = 7L;
        actor.velocity.y = 1000L;
        actor.sprite.elapsed = 0;
        actor.update(1);
        assertEquals(0, actor.sprite.elapsed);
    }
}
