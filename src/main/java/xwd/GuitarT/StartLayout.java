/*
 * Splash view that stretches the starting drawable over the whole display and writes "ver. " plus
 * the version string and "(FREE)" in white at the lower right. Its size comes from the default
 * display at construction rather than from the view's own bounds. isDraw lets callers find out
 * whether a full draw has completed.
 */
package xwd.GuitarT;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * 起動時のスプラッシュ画面
 */
public class StartLayout extends View {
    private int m_width, m_height;
    private Bitmap m_background;
    private Context m_context;
    private boolean m_drawFlag;

    public StartLayout(Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);
        setKeepScreenOn(true);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        m_width = display.getWidth();
        m_height = display.getHeight();

        m_context = context;

        m_drawFlag = false;

        try {
            // A failure here leaves m_background null; onDraw then fails on getWidth inside its
            // try block, so nothing is drawn and the flag stays false.
            m_background = BitmapFactory.decodeResource(context.getResources(), R.drawable.starting);
        } catch (Exception e) {
            SystemMessage.getInstance().showNotification("starting view error", "Error", "no background");
        }
    }

    protected void onDraw(Canvas canvas) {
        try {
            int width = m_background.getWidth();
            int height = m_background.getHeight();
            Rect src = new Rect(0, 0, width, height);
            Rect dst = new Rect(0, 0, m_width, m_height);
            canvas.drawBitmap(m_background, src, dst, null);

            String version = "ver. " + m_context.getString(R.string.version);
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setTextSize(40);
            version += "(FREE)";
            float stringLength = p.measureText(version);
            // Right-aligns the text with a 7 px margin and puts its baseline 45 px above the
            // bottom; e.g. a display 720 wide and text 200 wide give x = 513.
            canvas.drawText(version, m_width - stringLength - 7, m_height - 45, p);

            // Set only after both the image and the text are drawn, and never reset to false.
            m_drawFlag = true;
        } catch (Exception e) {
        }
    }

    public boolean isDraw() {
        return m_drawFlag;
    }
}
