package jp.co.sydatra.animation.a;

public class Rect2 {

    protected final Point2 position;
    protected final Size size;

    public Rect2() {
        this(0, 0, 0, 0);
    }

    // Constructs a rectangle at (x, y) with the given width and height.
    public Rect2(float x, float y, float width, float height) {
        this.position = new Point2(x, y);
        this.size = new Size(width, height);
    }

    // Gets the position of the rectangle.
    public Vector2 getPosition() {
        // Returns the stored Point2 itself, not a copy.
        return this.position;
    }

    // Gets the size (width, height) of the rectangle.
    public Size2 getSize() {
        return this.size;
    }

    @Override
    public boolean equals(Object v) {
        if (v == this) {
            return true;
        } else if (v instanceof Rect2) {
            // Equal when both position and size are equal by value.
            return this.position.equals(((Rect2) v).position)
                    && this.size.equals(((Rect2) v).size);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * this.position.hashCode() + this.size.hashCode();
    }

}
