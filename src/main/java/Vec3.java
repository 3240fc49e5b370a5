public final class Vec3 {

    public long x;
    public long y;
    public long length;   // set by computeLength, or by hand where a caller knows it

    public static void subtract(Vec3 out, Vec3 a, Vec3 b) {
        out.x = a.x - b.x;
        out.y = a.y - b.y;
    }

    // Unscaled, so it can be compared with a squared distance.
    public static long dot(Vec3 a, Vec3 b) {
        return a.x * b.x + a.y * b.y;
    }

    // Projection of v on the line of onto; reads onto.length rather than recomputing it.
    public static Vec3 project(Vec3 out, Vec3 v, Vec3 onto) {
        long along = dot(v, onto);
        // onto.length must be set first. A zero length makes the long division throw
        // ArithmeticException.
        long lengthSquared = onto.length * onto.length;
        // World values stay under 2^18, so onto * along stays under 2^56 and fits a long; dividing
        // last keeps precision.
        out.x = onto.x * along / lengthSquared;
        out.y = onto.y * along / lengthSquared;
        return out;
    }

    public final void computeLength() {
        // The root is rounded down: (1,1) gives 1 and (3,4) gives 5.
        length = (long) Math.sqrt(x * x + y * y);
    }
}
