package jp.co.sydatra.animation.a;

// A class representing width and height.
public class Size extends Size2 {

    public Size() {
        super(0, 0);
    }

    /**
     * Compares equal to a Size2 with the same width and height.
     */
    public Size(float width, float height) {
        super(width, height);
    }

}
