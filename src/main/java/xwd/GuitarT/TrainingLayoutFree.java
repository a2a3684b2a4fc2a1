/*
 * A whack-a-mole style fretboard drill. A Timer ticks at the tempo interval and runs a short
 * lead-in, then a countdown. It then steps through an encoded short[] pattern, raising up to four
 * mole markers on a grid of 4 fret columns by m_stringsNum rows, while touchProc scores taps
 * against them. Each tick either fires every note of a chord header at once or one note of a
 * single-note header, and playback wraps for m_loopNum passes. The timer thread changes state and
 * posts redraws, sounds and the result dialog through a Handler. The per-column shown and hit
 * counts feed the result dialog.
 */
package xwd.GuitarT;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class TrainingLayoutFree extends View {
	public static final int TM_FREE = 100;
	public static final int TM_MECHANICAL= 1;
	public static final int TM_KUPPA = 2;
	public static final int TM_MARIO = 3;
	/**
	 * All 24 orderings of 0–3. nextPattarnDraw picks a row by a header's low five bits minus 1
	 * (header value 1 selects {0,1,2,3}) and prints each entry plus one.
	 */
	static final byte[][] TRAINING_PATTARN = new byte[][]{
		{0,1,2,3},{0,1,3,2},
		{0,2,1,3},{0,2,3,1},
		{0,3,1,2},{0,3,2,1},
		{1,2,3,0},{1,2,0,3},
		{1,3,0,2},{1,3,2,0},
		{1,0,2,3},{1,0,3,2},
		{2,3,0,1},{2,3,1,0},
		{2,0,1,3},{2,0,3,1},
		{2,1,3,0},{2,1,0,3},
		{3,0,1,2},{3,0,2,1},
		{3,1,2,0},{3,1,0,2},
		{3,2,0,1},{3,2,1,0}
	};
	private static final String START_STR = "START!";
	private static final int INDEX_NONE = -1;
	private static final int M_MOLE = 0;
	private static final int M_HIT = 1;
	private static final int M_MISS = 2;
	private static final int M_NONE = -1;
	private static final int MOLE_NUM = 4;
	private static final int T_UP = 1;
	private static final int T_DOWN = 0;
	private static final int D_COUNTDOWN = 1;
	private static final int D_TRAINING = 2;
	private static final int D_NONE = 0;
	/**
	 * Bits 0x00C0 (TYPE_INDEX_MASK) classify each data entry: 0x0000 is a note, 0x0040 a header
	 * that nextDataIndex stops on, and 0x0080 a group marker that ends a single-note run. In
	 * headers, bit 0x0020 selects single-note mode and the low five bits pick the TRAINING_PATTARN
	 * row.
	 */
	private static final short PATTARN_GROUP = 0x0080;
	private static final short STRING_PATTARN = 0x0040;
	private static final short STRING_DOWN = 0x0000;
	private static final short TYPE_INDEX_MASK = 0x00C0;
	private Context m_context;
		// 楽音
		private MainLayout m_inSound;
		// タイマー
		private Timer m_timer;
		private int m_count;
		private long m_tempo;
		private boolean m_velocity;
		private int m_noticeMode;
		private TempoManager m_inTempo;
		private short[] m_data;
		private String m_pattarnName;
	// フラグ類
		private int m_stringsNum;
		private int m_trainingMode;
		private int m_loopNum;
		private int m_trainingStepNum;
		private int m_trainingIndex; // 次のデータ
		private int m_trainingSubIndex; // サブインデックス
		private int m_nowLoop;// 現在のループ数

		/**
		 * Selects what each timer tick runs: D_COUNTDOWN calls countdown, D_TRAINING calls
		 * trainingPlay, and D_NONE does nothing.
		 */
		private int m_threadMode;
		/**
		 * Kept apart from m_threadMode because draw flips it to D_TRAINING itself when it paints
		 * count 0, and a reset to D_NONE makes draw paint nothing.
		 */
		private int m_drawMode;
	// 表示計算
		private int m_fretNum; // フレット数
		private int m_fretWidth; // フレット幅(pixel)
		private int m_fretHeight; // 弦幅(pixel)
		private Bitmap[] m_moleImage; // Mole bitmap
	// モグラ類
		private MoleState[] m_mole;
		// フレットごとの延べ叩かれる回数
		private int[] m_fretTrainNum;
		private int[] m_fretSuccessNum;
		/**
		 * Bound to the looper of the thread that constructs the view; the timer thread posts
		 * invalidate, sounds and the result dialog through it.
		 */
		private final Handler handler = new Handler();
	// constructor
	public TrainingLayoutFree(Context c,MainLayout inLayout,TempoManager inTempo){
		super(c);
		try{
			m_context = c;
			m_inSound = inLayout;

			m_inTempo = inTempo;
			Resources r = c.getResources();
			// load bitmap
			m_moleImage = new Bitmap[3];
			// Bitmaps are stored at the M_MOLE, M_HIT and M_MISS values so moleDraw can use a
			// mole's state directly as the array index.
			m_moleImage[M_MOLE] = BitmapFactory.decodeResource(r, R.drawable.mole);
			m_moleImage[M_HIT] = BitmapFactory.decodeResource(r, R.drawable.hit);
			m_moleImage[M_MISS] = BitmapFactory.decodeResource(r, R.drawable.miss);
			// init
			m_fretTrainNum = new int[4];
			m_fretSuccessNum = new int[4];
			m_drawMode = D_NONE; //draw mode
		}catch(Exception e){}
	}
	// 開始
	public void start(int stringNum,int fretNum,int tempo,boolean velocity,String pattarnName,int trainingNum,int noticeMode,short[] data,int mode){
		try{
			// Null data ends the session and shows an error instead of starting the timer.
			if(data!=null){
				// フレット数
				m_fretNum = 4;
				// 弦数
				m_stringsNum = stringNum;
				// フレット幅・弦間算出(pixcel)
				WindowManager wm = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				// The screen is split into 4 columns by m_stringsNum rows; mole placement and
				// touch mapping both use these cell sizes.
				m_fretWidth = display.getWidth()/m_fretNum;
				m_fretHeight = (display.getHeight()/m_stringsNum);
				// テンポ算出
				m_tempo = 60000/tempo;
				// m_tempo is the tick period in ms, 60000/BPM: 120 BPM gives 500 ms, or 250 ms
				// with velocity, where ticks alternate between tapped and untapped (see
				// TrainingTask).
				if(velocity) m_tempo/=2;
				// 使うパターンの名前
				m_pattarnName = pattarnName;
				// velocityか否か
				m_velocity = velocity;
				m_noticeMode = noticeMode;
				// 練習回数
				m_loopNum = trainingNum;
				// パターンデータ
				m_data = data;
				m_trainingMode = mode;
				for(int i=0;i<MOLE_NUM;i++){m_fretTrainNum[i]=0;m_fretSuccessNum[i]=0;}
				m_threadMode = D_COUNTDOWN;// カウントダウンモード
				m_drawMode = D_COUNTDOWN;
				// カウントの算出
				m_count = (tempo-40)/10;
				// Countdown length grows with tempo: 120 BPM gives (120-40)/10 = 8, while 60 BPM
				// gives 2 and is raised to the minimum of 3.
				if(m_count < 3) m_count = 3;
				// モグラ生成
				m_mole = new MoleState[MOLE_NUM];
				for(int i=0;i<MOLE_NUM;i++){
					m_mole[i] = new MoleState();
				}
				// タイマー
				m_timer = new Timer();
				// The first tick fires immediately; the timer then drives the whole session until
				// trainingPlay or forceFinish cancels it.
				m_timer.scheduleAtFixedRate(new TrainingTask(), 0, m_tempo);
			}else{
				// エラー
				GuitarTrainingBase.getInstance().finishTraining();
				SystemMessage.getInstance().checkDialog(m_context.getString(R.string.training), "Error:null data");
			}
		}catch(Exception e){
		}
	}
	// スレッド
		// カウントダウン
	public void countdown(boolean tap){
		// With velocity, the count drops and beeps only on untapped ticks (once per beat), and the
		// switch to training waits for the following tapped tick. Without velocity, both happen on
		// every tick, so training starts on the tick that reaches 0.
		try
		{
			if(!tap || !m_velocity){
				m_count--; // カウントダウン要素
				handler.post(new Runnable(){public void run(){
					invalidate();
					m_inTempo.notificSound(); // ピッ音
					// 振動
					GuitarTrainingBase.getInstance().Vibration( 40 );
				}});
			}
			if((tap||!m_velocity) && m_count <= 0){
				m_threadMode = D_TRAINING; // トレーニングモードに
				// トレーニング用の情報設定
				m_trainingStepNum = 0; // 開始前の拍カウント用
				m_nowLoop = 0; // 施行回数
				// Finds the first playable header without counting loops; INDEX_NONE here means no
				// header fits the string count, and the first trainingPlay ends the session.
				m_trainingIndex = this.nextDataIndex(INDEX_NONE, false); // トレーニングのインデックス
				m_trainingSubIndex = 0; //　同時演奏などのサブインデックス
			}
		}catch(Exception e){}
	}
		// トレーニング
	public synchronized void trainingPlay(boolean tap){
		// Synchronized with touchProc on this view, so a tap never sees moles half rewritten. A
		// tick whose index is INDEX_NONE clears both modes, cancels the timer and posts the result
		// dialog.
		try{
			// play
			boolean touch = false;
			int nowIndex = m_trainingIndex;
			// 終了: リザルト表示
			if(m_trainingIndex == INDEX_NONE){m_threadMode = D_NONE;m_drawMode = D_NONE;
				handler.post(new Runnable(){public void run(){ resultDialog();}}); // result
				// タイマーを止める
				if(m_timer!=null){
					m_timer.cancel();
					m_timer = null;}
				
			}else{
				// 同時演奏か単音か
				if((m_data[m_trainingIndex] & 0x0020) == 0){
					touch = setPlay();
				}else{
					touch = onePlay();
				}
				// With velocity, the beep sounds only on untapped ticks, matching the countdown's
				// beat.
				if(touch && (!tap||!m_velocity)){
					m_inTempo.notificSound(); // ピッ音
				}
				// トレーニングの拍を進める
				m_trainingStepNum++;
			}
			//再描画
			handler.post(new Runnable(){public void run(){ invalidate();}});
			// 次のインデックスを呼ぶ
			if((m_data[nowIndex] & 0x0020) == 0){
				// In chord mode, scanning starts after the last note setPlay consumed, and wraps
				// past the end are counted into m_nowLoop directly.
				m_trainingIndex = nextDataIndex(m_trainingIndex, true); // インデックスを増やすので、ループ回数にもカウントするため、（カウント, true,）
			}else{
				// In single-note mode the header stays current while m_trainingSubIndex walks its
				// notes, one per tick. Because the wrap is found with count false, m_nowLoop is
				// bumped here instead.
				int nextIndex = nextDataIndex(m_trainingIndex, false);
				m_trainingSubIndex++;
				switch(nextIndex){
				case INDEX_NONE:
					if(m_trainingIndex+m_trainingSubIndex+1 >= m_data.length ||  (m_data[m_trainingIndex+m_trainingSubIndex+1] & TYPE_INDEX_MASK) == PATTARN_GROUP){
						m_trainingIndex = nextIndex;
						m_trainingSubIndex=0;
						m_nowLoop++;
					}
					break;
				default:
					// インデックスが、今より後ろ・前＄＄次に、中継地点があるか。
					if(m_trainingIndex > nextIndex){
						if(m_trainingIndex+m_trainingSubIndex+1 >= m_data.length ||  (m_data[m_trainingIndex+m_trainingSubIndex+1] & TYPE_INDEX_MASK) == PATTARN_GROUP){
							m_trainingIndex = nextIndex;
							m_trainingSubIndex=0;
							m_nowLoop++;
						}
					}else{
						// Example: a header at 10 with notes 11–13 and the next header at 14.
						// After note 13 plays, the sub index becomes 3, and 10+3+1 = 14 reaches
						// the next header, so the index moves.
						if(m_trainingIndex+m_trainingSubIndex+1 >= nextIndex ||  (m_data[m_trainingIndex+m_trainingSubIndex+1] & TYPE_INDEX_MASK) == PATTARN_GROUP){
							m_trainingIndex = nextIndex;
							m_trainingSubIndex=0;
						}
					}
				}
			}
		}catch(Exception e){}
	}
	/**
	 * Raises up to four moles from consecutive note entries after the header, stepping
	 * m_trainingIndex onto each note used. At the first non-note entry the index stops, so that
	 * mole and every later one is hidden. Each note is sent to the sound layout and tallied per
	 * column in m_fretTrainNum.
	 */
	private boolean setPlay(){
		boolean touch=false;
		for(int i=0;i<MOLE_NUM;i++){
			int index = m_trainingIndex + 1;
			// 現在参照しているデータが、STRING_DOWNかのチェック
			if(index < m_data.length && (m_data[index] & TYPE_INDEX_MASK) == STRING_DOWN){
				m_mole[i].state = M_MOLE;
				// Note values pack column and row: 49 gives column 49%8-1 = 0 and row
				// 49/8-1-6+stringsNum = 5 on six strings, or 3 on four. The mole's x and y are
				// that cell's centre.
				m_mole[i].xIndex = m_data[index] % 8 - 1;
				m_mole[i].yIndex = (m_data[index] / 8) - 1 -6 + m_stringsNum;
				m_mole[i].x = m_fretWidth*m_mole[i].xIndex + m_fretWidth/2;
				m_mole[i].y = m_fretHeight*m_mole[i].yIndex + m_fretHeight/2;
				m_inSound.trainingTouchProc(m_mole[i].xIndex, m_mole[i].yIndex);
				m_fretTrainNum[m_mole[i].xIndex]++;
				m_trainingIndex++;
				touch=true;
			}else{
				m_mole[i].state = M_NONE;
			}
		}
		return touch;
	}
	/**
	 * Raises only mole 0, from the note at header + m_trainingSubIndex + 1, and hides moles 1–3.
	 * When that slot is past the end or not a note, mole 0 keeps its previous state and false is
	 * returned.
	 */
	private boolean onePlay(){
		boolean touch=false;
		int index = m_trainingIndex + m_trainingSubIndex + 1;
		if(index < m_data.length && (m_data[index] & TYPE_INDEX_MASK) == STRING_DOWN){
			m_mole[0].state = M_MOLE;
			m_mole[0].xIndex = m_data[index] % 8 - 1;
			m_mole[0].yIndex = (m_data[index] / 8) - 1 -6 + m_stringsNum;
			m_mole[0].x = m_fretWidth*m_mole[0].xIndex + m_fretWidth/2;
			m_mole[0].y = m_fretHeight*m_mole[0].yIndex + m_fretHeight/2;
			m_inSound.trainingTouchProc(m_mole[0].xIndex, m_mole[0].yIndex);
			m_fretTrainNum[m_mole[0].xIndex]++;
			touch=true;
		}
		for(int i=1;i<MOLE_NUM;i++){
			m_mole[i].state = M_NONE;
		}
		return touch;
	}
	/**
	 * Returns the next header after inIndex whose notes fit on screen. It wraps to 0 while loops
	 * remain, counting this scan's own wraps, and returns INDEX_NONE when loops run out or
	 * anything throws.
	 */
	private int nextDataIndex(int inIndex,boolean count){
		int index = inIndex;
		int loop = m_nowLoop;
		try{
			do{
				// index を次に
				index++;
				// indexが有効か
				if(index >= m_data.length){
				//　次に進んでindexが以上なら、loopを進めるか・次に進む	
					if(loop+1 < m_loopNum){
						loop++;
						if(count) m_nowLoop++;
						index=0;
					}else{
						if(count) m_nowLoop++;
						index = INDEX_NONE;
						break;
					}
				}
			}while(!((m_data[index] & TYPE_INDEX_MASK) == STRING_PATTARN && isValidityIndex(index))); // パターンデータのIndexで、全て表示範囲内ならsuccess
		}catch(Exception e){
			index = INDEX_NONE;
		}
		return index;
	}
	// 次のインデックスは有効なデータか
	private boolean isValidityIndex(int index){
		// Checks up to four notes after the header, stopping at the end or at the first non-note.
		// It rejects the header if any note's row (value/8-7+stringsNum, as in setPlay) is
		// negative; for example, value 9 on four strings gives -2.
		boolean res=true;
		for(int i=1;i<=MOLE_NUM;i++){
			try{
				if(index + i >= m_data.length) break;
				if((m_data[index + i] & TYPE_INDEX_MASK) != STRING_DOWN) break;
				int xIndex = m_data[index + i] / 8 - 1 -6;
				if(xIndex + m_stringsNum < 0) {res = false;break;}
			}catch(Exception e) {res=false;break;}
		}
		return res;
	}
	// リザルト
	protected void resultDialog(){
		// Must run on the UI thread, which is why trainingPlay posts it through handler. Retry
		// restarts with the same training mode, while Finish and cancel both end training.
		AlertDialog.Builder ad = new AlertDialog.Builder(m_context);
		LinearLayout layout = new LinearLayout(m_context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		layout.setGravity(Gravity.CENTER);
		ResultLayout rl = new ResultLayout(m_context,m_pattarnName,m_fretTrainNum,m_fretSuccessNum);
		layout.addView(rl.getView());
		ad.setTitle(R.string.trainingResult);
		ad.setView(layout);
		ad.setCancelable(true);
		ad.setPositiveButton(R.string.trainingRetry, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				GuitarTrainingBase.getInstance().retryTraining(m_trainingMode);
			}
		});
		ad.setNegativeButton(R.string.trainingFinish, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				GuitarTrainingBase.getInstance().finishTraining();
			}
		});
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				GuitarTrainingBase.getInstance().finishTraining();
			}
		});
		ad.create();
		ad.show();
	}
	// touch
	public synchronized boolean touchProc(int x,int y){
		// Ignored outside the training phase. The |= still calls moleTouch for every mole, so two
		// moles on one cell are both hit. A tap that hits nothing turns every raised, unhit mole
		// into M_MISS.
		boolean res = false;
		try{
			if(m_threadMode != D_TRAINING) return res;
			for(int i=0;i<MOLE_NUM;i++){
				res |= moleTouch(m_mole[i], x, y);
			}
			if(!res){
				for(int i=0;i<MOLE_NUM;i++){
					if(m_mole[i].state != M_HIT && m_mole[i].state != M_NONE)
						m_mole[i].state = M_MISS;
				}
			} 
			invalidate();
		}catch(Exception e){}
		return res;
	}
	// 各モグラとタッチ判定
	private boolean moleTouch(MoleState mole,int x,int y){
		// Maps the pixel tap to a cell using the same sizes that placed the moles; for example,
		// x=300 with 180-pixel columns is column 1. Hidden and already-hit moles return false, so
		// each raise is credited to m_fretSuccessNum at most once.
		try{
			int xIndex = x / m_fretWidth;
			int yIndex = y / m_fretHeight;
			if(mole.state == M_NONE || mole.state == M_HIT) return false;
			if(xIndex == mole.xIndex && yIndex == mole.yIndex){
				switch(mole.state){
				case M_MOLE:
				case M_MISS: // ミスでも当たりにする
					m_fretSuccessNum[mole.xIndex]++;
					mole.state = M_HIT;
					return true;
				}
			}
		}catch(Exception e){}
		return false;
	}
	// 表示用
	@Override
	public void draw(Canvas canvas) {
		try{
			switch(m_drawMode){
			case D_COUNTDOWN:
				if(m_count>=0){
					String countStr = m_count+"";
					// Painting count 0 also switches to the training display. In mechanical mode,
					// the first header's pattern is shown as Next during the countdown.
					if(m_count == 0) m_drawMode = D_TRAINING;
					this.countDownDraw(canvas, countStr, 220);
					if(m_trainingMode == TM_MECHANICAL) nextPattarnDraw(canvas, (m_data[0] &  0x001f) - 1,D_COUNTDOWN);
				}
				break;
			case D_TRAINING:
				if(m_trainingIndex + m_trainingSubIndex < m_data.length){
					// 表示
					for(int i=0;i<MOLE_NUM;i++){
						this.moleDraw(canvas, m_mole[i]);
					}
					// 次のパターン表示
					if(m_trainingMode == TM_MECHANICAL ){
						// 次
						if((m_trainingIndex-2) % 97 <=25 && m_trainingIndex!= INDEX_NONE){
							int index = (int)((m_trainingIndex-2) / 97)*97;//次のパターンデータのインデックス
							index = (m_data[index] &  0x001f) - 1;
							nextPattarnDraw(canvas, index,D_TRAINING);
						}
						// 先
						if((m_trainingIndex-2) % 97 >74){
							// 先のパターンデータのインデックス
							int index = ((int)((m_trainingIndex-2) / 97)+1)*97;
							if(index < m_data.length){
								index = (m_data[index] &  0x001f) - 1;
								nextPattarnDraw(canvas, index,D_COUNTDOWN);
							}
						}
					}
				}
				// START! overlays the first three training steps.
				if(m_trainingStepNum < 3) countDownDraw(canvas, START_STR, 180);
				break;
			default:
			}
		}catch(Exception e){}
	}
	/**
	 * Hidden moles are skipped, which also keeps M_NONE (-1) from being used as a bitmap index.
	 */
	protected void moleDraw(Canvas canvas,MoleState mole){
		if(mole.state != M_NONE){
			canvas.drawBitmap(m_moleImage[mole.state], mole.x - m_moleImage[mole.state].getWidth()/2, mole.y - m_moleImage[mole.state].getHeight()/2, null);
		}
	}
	/**
	 * Builds a label such as Next 1→2→3→4, and drops a Try label when m_noticeMode is 1. The label
	 * is centred across the columns near the last string row, on a translucent green box padded 5
	 * px, with a white copy offset by 1 px behind the black text.
	 */
	private void nextPattarnDraw(Canvas canvas,int pattarnID,int vector){
		String str = "";
		if(vector==D_COUNTDOWN) str = "Next ";
		else{if(m_noticeMode==1) return; str = "Try ";} // 通知が無い場合は、書かない
		for(int i=0;i<4;i++){
			str += TRAINING_PATTARN[pattarnID][i] + 1;
			if(i!=3) str += "→";
		}
		Paint p = new Paint();
		p.setTextSize(40);
		float textWidth = p.measureText(str);
		float _x = (m_fretWidth*m_fretNum-textWidth)/2;
		float _y = m_fretHeight*(m_stringsNum-1) - p.getFontMetrics().ascent/2-3.0f;
		Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p2.setTextSize(p.getTextSize());
		p2.setColor(Color.argb(192, 0x00,0xFF,0x00));
		float _sx = _x - 5.0f;
		float _ex = _x + textWidth + 5.0f;
		float _sy = p.getFontMetrics().ascent + _y-5.0f;
		float _ey = p.getFontMetrics().descent + _y+5.0f;
		RectF rectf = new RectF(_sx, _sy, _ex, _ey);
		canvas.drawRoundRect(rectf, 5.0f, 5.0f, p2);
		p.setColor(Color.argb(255, 0xFF,0xFF,0xFF));
		canvas.drawText(str, _x + 1.0f, _y + 1.0f, p);
		p.setColor(Color.argb(255, 0,0,0));
		canvas.drawText(str, _x, _y, p);
	}
	/**
	 * Centres the text on the middle of the four columns and vertically on the string area.
	 */
	protected void countDownDraw(Canvas canvas,String countStr,int size){
		Paint p = new Paint();
		p.setColor(Color.argb(192, 0xFF,0x80,0x00));
		p.setTextSize(size);
		float textWidth = p.measureText(countStr);
		canvas.drawText(countStr, m_fretWidth*2-textWidth/2, m_fretHeight*m_stringsNum/2 - p.getFontMetrics().ascent/2-20, p);
	}
	/**
	 * Can be called in any phase; the timer is cancelled before the modes are cleared, so no later
	 * tick is scheduled.
	 */
	public void forceFinish(boolean isStopping){
		try{
		// タイマーを止める
			if(m_timer!=null){
				m_timer.cancel();
				m_timer = null;
			}
			// isStopping skips the result dialog, which only shows once training has started.
			if(m_threadMode == D_TRAINING && !isStopping) resultDialog();
		// タイマー部を停止
			m_drawMode = D_NONE;
			m_threadMode = D_NONE;
		// 再描画
			this.invalidate();
		}catch(Exception e){}
	}
	// Pattarn Name
	public String getPattarnName(){
		return m_pattarnName;
	}
	/**
	 * One marker: state is M_NONE or an index into m_moleImage, xIndex and yIndex give its cell
	 * for hit tests and tallies, and x and y give the pixel centre for drawing.
	 */
	private class MoleState{
		int state;
		int yIndex;
		int xIndex;
		int y;
		int x;
		public MoleState(){
			state=M_NONE;
			yIndex=0;
			xIndex=0;
			y=0;
			x=0;
		}
	}
	/**
	 * Runs on the timer thread. tap flips every tick, starting false on the first run. The first
	 * two counted ticks are a lead-in, and the first of them plays notificSound2. With velocity
	 * only tapped ticks count, so the lead-in spans four ticks. Afterwards, each tick goes to
	 * countdown or trainingPlay according to m_threadMode.
	 */
	class TrainingTask extends TimerTask {
		boolean tap = true;
		int first = 2;
		public void run() {
			tap = !tap;
			if(first>0){
				if(tap || !m_velocity){
					if(first==2) m_inTempo.notificSound2();
					first--;
				}
			}else{
				if(m_threadMode == D_COUNTDOWN) countdown(tap);
				else if(m_threadMode == D_TRAINING) trainingPlay(tap);
			}
        }
    }
}
