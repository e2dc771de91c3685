package jp.co.sydatra.animation;

import android.os.SystemClock;

// Utility class maintaining the current frame by a fixed time.
public class FrameClock {

    // Returns the uptime in seconds using SystemClock.
    public static double uptimeSeconds() {
        return SystemClock.uptimeMillis() / 1000.0;
    }

    // Rounds the time up to the start of the next 1/60 second frame.
    public static double roundToFrame(double time) {
        double fraction = time % 1.0;
        // Rounds up to the next 1/60 s boundary. Example: 2.0105 gives floor(0.63 + 1) / 60 + 2 =
        // 2.0167; 2.0 gives 2.0167, a full frame on.
        return Math.floor(fraction * 60.0 + 1.0) / 60.0 + (time - fraction);
    }

    private double startTime;
    private double frameTime;

    public FrameClock() {
        this.startTime = uptimeSeconds();
        this.frameTime = roundToFrame(this.startTime);
    }
}
