/*
 * Draws a translucent shadow band under each visible string, bent where the string is pressed. For
 * a pressed string, the band runs close under the string (STRING_SEPARATE) across the pressed
 * frets and slopes out to the farther SHADOW_ALTITUDE offset toward the screen edges. An unpressed
 * string gets one flat band at SHADOW_ALTITUDE. changeInfo must run before drawing to set the
 * counts, cell size and the fret at the left edge. changeMinFret moves only that left-edge fret,
 * and changeState loads each string's pressed range; strings 6 − n to 5 fill screen rows 0 to n −
 * 1.
 */
package xwd.GuitarT;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class StringsShadowView extends View {

    private int m_height;
    private int m_width;
    private float m_fretWidth;
    private float m_fretHeight;
    private int m_stringNum;
    private int m_fretNum;
    private int m_minFret;
    /**
     * Row 0 holds each string's lowest pressed fret and row 1 its highest pressed fret plus one. A
     * row-1 value of 0, the initial state, means the string is not pressed.
     */
    private int[][] m_stringDownScope;

    /**
     * Vertical offset in px of the unpressed shadow below the string's center line.
     */
    private static final float SHADOW_ALTITUDE = 12;
    /**
     * Per-string offset and band thickness, indexed by string 0–5; strings 4 and 5 get the largest
     * values.
     */
    private static final float[] STRING_SEPARATE = {1.5f, 1.5f, 3.f, 3.f, 4.f, 4.f};
    private static final float[] SHADOW_WIDTH = {6.f, 6.f, 7.5f, 7.5f, 9.f, 9.f};

    public StringsShadowView(Context context) {
        super(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        m_width = display.getWidth();
        m_height = display.getHeight();

        m_stringDownScope = new int[2][];
        m_stringDownScope[0] = new int[6];
        m_stringDownScope[1] = new int[6];
        for (int i = 0; i < 6; i++) {
            m_stringDownScope[0][i] = 0;
            m_stringDownScope[1][i] = 0;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            Paint p = new Paint();
            p.setAntiAlias(true);
            // The fill is about 50% black; p2 draws the band edges at about 25%.
            p.setColor(Color.argb(128, 0, 0, 0));
            Paint p2 = new Paint();
            p2.setColor(Color.argb(64, 0, 0, 0));
            Path path = new Path();

            for (int i = 6 - m_stringNum; i < 6; i++) {
                // Vertical center of the string's cell: with 4 strings and height 480, string 3
                // sits at 120 × 1 + 60 = 180.
                float baseHeight = m_fretHeight * (i - 6 + m_stringNum) + m_fretHeight / 2;
                if (m_stringDownScope[1][i] > 0) {
                    // Fret indices are shifted by m_minFret so that fret appears at x = 0; e.g.
                    // cell width 100, m_minFret 2 and a stored range of 3 to 5 give x from 100 to
                    // 300.
                    float minScopeX = m_fretWidth * (m_stringDownScope[0][i] - m_minFret)
                            , maxScopeX = m_fretWidth * (m_stringDownScope[1][i] - m_minFret);
                    // One path per string collects up to three quadrilaterals, each started with
                    // moveTo, and is filled once below.
                    path.reset();
                    // The left slope is drawn only if the pressed range starts right of the left
                    // edge.
                    if (m_stringDownScope[0][i] - m_minFret > 0) {
                        path.moveTo(0, SHADOW_ALTITUDE + baseHeight);
                        path.lineTo(minScopeX, STRING_SEPARATE[i] + baseHeight);
                        path.lineTo(minScopeX, STRING_SEPARATE[i] + baseHeight + SHADOW_WIDTH[i]);
                        path.lineTo(0, SHADOW_ALTITUDE + baseHeight + SHADOW_WIDTH[i]);
                        canvas.drawLine(minScopeX, STRING_SEPARATE[i] + baseHeight + SHADOW_WIDTH[i],
                                0, SHADOW_ALTITUDE + baseHeight + SHADOW_WIDTH[i], p2);

                    }
                    path.moveTo(minScopeX, STRING_SEPARATE[i] + baseHeight);
                    path.lineTo(maxScopeX, STRING_SEPARATE[i] + baseHeight);
                    path.lineTo(maxScopeX, STRING_SEPARATE[i] + baseHeight + SHADOW_WIDTH[i]);
                    path.lineTo(minScopeX, STRING_SEPARATE[i] + baseHeight + SHADOW_WIDTH[i]);
                    canvas.drawLine(maxScopeX, STRING_SEPARATE[i] + baseHeight + SHADOW_WIDTH[i],
                            minScopeX, STRING_SEPARATE[i] + baseHeight + SHADOW_WIDTH[i], p2);

                    // The right slope is drawn only if the pressed range ends before the last
                    // visible fret.
                    if (m_stringDownScope[1][i] - m_minFret < m_fretNum) {
                        path.moveTo(maxScopeX, STRING_SEPARATE[i] + baseHeight);
                        path.lineTo(m_width, SHADOW_ALTITUDE + baseHeight);
                        path.lineTo(m_width, SHADOW_ALTITUDE + baseHeight + SHADOW_WIDTH[i]);
                        path.lineTo(maxScopeX, STRING_SEPARATE[i] + baseHeight + SHADOW_WIDTH[i]);
                        canvas.drawLine(m_width, SHADOW_ALTITUDE + baseHeight + SHADOW_WIDTH[i],
                                maxScopeX, STRING_SEPARATE[i] + baseHeight + SHADOW_WIDTH[i], p2);
                    }

                    canvas.drawPath(path, p);
                } else {
                    path.reset();
                    path.moveTo(0, SHADOW_ALTITUDE + baseHeight);
                    path.lineTo(m_width, SHADOW_ALTITUDE + baseHeight);
                    path.lineTo(m_width, SHADOW_ALTITUDE + baseHeight + SHADOW_WIDTH[i]);
                    path.lineTo(0, SHADOW_ALTITUDE + baseHeight + SHADOW_WIDTH[i]);
                    // Edge lines run 1 px above the band's top and along its bottom.
                    canvas.drawLine(0, SHADOW_ALTITUDE + baseHeight - 1, m_width, SHADOW_ALTITUDE + baseHeight - 1, p2);
                    canvas.drawLine(0, SHADOW_ALTITUDE + baseHeight + SHADOW_WIDTH[i], m_width, SHADOW_ALTITUDE + baseHeight + SHADOW_WIDTH[i], p2);
                    canvas.drawPath(path, p);
                }
            }
        } catch (Exception e) {
        }
    }

    public void changeInfo(int strNum, int fretNum, int minFret) {

        m_stringNum = strNum;
        m_fretNum = fretNum;
        // The division is done in int before storing, so cell sizes match the fretboard's integer
        // cells (800 / 7 gives 114.0). A count of 0 throws ArithmeticException.
        m_fretWidth = m_width / fretNum;
        m_fretHeight = m_height / strNum;
        m_minFret = minFret;
    }

    public void changeMinFret(int minFret) {

        m_minFret = minFret;
    }

    /**
     * Reads one entry per string from each array. If an array is shorter or null, the loop stops
     * at the first failing index and later strings keep their old ranges.
     */
    public void changeState(int lowState[], int highState[]) {
        for (int i = 0; i < 6; i++) {
            try {
                // Frets are reduced modulo Fret.FRET_X, and the high end gets +1 so that a pressed
                // range is marked by a positive value.
                m_stringDownScope[0][i] = lowState[i] % Fret.FRET_X;
                m_stringDownScope[1][i] = highState[i] % Fret.FRET_X + 1;
            } catch (Exception e) {
                break;
            }
        }
    }
}
