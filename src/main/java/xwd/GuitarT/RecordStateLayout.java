/*
 * A view that draws a record or play icon with its bottom-right corner at a given point, or draws
 * nothing. drawRun picks the icon and position and turns drawing on; drawStop turns it off. The
 * variants taking flag == true post the redraw through a Handler instead of calling invalidate
 * directly. That Handler is bound to the thread that built the view, so these variants suit
 * callers such as timer tasks.
 */
package xwd.GuitarT;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;

//====================================================================================================
// 記録画面
//====================================================================================================

public class RecordStateLayout extends View {
	//===================================================
	// 定数
	//===================================================
	public static final int STATE_REC = 0;
	/**
	 * The state values index m_image: STATE_REC shows the rec image, STATE_PLAY the play image.
	 */
	public static final int STATE_PLAY = 1;
	
	
	//===================================================
	// メンバ
	//===================================================
	private final Handler handler = new Handler();
	
	private Paint m_paint;
	private Bitmap[] m_image;
	private float m_x;
	private float m_y;
	/**
	 * draw shows the image only while this is true.
	 */
	private boolean m_drawFlag;
	private int m_state;

	
	//===================================================
	// メソッド
	//===================================================
	
	//コンストラクタ
	public RecordStateLayout( Context context ) {
		super( context );
		
		try {
			//リソース
			Resources r = context.getResources();
			m_image = new Bitmap[2];
			// Array order must match STATE_REC and STATE_PLAY.
			m_image[0] = BitmapFactory.decodeResource( r, R.drawable.rec );
			m_image[1] = BitmapFactory.decodeResource( r, R.drawable.play );
			
			//ペイント                             
			m_paint = new Paint();
			
			m_drawFlag = false;
			m_x = 0.0f;
			m_y = 0.0f;
			m_state = 0;
			
		} catch( Exception e ) {
		}

	}
	
	@Override
	public void draw( Canvas canvas ) {
		// m_state selects the bitmap, and m_x and m_y are its top-left corner as drawRun worked it
		// out.
		try {
			//描画
			if( m_drawFlag )	canvas.drawBitmap( m_image[m_state], m_x, m_y, m_paint );
		} catch( Exception e ) {
		}
	}
	
	//描画開始
	public void drawRun( int state, float x, float y ) {
		m_state = state;
		m_drawFlag = true;
		// Shifts left and up by the image size, so the point given becomes the bottom-right
		// corner; a 64x64 icon at x=300, y=200 is drawn from (236,136).
		m_x = x - m_image[state].getWidth();
		m_y = y - m_image[state].getHeight();
		invalidate();
	}
	/**
	 * With flag true the redraw is posted to the thread that created the view; otherwise
	 * invalidate is called on the calling thread.
	 */
	public void drawRun( int state, float x, float y, final boolean flag ) {
		m_state = state;
		m_drawFlag = true;
		m_x = x - m_image[state].getWidth();
		m_y = y - m_image[state].getHeight();
		if( flag ) {
			handler.post( new Runnable() {
				public void run() {
					invalidate();
				}
			});
		}
		else	invalidate();
	}
	
	//描画終了
	public void drawStop() {
		m_drawFlag = false;
		invalidate();
	}
	/**
	 * Same thread choice as the drawRun overload, applied to hiding the icon.
	 */
	public void drawStop( final boolean flag ) {
		m_drawFlag = false;
		if( flag ) {
			handler.post( new Runnable() {
				public void run() {
					invalidate();
				}
			});
		}
		else	invalidate();
	}
	

}
