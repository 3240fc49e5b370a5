public final class Body {

    public Vec3 start;
    public Vec3 end;
    public Vec3 direction;   // end - start
    public Vec3 normal;      // perpendicular to direction, with its length computed
    public int  bounce;      // out of 1024: 1024 keeps full speed, 0 stops
    public int  checkStamp;  // last stamp of Viewport.collide or touches that tested this wall

    /**
     * direction and normal are worked out once here, so changing start or end later leaves them
     * stale.
     */
    public Body(long startX, long startY, long endX, long endY, int bounce) {
        start = new Vec3();
        start.x = startX;
        start.y = startY;
        end = new Vec3();
        end.x = endX;
        end.y = endY;
        direction = new Vec3();
        Vec3.subtract(direction, end, start);
        normal = new Vec3();
        // A quarter turn of direction: a wall from (0,0) to (10000,0) gets normal (0,10000) with
        // length 10000.
        normal.x = -direction.y;
        normal.y = direction.x;
        normal.computeLength();
        this.bounce = bounce;
    }
}
