/*
 * Draws the fretboard view onto a Canvas, one Fret at a time, as a neck image, a piano key image
 * or a flat colour, along with position markers, scale or code labels, fret and line numbers, and
 * two scroll arrows. The constructor decodes every bitmap once into fields that all the drawing
 * methods share, so it must finish before any of them is called. If decoding throws, the remaining
 * fields stay null, and later draws fail inside their own try blocks. fretScape calls fretMark
 * itself, while the label, number and arrow methods are called separately, and each method builds
 * a fresh Paint per call.
 */
package xwd.GuitarT;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class MainDraw {
	public static final int BLANK_WIDTH = 0;
	public static final int BLANK_HEIGHT = 0;
	/**
	 * View size in pixels from the constructor; m_width limits which frets fretScape draws, and
	 * both sizes place the scroll arrows.
	 */
	private int m_height;
	private int m_width;
	/**
	 * Twelve neck images chosen by fret.lineNumber(): indices 0 to 5 serve colour code 0 and 6 to
	 * 11 serve code 1. Indices 2 to 4 share the bitmap at 1 and 8 to 10 share 7, so only three
	 * distinct images back each set.
	 */
	private Bitmap[] m_fretNeck;
	/**
	 * Source rectangle covering the whole first neck image; fretScape reads every bitmap it draws
	 * through it, piano keys included, before scaling into the fret rectangle.
	 */
	private Rect m_fnSrc;
	private Bitmap[] m_fretPiano;
	private Bitmap m_fretMarker;
	private Bitmap m_arrowLeft;
	private Bitmap m_arrowRight;
	public MainDraw(Context context, int width, int height) {
		m_height = height;
		m_width = width;
		try {
			//-- 左右スクロールボタンのロード --//
			m_arrowLeft = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.sc_left);
			m_arrowRight = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.sc_right);
			//-- ギター指板画像のロード --//
			m_fretNeck = new Bitmap[12];
			m_fretNeck[0] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.neck1);
			m_fretNeck[1] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.neck2);
			m_fretNeck[2] = m_fretNeck[1];
			m_fretNeck[3] = m_fretNeck[1];
			m_fretNeck[4] = m_fretNeck[1];
			m_fretNeck[5] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.neck3);
			
			//-- ギター指板画像(_w)のロード --//
			m_fretNeck[6] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.neck1_w);
			m_fretNeck[7] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.neck2_w);
			m_fretNeck[8] = m_fretNeck[7];
			m_fretNeck[9] = m_fretNeck[7];
			m_fretNeck[10] = m_fretNeck[7];
			m_fretNeck[11] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.neck3_w);
			m_fnSrc = new Rect(0,0,
					m_fretNeck[0].getWidth(),
					m_fretNeck[0].getHeight());
			//-- フレットマーカーのロード --//
			m_fretMarker = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.fret_marker);
			//-- ピアノ鍵盤ロード --//
			// 00:piano_w 01:piano_b (off)
			m_fretPiano = new Bitmap[2];
			m_fretPiano[0] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.piano_w_off);
			m_fretPiano[1] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.piano_b_off);
						
		}catch(Exception e) {
			// Any decode failure lands here and leaves the later fields null; the object is still
			// built, and draw calls then fail in their own try blocks.
			SystemMessage.getInstance().showNotification(
					"Image load error", "Error", "Image load failure");
		}
	}
	// フレットを色コードに応じて描く
	// 0:ギター 1:ギター(_w) 2:ピアノ黒鍵 3:ピアノ白鍵 その他:色で塗り潰し
	public void fretScape(Fret fret, Canvas canvas) {
		Paint p = new Paint();
		int color = fret.color();

		try {
			// A fret is skipped when its rectangle lies wholly left of 0 or starts at or beyond
			// m_width, e.g. with m_width 800 a fret from 800 to 860 is not drawn; the marker step
			// below still runs for it.
			Rect r = fret.getRect();

			// フレットを描く
			if(r != null && r.left < m_width  && r.right > 0) {
				switch(color) {
					case 0: // GUITAR
						canvas.drawBitmap(
								m_fretNeck[fret.lineNumber()],
								m_fnSrc,
								r,
								null); 
						break;
					// Code 1 adds 6 to reach the _w set, so lineNumber must stay within 0 to 5 for
					// either guitar code to index the array.
					case 1: // GUITAR (_w)
						canvas.drawBitmap(
								m_fretNeck[fret.lineNumber() + 6],
								m_fnSrc,
								r,
								null); 
						break;
					// Codes 2 and 3 ignore lineNumber; 2 draws the black-key image and 3 the
					// white-key image.
					case 2: // PIANO
						canvas.drawBitmap(m_fretPiano[1], m_fnSrc, r, null);
						break;
					case 3: // PIANO
						canvas.drawBitmap(m_fretPiano[0], m_fnSrc, r, null);
						break;
					// Any other value is used directly as an ARGB colour, so the values 0 to 3 can
					// never be drawn as plain fills.
					default:
						p.setStyle(Paint.Style.FILL); //塗り潰し
						p.setColor(color);
						canvas.drawRect(r, p);
						// 線引く
						p.setStyle(Paint.Style.STROKE); //枠
						p.setStrokeWidth(2); // 線太さ
						p.setColor(Color.rgb(0x80,0x80,0x80)); //線色
						canvas.drawRect(r, p);					
						break;
				}
			}
			// フレットマーク
			fretMark(fret, canvas);
			
		}catch(Exception e) {
			SystemMessage.getInstance().showNotification(
					"draw error", "Error", "fret draw failure");
		}
	}
	
	// 描いたフレットを指番号で覆う
	public void fretCode(Fret fret, Canvas canvas) {
		try {
			Paint p = new Paint();
	
			if(fret.getScale()) { // スケール表示の時は条件無しで描く
				String code = fret.code();
				p = new Paint();
				// 大きい字で書く
				p.setTextSize(36);
				float w = p.measureText(code);
		
				//エリア塗り潰し(表示部分だけそのまま)
				p.setColor(Color.rgb(70,225,70)); // 緑
				// The box spans the text width plus 4 px on each side, from 39 to 5 px above getY.
				// For example, x 100 and text width 20 give left 86 and right 114, and the white
				// baseline at getY minus 9 falls inside it.
				Rect r = new Rect(
						fret.getX() - (int)w/2 - 4,
						fret.getY() - 39,
						fret.getX() + (int)w/2 + 4,
						fret.getY() - 5);
				canvas.drawRect(r, p);
		
				// 指番号描き込み
				p.setColor(Color.rgb(255,255,255)); // 白
				canvas.drawText(code, 
						fret.getX() - w/2, 
						fret.getY() - 9,
						p);
			}else if(Fret.getCodeConf()) {
				String code = fret.code();
				p = new Paint();
				// 大きい字で書く
				p.setTextSize(36);
				float w = p.measureText(code);
		
				// 指番号描き込み
				p.setColor(Color.rgb(70,225,70)); // 緑
				canvas.drawText(code, 
						fret.getX() - w/2, 
						fret.getY() - 5,
						p);
			}
		}catch(Exception e) {}
	}
	// フレットマーク
	public void fretMark(Fret fret, Canvas canvas) {
		try {
			// The mark setting is a static Fret flag, so it switches marks for every fret at once.
			// The half-transparent white Paint also makes the marker bitmap draw at about half
			// opacity.
			if(Fret.getMarkConf()) { 
				Paint p = new Paint();
				p.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
				// Only the listed fret indices get a mark; every other index falls to default and
				// draws nothing.
				switch(fret.index()) {
					case 26:case 31:
					case 86:case 91:
						// マーカー
						canvas.drawBitmap(m_fretMarker,
								fret.getX()-m_fretMarker.getWidth()/2,
								fret.getY()-m_fretMarker.getHeight()/2,
								p);
						break;
					// These four are drawn half the fret height higher than the markers above.
					case 64:case 68:
					case 74:case 76:
						// マーカー(位置補正)
						canvas.drawBitmap(m_fretMarker,
								fret.getX()-m_fretMarker.getWidth()/2,
								fret.getY()-m_fretMarker.getHeight()/2-fret.getHeight()/2,
								p);
						break;
					case 104:case 106:
					case 108:case 111:
					case 114:case 116:
						// 小さな点(背景が黒か色コード2なら白、それ以外は黒)
						if(fret.color() == 0xFF000000 || fret.color() == 2) 
							p.setColor(0xFFFFFFFF);
						else
							p.setColor(0xFF000000);
						// Dot of radius 4, centred half the fret height below getY, less 6 px.
						canvas.drawCircle(
								fret.getX(), 
								(fret.getY() + fret.getHeight()/2) - 6, 
								4, 
								p);
						break;
					default:
						break;
				}
			}
		}catch(Exception e){}
	}
	
	// フレット番号を表示する
	public void fretNumber(Fret fret, Canvas canvas) {
		try {
			Paint p = new Paint();
			String num = fret.number();
			Rect r = fret.getRect();
		
			// 数字を描く
			p = new Paint();
			p.setTextSize(24);
			float w = p.measureText(num);
			// 影
			p.setColor(Color.rgb(0x18,0x18,0xA8));
			// The shadow is drawn first, 1 px right and down, then the body over it, so the body
			// stays on top. Both are centred on r.left + 15 at fixed baselines 25 and 24, whatever
			// the fret's vertical position.
			canvas.drawText(
					num, 
					r.left + 15 - w/2 + 1, 
					25,
					p);
			// 本体
			p.setColor(Color.rgb(0x60,0x60,0xff));
			canvas.drawText(
					num, 
					r.left + 15 - w/2, 
					24,
					p);
		}catch(Exception e) {
			SystemMessage.getInstance().showNotification(
					"draw error", "Error", "number draw failure");			
		}
	}
	// 弦番号を表示する
	public void fretLineNumber(Fret fret, Canvas canvas) {
		try {
			Paint p = new Paint();
			// 弦番号を描く
			String num = "" + (fret.lineNumber() + 1);
			Rect r = fret.getRect();
			// 弦番号描き込み
			p = new Paint();
			p.setTextSize(24);
			float w = p.measureText(num);
			// 影
			p.setColor(Color.rgb(0xA8,0x18,0x18));
			// Centred on x 15 at the left edge of the canvas, whatever the fret's horizontal
			// position, with its baseline 5 px above the fret's bottom and the shadow offset 1 px.
			canvas.drawText(
				num, 
				15 - w/2 + 1, 
				r.bottom - 5 + 1,
				p);
			//本体
			p.setColor(Color.rgb(0xff,0x60,0x60));
			canvas.drawText(
					num, 
					15 - w/2, 
					r.bottom - 5,
					p);
		}catch(Exception e) {

		}
	}

	// スクロールアイコン左
	public void arrowLeft(Canvas canvas) {
		try {
			// The destination covers the middle half of the height, e.g. height 400 gives 100 to
			// 300, and runs from x 30 to half the bitmap width. Alpha 180 of 255 leaves the arrow
			// partly see-through.
			Rect src = new Rect(0, 0, m_arrowLeft.getWidth(), m_arrowLeft.getHeight());
			// 表示位置・範囲
			Rect dst = new Rect(
					30, 
					m_height/4,
					m_arrowLeft.getWidth()/2,
					(m_height*3)/4);
			Paint p = new Paint();
			p.setAlpha(180);
			canvas.drawBitmap(m_arrowLeft, src, dst, p);
		}catch(Exception e) {
			SystemMessage.getInstance().showNotification(
					"draw error", "Error", 
					"left arrow draw failure");
		}
	}
	// スクロールアイコン右
	public void arrowRight(Canvas canvas) {
		try {
			// Mirrors the left arrow: x runs from m_width minus half the bitmap width to m_width
			// minus 30, with the same vertical band and alpha.
			Rect src = new Rect(0, 0, m_arrowRight.getWidth(), m_arrowRight.getHeight());
			// 表示位置・範囲
			Rect dst = new Rect(
					m_width - m_arrowRight.getWidth()/2, 
					m_height/4,
					m_width-30,
					(m_height*3)/4);
			Paint p = new Paint();
			p.setAlpha(180);
			canvas.drawBitmap(m_arrowRight, src, dst, p);
		}catch(Exception e) {
			SystemMessage.getInstance().showNotification(
					"draw error", "Error", 
					"right arrow draw failure");
		}
	}
}
