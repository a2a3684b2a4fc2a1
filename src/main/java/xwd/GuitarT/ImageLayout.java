/*
 * Shows a translucent light bitmap centred on a given point, as an overlay for a touched fret. The
 * bitmap is decoded once into a static field that all instances share. Callers set the position
 * and turn drawing on or off with drawRun and drawStop. The immediate variants post invalidate
 * through a Handler, and draw paints only while the flag is on.
 */
package xwd.GuitarT;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;

/*
 * ヒット用照明レイアウト
 */
public class ImageLayout extends View {
	// 描画関連
	private static Bitmap m_lightImage = null;
    private Paint m_paint;
    /**
     * Half the bitmap size, used to turn a centre point into the top-left drawing position.
     */
    private float m_widthHalf;
    private float m_heightHalf;

    // アニメーション関連
    private final Handler handler = new Handler();
    
    // 描画座標
    private float m_x;
    private float m_y;
    
    // 描画フラグ
    private boolean m_drawFlag;
     
    /*
     * コンストラクタ
     */
    public ImageLayout(Context context) {
        super(context);
    	try
    	{
	        // bitmapの読み込み
	        if(m_lightImage == null)
	        {
	        	// Decoded only while the static field is null, so later instances reuse the first
	        	// bitmap.
	        	m_lightImage = BitmapFactory.decodeResource(
	                context.getResources(), R.drawable.oval_red);
	        }
	        
    	    // 該当bitmapの中央座標用
	        m_widthHalf = m_lightImage.getWidth() / 2;
	        m_heightHalf = m_lightImage.getHeight() / 2;
	        
	        // ペイント変数
	        m_paint = new Paint();
	        // Only the alpha of 192 out of 255 changes the bitmap, making it partly transparent
	        // when drawn with this paint.
	        m_paint.setColor(Color.argb(192, 255, 255, 255));
	        
	        // 描画フラグ
	        m_drawFlag = false;
	        m_x = 0;
	        m_y = 0;
    	}
        catch(Exception e) {
    	}
    }

    /*
     * 描画実行
     */
    @Override
    public void draw(Canvas canvas) {
        try
        {
        	if(m_drawFlag == true)
        	{
	        	canvas.drawBitmap(m_lightImage, m_x, m_y, m_paint);
        	}
        }
        catch(Exception e) {
        }
    }
    
    /*
     * 座標指定した描画実行（キャンバス非更新）
     * x:描画X座標
     * y:描画Y座標
     */
    public void drawRun(float x, float y)
    {
    	// Example: for a 64-pixel-wide bitmap and x = 200, the image is drawn from x = 168.
    	m_x = x - m_widthHalf;
    	m_y = y - m_heightHalf;
    	// 描画フラグON
    	m_drawFlag = true;
    }

    /*
     * 座標指定した描画実行
     * x:描画X座標
     * y:描画Y座標
     * immediate:直ぐに表示するかの判定
     */
    public void drawRun(float x, float y, boolean immediate)
    {
    	m_x = x - m_widthHalf;
    	m_y = y - m_heightHalf;
    	// 描画フラグON
    	m_drawFlag = true;
    	if(immediate == true)
    	{
	    	// Posting runs invalidate on the looper of the thread that created this view, so these
	    	// variants can be called from other threads.
	    	handler.post(new Runnable() {
	            public void run() {
	            	invalidate();
	            }
	        });
    	}
    }

    /*
     * 描画停止（キャンバス非更新）
     */
    public void drawStop()
    {
    	// 描画フラグOFF
    	m_drawFlag = false;
    }

    /*
     * 描画停止
     * immediate:直ぐに表示するかの判定
     */
    public void drawStop(boolean immediate)
    {
    	// 描画フラグOFF
    	m_drawFlag = false;
    	if(immediate == true)
    	{
	    	handler.post(new Runnable() {
	            public void run() {
	            	invalidate();
	            }
	        });
    	}
    }

    /*
     * キャンバス更新
     */
    public void drawProc()
    {
    	// Invalidates directly, so it must be called on the UI thread.
    	invalidate();
    }
}
