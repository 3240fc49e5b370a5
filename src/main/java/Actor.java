/*
 * Couples a moving body with its sprite. Position and velocity are in world units, and radius
 * feeds the circle tests in Viewport. draw maps the position to view pixels, centres the sprite
 * there and clips it to the view. setSprite must run before update or draw.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor {

    public Vec3       position;
    public Vec3       velocity;
    public SpriteAnimation sprite;
    public long       radius;
    public long       radiusSquared;

    public Actor() {
        position = new Vec3();
        velocity = new Vec3();
    }

    public final void setSprite(SpriteAnimation s) {
        sprite = s;
        sprite.setAnimation(0);
    }

    /**
     * For animations 0 and 1, the caller's step is replaced by one derived from velocity. For
     * example, velocity.x 80 gives 80 >> 3 = 10, so animation 0 plays at step 10 when
     * GameCanvas.magnitude of that term is at least 1. A negative result switches to animation 1,
     * keeps the frame position and plays at the positive step.
     */
    public final void update(int step) {
        if (sprite.animId >= 0 && sprite.animId <= 1) {
            long velocityStep = (velocity.x >> 3) + (velocity.y >> 8);
            if (GameCanvas.magnitude(velocity.x >> 3) < 1L) {
                velocityStep = 0;
            }

            if (velocityStep >= 0) {
                if (sprite.animId != 0) {
                    int frame = sprite.frameIndex;
                    sprite.setAnimation(0);
                    sprite.seekFrame(frame);
                }
            } else {
                if (sprite.animId != 1) {
                    int frame = sprite.frameIndex;
                    sprite.setAnimation(1);
                    sprite.seekFrame(frame);
                }
                velocityStep = -velocityStep;
            }
            step = (int) velocityStep;
        }

        if (step > 0) {
            sprite.advance(step);
        }
    }

    /**
     * Caches r * r for the squared-distance checks in Viewport.collide and touches.
     */
    public final void setRadius(long r) {
        radius        = r;
        radiusSquared = r * r;
    }

    public final void draw(Graphics g) {
        int ax = Viewport.toPixelX(position.x);
        int ay = Viewport.toPixelY(position.y);
        sprite.placeAt(ax, ay, Graphics.HCENTER | Graphics.VCENTER);
        sprite.drawClipped(g, Viewport.viewX, Viewport.viewY,
                           Viewport.viewWidth, Viewport.viewHeight, 0, 0);
    }
}
