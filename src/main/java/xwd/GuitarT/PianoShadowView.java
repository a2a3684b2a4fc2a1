/*
 * Draws highlighted key images over a string-by-fret grid for each touch slot that is currently
 * pressed. Cell size comes from the display size divided by the fret and string counts given to
 * changeInfo, so that call must come before draw. changeMinFret shifts the columns for scrolling,
 * and changeState replaces the pressed states that draw reads.
 */
package xwd.GuitarT;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class PianoShadowView extends View {
	//画面サイズ
	private int m_width;
	private int m_height;
	//フレット数
	private int m_fretNum;
    //指最大本数
    private static final int MAX_TOUCH = 10;
    //指の状態（-1は押されていない）
    private int m_downState[];
    private Bitmap m_image[];	//鍵盤の画像
    //外枠太さ
    public static final int SHADOW_WIDTH = 4;
    
    private Rect m_src;
    
    //指定した弦数、フレットの幅と高さ
    private int m_stringNum;
    private int m_fretWidth;
    private int m_fretHeight;
    
    private int m_minFret;			//描画位置全体のフレット

	public PianoShadowView(Context context) {
		super(context);
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The grid spans the whole display, not the view's own bounds.
		m_width = display.getWidth();
		m_height = display.getHeight(); 

        //フレットボードの状態
        m_downState = new int[MAX_TOUCH];
        
        for(int i = 0; i < MAX_TOUCH; i++)
        {
        	// -1 marks a free slot, and draw skips any negative state.
        	m_downState[i] = -1;
        }
        
        
        //画像データの読み込み
        m_image = new Bitmap[2];
        m_image[0] = BitmapFactory.decodeResource(context.getResources(),R.drawable.piano_w_on);
        m_image[1] = BitmapFactory.decodeResource(context.getResources(),R.drawable.piano_b_on);
        
        // The source rect is taken from the first bitmap and reused for both images.
        m_src = new Rect(0, 0,
        		m_image[0].getWidth(), 
        		m_image[0].getHeight());

	}
	
    @Override
    public void draw(Canvas canvas)
    {
    	try {
      
    	Paint paint = new Paint();
    	paint.setColor(0xff000000);

        
        //フレッドボードの描画
        for(int i = 0; i < MAX_TOUCH; i++)
        {

        	//指が押している部分はオンの画像を描く
        	if(m_downState[i] >= 0)
        	{
        		//状態値は 弦 * 20 + フレット
        		int x = m_downState[i] % Fret.FRET_X - m_minFret;
        		// The column is the state modulo Fret.FRET_X minus m_minFret; the row comes from
        		// the quotient, offset by Fret.FRET_Y and the string count.
        		int y = m_downState[i] / Fret.FRET_X - Fret.FRET_Y + m_stringNum;
        		Rect dst = new Rect(m_fretWidth*x, m_fretHeight*y,
        				m_fretWidth*(x+1), 
        				m_fretHeight*(y+1));
        		
                // Only two bitmaps are loaded, so the chosen index must be 0 or 1.
                canvas.drawBitmap(m_image[Fret.checkColor(m_downState[i])], m_src, dst, null);
            }
        }

        }catch (Exception e) {
        	
        }
    }
   
    public void changeInfo(int nowStringNum, int nowFretNum, int minFret)
    {
		m_stringNum = nowStringNum;
		m_fretNum = nowFretNum;
		// This is integer division, and a zero fret or string count throws here.
		m_fretWidth = m_width / m_fretNum;
		m_fretHeight = m_height / m_stringNum;
		m_minFret = minFret;
    }
    
    public void changeMinFret(int minFret)
    {
		m_minFret = minFret;
    }
    
    public void changeState(int[] downState)
    {  
    	try{

    	 // A source array shorter than MAX_TOUCH throws partway through; the exception is
    	 // swallowed, leaving earlier slots updated and later ones unchanged.
    	 for(int i = 0; i < MAX_TOUCH; i++)
    		 m_downState[i] = downState[i];

    	}catch (Exception e) {
        	
        }
    }
}
