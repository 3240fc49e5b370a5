/*
 * Lays out a square play view on the screen with optional 36 pixel header and footer bars, slot
 * columns and marker points. It converts between world units and view pixels, and resolves
 * circle-against-segment collisions of an Actor against Body walls. All state is static: layout
 * fills the view fields that the conversions and Actor.draw read, so it must run first, since
 * toWorldX and toWorldY divide by the view size. The collision helpers work in the shared vectors
 * vecA to vecF and return them, so a returned vector is overwritten by the next call.
 */
import javax.microedition.lcdui.Graphics;

public final class Viewport {

    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int viewHeight;
    public static boolean hasHeader;
    public static int headerTop;
    public static boolean hasFooter;
    public static int viewBottom;
    public static int headerY;
    public static int footerBottom;
    public static int buttonY;
    public static int footerY;
    public static int rightEdgeX;
    public static int mapX;
    public static int[] slotFlags;
    public static int[] slotTypes;
    public static int[] slotStates;
    public static int headerMarkerX;
    public static int headerMarkerY;
    public static int footerMarkerX;
    public static int footerMarkerY;
    public static int overflow = 0;   // vertical overflow when the header does not fit

    /**
     * hitBody keeps the last wall that collide pushed the actor out of.
     */
    public static Vec3 vecA = new Vec3();
    public static Vec3 vecB = new Vec3();
    public static Vec3 vecC = new Vec3();
    public static Vec3 vecD = new Vec3();
    public static Vec3 vecE = new Vec3();
    public static Vec3 vecF = new Vec3();
    public static Body hitBody = null;

    // Fits a square view into the screen and places the 36 pixel header and footer bars around it.
    public static void layout(int width, int height) {
        hasHeader = false;
        hasFooter = false;
        overflow = 0;
        if (width >= height) {
            viewWidth = height;
            viewHeight = height;
            // Example: a 320 x 240 screen gives a 240 pixel view with viewX (320 - 240) >> 1 = 40,
            // since the shift binds after the subtraction.
            viewX = width - viewWidth >> 1;
            viewY = 0;
        } else {
            viewWidth = width;
            viewHeight = width;
            viewX = 0;
            int spare = height - viewHeight;
            if (spare < 30) {
                viewY = spare >> 1;
            } else {
                hasFooter = true;
                if (spare < 60) {
                    // From 30 to 59 spare rows only the footer fits; with 50 spare, viewY = (50 -
                    // 36) >> 1 = 7.
                    viewY = spare - 36 >> 1;
                    headerTop = viewY;
                } else {
                    hasHeader = true;
                    viewY = spare >> 1;
                    // A header that would start above the screen is halved and the rest kept in
                    // overflow. For example, a spare of 64 gives viewY 32 and headerTop -4, which
                    // becomes -2 with an overflow of 2.
                    headerTop = viewY - 36;
                    if (headerTop < 0) {
                        headerTop /= 2;
                        overflow = -headerTop;
                    }
                }
            }
        }
        viewBottom = viewY + viewHeight;
        headerY = headerTop;
        footerBottom = viewBottom + (hasFooter ? 36 : 0);
        // Overflow lifts the view bottom and the footer, while viewY stays as computed.
        footerBottom -= overflow;
        viewBottom -= overflow;

        // one slot per 30 pixel column
        int columns = GameCanvas.screenWidth / 30 + 1;
        slotFlags = new int[columns];
        slotTypes = new int[columns];
        slotStates = new int[columns];
        for (int n = 0; n < columns; n++) {
            slotFlags[n] = 0;
            slotTypes[n] = 0;
            slotStates[n] = 0;
        }
        int[] headerPattern = {1, 3, 3, 3, 3, 3, 3, 4};
        int[] footerPattern = {1, 3, 2, 2, 2, 2, 3, 4};

        // Both eight-entry patterns are centred on the columns and cut off at the last one. For
        // example, 240 pixels give 9 columns and a start of (9 - 8) / 2 = 0.
        int headerStart = (columns - headerPattern.length) / 2;
        if (headerStart < 0) {
            headerStart = 0;
        }
        for (int n = 0; n < headerPattern.length && n + headerStart < slotFlags.length; n++) {
            slotFlags[n + headerStart] = headerPattern[n];
        }
        if (hasHeader) {
            // Example: headerStart 0 gives 7 * 30 - 14 = 196.
            headerMarkerX = (headerStart + headerPattern.length - 1) * 30 - 14;
            headerMarkerY = headerY + 5;
        } else {
            headerMarkerY = viewY + 2;
            // 750 / 1024 of the screen width, so 240 gives 175.
            headerMarkerX = mulFixed(750L, GameCanvas.screenWidth);
        }

        int footerStart = (columns - footerPattern.length) / 2;
        if (footerStart < 0) {
            footerStart = 0;
        }
        for (int n = 0; n < footerPattern.length && n + footerStart < slotTypes.length; n++) {
            slotTypes[n + footerStart] = footerPattern[n];
        }
        int baseY;
        int inset;
        if (hasFooter) {
            footerMarkerX = (footerStart + footerPattern.length - 2) * 30;
            baseY = footerBottom;
            inset = 4;
        } else {
            footerMarkerX = mulFixed(750L, GameCanvas.screenWidth);
            baseY = viewY + viewHeight;
            inset = 7;
        }
        footerMarkerY = baseY - inset;
        footerY = footerBottom - 8;
        rightEdgeX = viewX + viewWidth - 2;
    }

    public static void clip(Graphics g) {
        g.setClip(viewX, viewY, viewWidth, viewHeight);
        g.clipRect(viewX, viewY, viewWidth, viewHeight);
    }

    // World coordinates span 180224 units across the view.
    public static int toPixelX(long value) {
        // Example: with a 240 pixel view, 90112 units map to 120 pixels. Integer division
        // truncates, so converting pixels to world units and back can drift.
        return (int) (value * viewWidth / 180224L);
    }

    public static int toPixelY(long value) {
        return (int) (value * viewHeight / 180224L);
    }

    public static long toWorldX(long value) {
        return value * 180224L / viewWidth;
    }

    public static long toWorldY(long value) {
        return value * 180224L / viewHeight;
    }

    // Multiplies by a factor with 10 fractional bits.
    public static int mulFixed(long factor, long value) {
        // 1024 stands for one, so factor 512 halves the value. The product is cast to int before
        // the division.
        return (int) (value * factor) / 1024;
    }

    // data[0] holds the number of 4-value groups that follow.
    public static int[] scaleCoords(short[] data, long factor) {
        // Reads data[1] to data[count]; data[0] = 2 scales the next 8 values.
        int count = data[0] * 4;
        int[] result = new int[count];
        for (int n = 0; n < count; n++) {
            result[n] = mulFixed(data[n + 1], factor);
        }
        return result;
    }

    // Vector from the closest point of the wall segment to the given point.
    private static Vec3 offsetFromSegment(Vec3 point, Body wall) {
        // A negative component along the wall direction from the start means the point lies before
        // the start, so the start is closest. A positive component from the end means it lies past
        // the end. Otherwise the start-relative vector is projected onto the normal into vecB.
        Vec3.subtract(vecA, point, wall.start);
        long alongStart = Vec3.dot(vecA, wall.direction);
        if (alongStart < 0L) {
            return vecA;
        }
        Vec3.subtract(vecB, point, wall.end);
        long alongEnd = Vec3.dot(vecB, wall.direction);
        if (alongEnd > 0L) {
            return vecB;
        }
        return Vec3.project(vecB, vecA, wall.normal);
    }

    // Keeps the tangential part of the velocity and reverses the normal part, scaled by bounce / 1024.
    private static Vec3 reflect(Vec3 velocity, Vec3 normal, int bounce) {
        // vecF is the normal turned a quarter turn, so projecting onto it gives the tangential
        // part.
        vecF.x = normal.y;
        vecF.y = -normal.x;
        vecF.length = normal.length;
        Vec3.project(vecC, velocity, vecF);
        Vec3.project(vecD, velocity, normal);
        vecD.x = -vecD.x;
        vecD.y = -vecD.y;
        // Example: bounce 512 turns a normal part of 100 into -50, 1024 reverses it fully, and 0
        // removes it.
        vecE.x = vecC.x + (vecD.x * bounce >> 10);
        vecE.y = vecC.y + (vecD.y * bounce >> 10);
        return vecE;
    }

    // Pushes the actor out of every wall it overlaps and bounces its velocity; each wall is tested once per stamp.
    public static boolean collide(Actor actor, int stamp, Body[] bodies, int count) {
        boolean hit = false;
        for (int n = 0; n < count; n++) {
            Body body = bodies[n];
            // A wall listed more than once is handled only once per stamp.
            if (body.checkStamp != stamp) {
                body.checkStamp = stamp;
                Vec3 offset = offsetFromSegment(actor.position, body);
                // radiusSquared compares without a square root.
                if (Vec3.dot(offset, offset) <= actor.radiusSquared) {
                    offset.computeLength();
                    // depth is how far the circle reaches past the wall, so radius 100 at distance
                    // 60 gives 40.
                    long depth = actor.radius - offset.length;
                    hitBody = body;
                    // A centre right on the wall has no offset to push along, so it goes out along
                    // the wall's normal instead.
                    if (offset.length == 0L) {
                        offset = body.normal;
                    }
                    // Scaling the offset to depth moves the centre out to exactly radius distance
                    // from the closest point. Later walls in the loop see the moved position.
                    actor.position.x += offset.x * depth / offset.length;
                    actor.position.y += offset.y * depth / offset.length;
                    Vec3 bounced = reflect(actor.velocity, offset, body.bounce);
                    actor.velocity.x = bounced.x;
                    actor.velocity.y = bounced.y;
                    hit = true;
                }
            }
        }
        return hit;
    }

    /**
     * Runs the same overlap test as collide without pushing or bouncing, and returns at the first
     * overlap, leaving later bodies unstamped. Because it writes the same checkStamp as collide,
     * using one stamp for both makes the second call skip walls the first already checked.
     */
    public static boolean touches(Actor actor, int stamp, Body[] bodies, int count) {
        for (int n = 0; n < count; n++) {
            Body body = bodies[n];
            if (body.checkStamp != stamp) {
                body.checkStamp = stamp;
                Vec3 offset = offsetFromSegment(actor.position, body);
                if (Vec3.dot(offset, offset) <= actor.radiusSquared) {
                    offset.computeLength();
                    long depth = actor.radius - offset.length;
                    if (depth >= 0L && offset.length >= 0L) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
