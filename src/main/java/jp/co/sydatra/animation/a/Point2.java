package jp.co.sydatra.animation.a;

/**
 * Uses Vector2 equality, so it equals any Vector2 with the same coordinates.
 */
public class Point2 extends Vector2 {
    public Point2() {
        super(0, 0);
    }

    // Constructs a point with (x, y).
    public Point2(float x, float y) {
        super(x, y);
    }
}
