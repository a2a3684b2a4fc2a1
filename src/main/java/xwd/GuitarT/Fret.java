/*
 * Models one cell of a guitar fretboard grid, 20 fret columns by 6 string rows, plus static state
 * that all cells share: scroll offset and its limit, fling momentum, visible fret range, colour
 * mode and display flags. Each cell keeps its centre point and grid address, and maps that address
 * to a note name and a colour through the TRANSPOSE table. Touch handling runs per cell in order
 * preHit, hit(x, y), finHit, so a cell not touched in the current pass loses its hit state.
 * Drawing and hit tests subtract m_locatTempX, a snapshot of the scroll offset that lockX
 * refreshes, so a scroll that lands mid-frame does not move cells until the next lockX.
 */
package xwd.GuitarT;

import android.graphics.Color;
import android.graphics.Rect;

/*
 * フレットクラス
 */
public class Fret {
	// フレットの縦数
	public final static int FRET_X = 20;
	// フレットの横数
	public final static int FRET_Y = 6;
	// 色
	public final static int COLOR_WHITE = 0;
	public final static int COLOR_BLACK = 1;
	public final static int COLOR_KEYBOARD = 2;
	public final static int COLOR_GUITAR = 3;
	public final static int COLOR_GUITAR_PIANO = 4;
	// ヒット情報
	public final static int HIT_X = 1;
	/**
	 * Result bits of hit(x, y); HIT_MISS is 3, so it sets the same bits as HIT_X | HIT_Y and a
	 * HIT_Y mask test also matches it.
	 */
	public final static int HIT_Y = 2;
	public final static int HIT_MISS = 3;
	public final static int FULL_HIT =4;
	
	// フレットの総数
	public final static int FRET_MAX = FRET_X * FRET_Y;
	// フリング停止の閾値
	private static final float FLING_STOP = 8.0f;
	
	// フレットの大きさと中心座標
	private int m_height;
	private int m_width;
	/**
	 * Centre point in unscrolled coordinates, set by the constructor as origin plus half the size.
	 */
	private int m_cX;
	private int m_cY;
	// ヒットの状態
	private boolean m_hit;
	// ヒットのビュー更新用
	private boolean m_view;
	// 内部ヒット状態
	private boolean m_nowHit;
	// アドレス
	private int m_x;
	/**
	 * Grid address: m_x is the fret column (0 to FRET_X - 1) and m_y the string row (0 to FRET_Y -
	 * 1); both index TRANSPOSE, and m_x also indexes NUMBER_LIST.
	 */
	private int m_y;
	// スケール
	private boolean m_scale;
	
	// ステータス用
	//   次フレットの始点
	private static int m_locatX = 0;
	/**
	 * Scroll offset frozen by lockX; every on-screen coordinate uses it rather than m_locatX.
	 */
	private static int m_locatTempX;
    //   次フレットの終点
	private static int m_endX = 0;
	//   現在のフリング値
	private static float m_fling = 0.0f;
	// 表示範囲
	private static int m_inScapeXMin = 0;
	/**
	 * Inclusive column range; the setters clamp it to 0..FRET_X - 1.
	 */
	private static int m_inScapeXMax = 4;
	// 光の色設定
	private static int m_color = COLOR_WHITE;
	// コード表示/非表示
	private static boolean m_codeFlag = true;
	// ドットマーク表示/非表示
	private static boolean m_markFlag = true;
	
	// コード音のパターン
	public final static int[][] TRANSPOSE = {
		{5,6,7,8,9,10,11,0,1,2,3,4,5,6,7,8,9,10,11,0},
		{0,1,2,3,4,5,6,7,8,9,10,11,0,1,2,3,4,5,6,7},
		{8,9,10,11,0,1,2,3,4,5,6,7,8,9,10,11,0,1,2,3},
		{3,4,5,6,7,8,9,10,11,0,1,2,3,4,5,6,7,8,9,10},
		{10,11,0,1,2,3,4,5,6,7,8,9,10,11,0,1,2,3,4,5},
		{5,6,7,8,9,10,11,0,1,2,3,4,5,6,7,8,9,10,11,0}
	};
	// コード音の配列
	private static final String[] CODE_LIST = {
		"C","C#","D","D#","E","F","F#","G","G#","A","A#","B"
	};
	// 指板の数字の配列
	private static final String[] NUMBER_LIST = {
		"1","2","3","4","5","6","7","8","9","10",
		"11","12","13","14","15","16","17","18","19","20"
	};
	// ピアノの音の配列
	public final static int [] SOUND_ID = {
		24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,
		19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,
		15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,
		10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,
		5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,
		0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19
	};
	
	/*
	 * コンストラクタ
	 */
	public Fret(int x, int y, int width, int height, int setX, int setY){
		// フレット座標の保持
		m_cX = width / 2 + x;
		// Example: x = 100 and width = 41 give m_cX = 120, because integer division drops the odd
		// pixel.
		m_cY = height / 2 + y;
		// フレットの大きさとアドレス
		m_height = height;
		m_width = width;
		// ステータス
		m_hit = false;
		m_view = false;
		// アドレス
		m_x = setX;
		m_y = setY;
		// スケール
		m_scale = false;
	}
	
	/*
	 * 全体次フレットX始点
	 * value: 次フレットのX値
	 */
	public static void setLocatX(int value)
	{
		m_locatX = value;
		// Setting the offset directly also refreshes the snapshot, unlike scroll, which leaves it
		// for the next lockX call.
		lockX();
	}
	
	/*
	 * 全体次フレットX始点取得
	 */
	public static int getLocatX()
	{
		return m_locatX;
	}
	
	/*
	 * 全体フレット終点
	 * value: フレット終点X値
	 */
	public static void setEndX(int value)
	{
		// Upper bound that scroll clamps m_locatX to.
		m_endX = value;
	}
	
	/*
	 * 全体フレット終点取得
	 */
	public static int getEndX()
	{
		return m_endX;
	}
	
	/*
	 *　当たり判定用Xの半幅
	 */
	public int hitX()
	{
		// Integer half: for width 41 this is 20.
		return m_width / 2;
	}
	
	/*
	 *　当たり判定用Yの半幅
	 */
	public int hitY()
	{
		return m_height / 2;
	}

	/*
	 * Xの値固定用（ドロー中の値の変更を制御）
	 */
	public static void lockX()
	{
		m_locatTempX = m_locatX;
	}
	
	/*
	 * フレット四角を取得
	 */
	public Rect getRect()
	{
		Rect ret;
		try
		{
			// The width % 2 term restores the pixel that hitX drops. For cX 120, width 41 and
			// offset 0, this gives left 100 and right 141, a width of 41.
			ret = new Rect(m_cX - hitX() - m_locatTempX, m_cY - hitY(),
				m_cX + hitX() - m_locatTempX + m_width % 2, m_cY + hitY());
		}
		catch(Exception e)
		{
			ret = null;
		}
		return ret;
	}
		
	/*
	 * 横幅の場合の横幅
	 */
	public int getWidth()
	{
		return m_width;
	}
	
	/*
	 * 縦幅の場合の縦幅
	 */
	public int getHeight()
	{
		return m_height;
	}
	
	/*
	 * 内部ヒット内前処理
	 */
	public void preHit()
	{
		m_nowHit = false;
	}
	
	/*
	 * ヒット
	 */
	public void hit()
	{
		// 表示状態変更
		m_hit = true;
		m_view = true;
	}
		
	/*
	 * ヒット
	 * x: 横
	 * y: 縦
	 */
	public int hit(int x, int y)
	{
		// Builds bit flags: HIT_X if x lies inside the column, then FULL_HIT or HIT_MISS if y also
		// lies inside. The bounds are strict, so a point exactly on an edge counts as outside.
		int ret = 0;
		
		try
		{
		
			// ヒットポイント
			int startY = m_cY - hitY();
			int endY = m_cY + hitY();
			int startX = m_cX - hitX() - m_locatTempX;
			int endX = m_cX + hitX() - m_locatTempX;
					
			// 横ヒット
			if(startX < x && endX > x)
			{
				ret |= HIT_X;
				// 縦ヒット
				if(startY < y && endY > y)
				{
					// ヒットステータス変更
					m_nowHit = true;
					// FULL_HIT is reported only when the cell goes from not hit to hit; a touch
					// that stays on an already hit cell reports HIT_MISS instead.
					if(m_hit == false)
					{
						m_hit = true;
						ret |= FULL_HIT;
					}
					else
					{
						ret |= HIT_MISS;
					}
				}
			}
			
			// 全部ヒットでなく、縦のみヒット
			if((ret & FULL_HIT) == 0
				&& m_cY - m_height / 2 <= y
				 && m_cY + m_height / 2 >= y )
			{
				// Any row match that is not a new full hit gets HIT_Y, whatever x is. This check
				// uses inclusive bounds, unlike the strict ones above.
				ret |= HIT_Y;
			}
		}
		catch(Exception e){
			// On error the bits gathered so far are still returned.
			SystemMessage.getInstance().showNotification(
					"a fret touch error",
					"Error",
					"a fret taouch failure"
			);
		}
		
		return ret;
	}

	/*
	 * 内部ヒット後処理
	 */
	public void finHit()
	{
		// フレット内のヒットなしの場合
		if(m_hit == true && m_nowHit == false)
		{
			// 解除
			m_hit = false;
		}
	}
	
	/*
	 * ヒットの状態取得
	 */
	public boolean isHit()
	{
		return m_hit;
	}
	
	/*
	 * ヒット状態解除
	 */
	public void out()
	{
		// ヒット状態解除
		m_hit = false;
	}
	
	/*
	 * ビュー更新を判定
	 */
	public boolean isHitView()
	{
		// Reports whether the cell needs repainting. It consumes the one-shot m_view flag set by
		// hit(), so a forced hit is repainted at least once even if m_hit is cleared before then.
		boolean ret = false;
		
		if(m_view || m_hit)
		{
			ret = true;
		}
		
		m_view = false;
		return ret;
	}
	
	/*
	 * 色変更
	 */
	public static void setColor(int value)
	{
		// Values outside 0..COLOR_GUITAR_PIANO fall back to COLOR_WHITE, which keeps m_color
		// within the cases that color() and checkColor handle.
		if(value < 0 || value > Fret.COLOR_GUITAR_PIANO)
		{
			m_color = Fret.COLOR_WHITE;
		}
		else
		{
			m_color = value;
		}
	}
	
	/*
	 * 色設定値を取得
	 */
	public static int getColorConf()
	{
		return m_color;
	}
	
	/*
	 * 指定コードの色を取得
	 */
	public int color()
	{
		// Maps the shared colour mode to a colour constant for this cell. In the two
		// note-dependent modes, the note values 1, 3, 6, 8 and 10 (C#, D#, F#, G# and A# in
		// CODE_LIST) get one colour and every other note gets the other.
		int color = 0;
		switch(m_color)
		{
		case COLOR_WHITE:
			color = COLOR_GUITAR;
			break;
		case COLOR_BLACK:
			color = COLOR_KEYBOARD;
			break;
		case COLOR_KEYBOARD:
			switch(TRANSPOSE[m_y][m_x])
			{
			case 1:		case 3:
			case 6:		case 8:
			case 10:
				color = COLOR_KEYBOARD;
				break;
			default:
				color = COLOR_GUITAR;
				break;
			}
			break;
		case COLOR_GUITAR:
			color = COLOR_WHITE;
			break;
		case COLOR_GUITAR_PIANO:
			switch(TRANSPOSE[m_y][m_x])
			{
			case 1:		case 3:
			case 6:		case 8:
			case 10:
				color = COLOR_WHITE;
				break;
			default:
				color = COLOR_BLACK;
				break;
			}
			break;
		default:
			color = Color.rgb(0, 0, 0);
			break;
		}
		
		return color;
	}
	
	/*
	 * 指定コードの色を取得
	 */
	public static int checkColor(int index)
	{
		int color = 0;
		switch(m_color)
		{
		case Fret.COLOR_WHITE:
		case Fret.COLOR_BLACK:
			color = m_color;
			break;
		default:
			{
				// The index is laid out as index() builds it. Example: 25 gives row 1, column 5,
				// so TRANSPOSE[1][5] = 5, which is not a sharp, and the result is COLOR_WHITE.
				int codeStartFret = TRANSPOSE[index / Fret.FRET_X][index % Fret.FRET_X];
				switch(codeStartFret)
				{
				case 1:		case 3:
				case 6:		case 8:
				case 10:
					color = Fret.COLOR_BLACK;
					break;
				default:
					color = Fret.COLOR_WHITE;
					break;
				}
			}
		}
		return color;
	}
	
	/*
	 * コード名表示の状態を取得
	 */
	public static boolean getCodeConf()
	{
		return m_codeFlag;
	}
	
	/*
	 * コード名表示の状態を設定
	 */
	public static void setCodeConf(boolean value)
	{
		m_codeFlag = value;
	}
	
	/*
	 * ドットマーク表示の状態を取得
	 */
	public static boolean getMarkConf()
	{
		return m_markFlag;
	}
	
	/*
	 * ドットマーク表示の状態を設定
	 */
	public static void setMarkConf(boolean value)
	{
		m_markFlag = value;
	}

	/*
	 * 横の値を返す
	 */
	public int getX()
	{
		// Screen x of the centre after the frozen scroll offset.
		return m_cX - m_locatTempX;
	}

	/*
	 * 縦の値を返す
	 */
	public int getY()
	{
		return m_cY;
	}

	/*
	 * アドレスを返す
	 */
	public int index()
	{
		// Row-major index; for example m_y 2 and m_x 3 give 43.
		return m_y * FRET_X + m_x;
	}

	/*
	 * コードを返す
	 */
	public String code()
	{
		// TRANSPOSE holds 0 to 11 per row and column, so the result always indexes CODE_LIST; for
		// example TRANSPOSE[0][0] = 5 gives "F".
		int no = TRANSPOSE[m_y][m_x];
		return CODE_LIST[no];
	}
	
	/*
	 * フレット番号を返す
	 */
	public String number()
	{
		// Column 0 shows "1", so the labels are one-based.
		return NUMBER_LIST[m_x];
	}
	
	/*
	 * 指板のライン値を返す
	 */
	public int lineNumber()
	{
		return m_y;
	}
	
	/*
	 * 指板の移動
	 */
	public static void scroll(int value)
	{
		// Clamps to 0 first and then to m_endX, so if m_endX were negative the result would be
		// m_endX.
		m_locatX += value;
		
		if(m_locatX < 0)
		{
			m_locatX = 0;
		}
		
		if(m_locatX > m_endX)
		{
			m_locatX = m_endX;
		}
	}
	
	/*
	 * 表示範囲左
	 */
	public static int getScapeXMin()
	{
		return m_inScapeXMin;
	}
	
	/*
	 * 表示範囲左設定
	 */
	public static void setScapeXMin(int value)
	{
		m_inScapeXMin = abjustScapeX(value);
	}

	/*
	 * 表示範囲右
	 */
	public static int getScapeXMax()
	{
		return m_inScapeXMax;
	}

	/*
	 * 表示範囲右設定
	 */
	public static void setScapeXMax(int value)
	{
		m_inScapeXMax = abjustScapeX(value);
	}
	
	private static int abjustScapeX(int value)
	{
		// Clamps to the valid column range; for example 25 becomes 19 and -3 becomes 0.
		int ret = value;
		if(value < 0)
		{
			ret = 0;
		}
		else if(value >= FRET_X)
		{
			ret = FRET_X - 1;
		}
		return ret;
	}

	/*
	 * フリング値の設定
	 */
	public static void fling(float value)
	{
		m_fling = value;
	}
	
	/*
	 * フリング中の判定
	 */
	public static boolean isFling()
	{
		return m_fling != 0.0f;
	}
	
	/*
	 * フリング処理
	 */
	public static void doFling()
	{
		
		try
		{
		
			//　残りのフリング値が停止値未満
			if(Math.abs(m_fling) < FLING_STOP)
			{
				// 残りを全値移動
				scroll((int)m_fling);
				// A remainder below the threshold is scrolled in one step and the fling ends.
				m_fling = 0.0f;
			}
			// 残りのフリング値が停止値以上
			else
			{
				// 現在の値の1/3を移動
				//   移動量定義
				int flingTemp = (int)(m_fling / 3.0f);
				
				//   符号
				int absFling = (int)(m_fling / Math.abs(m_fling));
				
				// 値が過少の場合
				if(Math.abs(flingTemp) < FLING_STOP)
				{
					// 既定値に変更
					flingTemp = absFling * (int)FLING_STOP;
				}
				
				// 値の切り替え
				scroll(flingTemp);
				// Each step moves a third of what is left, but at least 8. Example: 30 moves 10
				// (20 left), then 8 (12 left), then 8 (4 left), then the last 4.
				m_fling -= flingTemp;
			}
		}
		catch(Exception e){
			SystemMessage.getInstance().showNotification(
				"fling error",
				"Error",
				"fling proc error"
			);
		}
	}
	
	/*
	 * フリング停止
	 */
	public static void flingStop()
	{
		m_fling = 0.0f;
	}
	
	/*
	 * 内部スケールを設定
	 */
	public void setScale(boolean value)
	{
		// This class only stores the flag; nothing here reads it.
		m_scale = value;
	}
	
	public boolean getScale()
	{
		return m_scale;
	}
}
