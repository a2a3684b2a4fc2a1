/*
 * Turns three-axis readings into strum events by comparing the magnitude sqrt(x²+y²+z²) with a
 * slow and a fast border. checkAccel keeps static state shared by every caller: the last level
 * reached and the time of the last reported event. Each level is reported once as the magnitude
 * rises into it, and any event within 500 ms of the previous report is swallowed. getAccel
 * separately returns zero inside a dead band and otherwise twice the change in x since its
 * previous out-of-band reading.
 */
package xwd.GuitarT;

public class SensorChecker {
    public static final int NONE = 0;
    public static final int SLOW = 1;
    public static final int FAST = 2;
    public static double BORDER_X_CENTER = -3.0;    // ｘ線加速度の不感領域上限
    public static double BORDER_TOP_ACCEL = 10.5;     // 加速度の不感領域上限
    public static double BORDER_UNDER_ACCEL = 9.0;  // 加速度の不感領域下限
    private static double BORDER_SLOW_ACCEL = 15.0; // スピードしきい値　slow end
    private static double BORDER_FAST_ACCEL = 21.0; // スピードしきい値　fast end
    /**
     * Last level reached: NONE, SLOW or FAST. It goes back to NONE only when the magnitude falls
     * below the slow border.
     */
    private static int m_accelFlag = 0;
    /**
     * Time in milliseconds of the last reported event; starting at 0 means the first event is
     * never held back by the delay.
     */
    private static long m_lastTime = 0;
    private static float m_oldAcceleration = 0.0f;
    private static final long DELAY_TIME = 500;

    public static double getAccel(float acce[]) {
        double totalAccel = acce[0] * acce[0] + acce[1] * acce[1] + acce[2] * acce[2];
        totalAccel = Math.sqrt(totalAccel);

        // Both bounds are exclusive, so a magnitude of exactly 9.0 or 10.5 takes the else branch.
        if (BORDER_UNDER_ACCEL < totalAccel &&
                totalAccel < BORDER_TOP_ACCEL) {
            totalAccel = 0.0;
        } else {
            // Example: previous x 1.0 and current x -2.5 give (-2.5 - 1.0) * 2 = -7.0.
            totalAccel = (acce[0] - m_oldAcceleration) * 2.0f;
            if (totalAccel < 0) {
                acce[1] += 1;
            } else {
                acce[2] += 1;
            }
            m_oldAcceleration = acce[0];
        }
        return totalAccel;
    }

    public static int checkAccel(float acce[]) {
        double totalAccel = acce[0] * acce[0] + acce[1] * acce[1] + acce[2] * acce[2];
        totalAccel = Math.sqrt(totalAccel);
        // Example with default borders 15 and 21: a magnitude of 18 reports SLOW and a following
        // 18 reports NONE. Then 22 reports FAST, and 18 after that stays NONE because the flag
        // remains FAST until the magnitude drops below 15.
        if (totalAccel >= BORDER_FAST_ACCEL) {
            if (m_accelFlag != FAST) {
                m_accelFlag = FAST;
                long dwNow = System.currentTimeMillis();
                // The flag is already set, so a rise held back by the delay is not reported later;
                // the magnitude must first fall below the slow border.
                if (dwNow < m_lastTime + DELAY_TIME) {
                    return NONE;
                }
                m_lastTime = dwNow;
                return FAST;
            }
        } else if (totalAccel >= BORDER_SLOW_ACCEL) {
            // Only a rise from NONE counts; falling from FAST into the slow range does not report
            // SLOW.
            if (m_accelFlag < SLOW) {
                m_accelFlag = SLOW;
                long dwNow = System.currentTimeMillis();
                if (dwNow < m_lastTime + DELAY_TIME) {
                    return NONE;
                }
                m_lastTime = dwNow;
                return SLOW;
            }
        } else {
            m_accelFlag = NONE;
        }
        return NONE;
    }


    /**
     * Slow FastBorderをセッティング
     *
     * @param slowV Slow Border
     * @param fastV Fast Border
     */
    public static void setBorder(double slowV, double fastV) {
        // 範囲外の値は無視
        if (slowV >= 1.0 && slowV <= 100.0) {
            BORDER_SLOW_ACCEL = slowV;
        }
        if (fastV >= 1.0 && fastV <= 100.0) {
            BORDER_FAST_ACCEL = fastV;
        }
    }

    /**
     * Slow Border を取得
     *
     * @return Slow Border
     */
    public static double getSlowBorder() {
        return BORDER_SLOW_ACCEL;
    }

    /**
     * Fast Border を取得
     *
     * @return Fast Border
     */
    public static double getFastBorder() {
        return BORDER_FAST_ACCEL;
    }
}
