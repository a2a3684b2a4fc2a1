/*
 * Draws the fretboard as a grid of bitmap tiles, one per string and fret, picking the pressed
 * image for cells whose state is true. A 6×7 grid of ViewInfo holds each cell's state and screen
 * rectangle. changeInfo sets the visible string and fret counts, recomputes cell size from the
 * display size and resets every cell to unpressed; changeState then marks single cells. With n
 * strings only rows 6 − n to 5 are shown, mapped to screen rows 0 to n − 1. Counts and sizes are
 * static, so every instance draws with the counts set by the latest changeInfo on any instance.
 */
package xwd.GuitarT;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Array;

public class StringView2 extends View {
    private static int m_height;
    private static int m_width;
    private static int m_fretNum;
    private static int m_stringNum;
    private ViewInfo m_info[][];
    private Bitmap m_baseImage[];
    private Bitmap m_downImage[];
    private static int m_fretWidth;
    private static int m_fretHeight;

    /**
     * Every tile, base or pressed, uses this source rectangle, built from the size of the first
     * base image.
     */
    private static Rect m_src = new Rect();

    public StringView2(Context context) {
        super(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        m_width = display.getWidth();
        m_height = display.getHeight();
        int[] para = {6, 7};
        // Creates a ViewInfo[6][7]: the first index is the string (0–5), the second the fret
        // (0–6).
        m_info = (ViewInfo[][]) Array.newInstance(ViewInfo.class, para);
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                m_info[i][j] = new ViewInfo();
            }
        }

        loadImage(context);
    }

    private void loadImage(Context context) {
        m_baseImage = new Bitmap[6];
        m_downImage = new Bitmap[6];

        m_baseImage[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.string1);
        m_downImage[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.string1_o);
        m_baseImage[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.string2);
        m_downImage[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.string2_o);
        m_baseImage[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.string3);
        m_downImage[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.string3_o);
        m_baseImage[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.string4);
        m_downImage[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.string4_o);
        m_baseImage[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.string5);
        m_downImage[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.string5_o);
        m_baseImage[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.string6);
        m_downImage[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.string6_o);

        m_src.set(0, 0, m_baseImage[0].getWidth(), m_baseImage[0].getHeight());
    }

    public void setImage(StringView2 sv) {
        // Points this view at the other view's bitmap arrays, so both draw from the same Bitmap
        // objects.
        m_baseImage = sv.m_baseImage;
        m_downImage = sv.m_downImage;
    }

    public void draw(Canvas canvas) {
        try {
            // Before the first changeInfo both counts are 0, so nothing is drawn.
            for (int i = 6 - m_stringNum; i < 6; i++) {
                for (int j = 0; j < m_fretNum; j++) {
                    if (m_info[i][j].state) {
                        canvas.drawBitmap(m_downImage[i], m_src, m_info[i][j].dst, null);
                    } else {
                        canvas.drawBitmap(m_baseImage[i], m_src, m_info[i][j].dst, null);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void changeInfo(int strNum, int fretNum) {
        // A redraw is requested only when a count changes, even though every cell is reset below.
        if (m_stringNum != strNum || m_fretNum != fretNum) invalidate();
        m_stringNum = strNum;

        m_fretNum = fretNum;
        // Integer division: a width of 800 over 7 frets gives 114 px cells, leaving 2 px unused. A
        // count of 0 throws ArithmeticException here, outside any catch.
        m_fretWidth = m_width / fretNum;
        m_fretHeight = m_height / strNum;

        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                // Argument order is fret, then string; all 42 cells get fresh rectangles,
                // including rows that are not shown.
                changeState(j, i, false);
            }
        }
    }

    public void changeState(int fret, int string, boolean bBarre) {
        try {
            // A fret above 6 or a string above 5 throws here and the exception is dropped, leaving
            // the grid unchanged.
            ViewInfo vi = m_info[string][fret];
            vi.x = fret;
            vi.y = string;
            vi.state = bBarre;
            // Worked example with 4 strings and height 480 (cell height 120): string 2 spans y
            // 0–120 and string 5 spans 360–480. Strings 0 and 1 get negative rows but are not
            // drawn.
            vi.dst.set(m_fretWidth * fret, m_fretHeight * (string - 6 + m_stringNum),
                    m_fretWidth * (fret + 1), m_fretHeight * (string + 1 - 6 + m_stringNum));
        } catch (Exception e) {
        }
    }

    class ViewInfo {
        /**
         * x and y record the cell's fret and string; draw uses only state and dst.
         */
        public int x, y;
        public boolean state;
        public Rect dst;

        public ViewInfo() {
            dst = new Rect();
        }
    }
}
