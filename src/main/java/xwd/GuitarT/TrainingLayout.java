/*
 * Runs a mole-tapping fret drill on a View. start() builds an order of four-fret patterns, then a
 * java.util.Timer fires TrainingTask once per beat, which plays a short lead-in, then calls
 * countdown() and then trainingPlay() to step one mole across strings and frets. Code on the timer
 * thread posts screen refreshes, sounds and the result dialog through handler, while touchProc()
 * scores taps against the current mole; trainingPlay and touchProc are synchronized because both
 * change m_mole. m_threadMode picks what each tick does and m_drawMode picks what draw() paints,
 * and both drop to D_NONE when the run ends or forceFinish() is called.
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

public class TrainingLayout extends View {

	/**
	 * Created with the View, so its Runnables run on that thread's looper; timer callbacks use it
	 * for invalidate(), sounds and dialogs.
	 */
	protected final Handler handler = new Handler();
	protected Timer m_timer;
	protected MainLayout m_inSound;
	protected TempoManager m_inTempo;
	protected Bitmap[] m_moleImage;
	protected int m_count;
	protected int[] m_fretTrainNum;
	protected int[] m_fretSuccessNum;

	protected int m_fretNum, m_stringsNum;
	protected int m_fretWidth, m_fretHeight;
	/**
	 * Timer period in milliseconds for one tick, derived from the beats-per-minute argument of
	 * start().
	 */
	protected long m_tempo;
	protected int m_threadMode;
	protected int m_drawMode;
	protected int m_noticeMode;
	/**
	 * Kept as passed to start() and handed to ResultLayout, which also gets m_random to tell the
	 * two orderings apart.
	 */
	protected int[] m_originalOrder;
	protected boolean m_velocity;
	protected boolean m_random;

	protected static final int D_NONE = 0;
	protected static final int D_COUNTDOWN = 1;
	protected static final int D_TRAINING = 2;

	protected static final int T_DOWN = 0;
	protected static final int T_UP = 1;

	protected static final int M_MOLE = 0;
	protected static final int M_HIT = 1;
	protected static final int M_MISS = 2;

	protected static final String START_STR = "START!";

	protected Context m_context;
	protected int m_trainingState;
	protected int m_trainingNum;
	private MoleState m_mole;

	/**
	 * 24 rows, every ordering of frets 0 to 3, grouped by first fret: rows 0-5 start with 0, rows
	 * 6-11 with 1, and so on; m_trainingOrder holds row indices into it.
	 */
	private static final byte[][] TRAINING_PATTARN = {
		{0, 1, 2, 3},
		{0, 1, 3, 2},
		{0, 2, 1, 3},
		{0, 2, 3, 1},
		{0, 3, 1, 2},
		{0, 3, 2, 1},
		{1, 2, 3, 0},
		{1, 2, 0, 3},
		{1, 3, 0, 2},
		{1, 3, 2, 0},
		{1, 0, 2, 3},
		{1, 0, 3, 2},
		{2, 3, 0, 1},
		{2, 3, 1, 0},
		{2, 0, 1, 3},
		{2, 0, 3, 1},
		{2, 1, 3, 0},
		{2, 1, 0, 3},
		{3, 0, 1, 2},
		{3, 0, 2, 1},
		{3, 1, 2, 0},
		{3, 1, 0, 2},
		{3, 2, 0, 1},
		{3, 2, 1, 0}
	};

	private int[] m_trainingOrder;

	
	/**
	 * Loads the three mole bitmaps in M_MOLE, M_HIT, M_MISS order, since moleDraw indexes
	 * m_moleImage by MoleState.state.
	 */
	public TrainingLayout(Context context, MainLayout inSound, TempoManager inTempo){
		super(context);
		try {
			m_context = context;
			m_inSound = inSound;
			m_inTempo = inTempo;

			Resources res = context.getResources();
			m_moleImage = new Bitmap[3];
			m_moleImage[M_MOLE] = BitmapFactory.decodeResource(res, R.drawable.mole);
			m_moleImage[M_HIT] = BitmapFactory.decodeResource(res, R.drawable.hit);
			m_moleImage[M_MISS] = BitmapFactory.decodeResource(res, R.drawable.miss);
			m_fretTrainNum = new int[4];
			m_fretSuccessNum = new int[4];
			m_drawMode = D_NONE;
		} catch (Exception e) {
		}
	}
	
	
	public void start(int r_stringsnum, int r_fretnum, int tempo, int[] trainingPlanOrder, boolean velocity, boolean random, int noticeMode){
		try {
			m_fretNum = 4;
			m_stringsNum = r_stringsnum;

			//画面サイズからフレット上の1マスの大きさを測定して描画に使う
			WindowManager wm = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
			Display disp = wm.getDefaultDisplay();
			// The fret count is fixed at four here whatever r_fretnum holds, because
			// TRAINING_PATTARN rows have four entries.
			m_fretWidth = disp.getWidth()/m_fretNum;
			m_fretHeight = disp.getHeight()/m_stringsNum;

			//テンポをモグラが動くスピードに変換する (倍速設定)
			m_tempo = 60000 / tempo;
			// Example: tempo 120 gives 60000/120 = 500 ms per tick, halved to 250 ms with
			// velocity, so two ticks fall in each beat and the tap flag picks which one sounds.
			if(velocity) m_tempo /= 2;

			//ランダム指定時はランダム順、それ以外は本体側でセットされた順番にする
			if(!random) makePattarn(trainingPlanOrder);
			else makeRandomPattarn();

			m_originalOrder = trainingPlanOrder;
			m_random = random;
			m_velocity = velocity;
			m_noticeMode = noticeMode;

			//各フレットのタッチ回数をリセットする
			for(int i = 0 ; i < 4 ; i++){
				m_fretTrainNum[i] = 0;
				m_fretSuccessNum[i] = 0;
			}

			m_threadMode = D_COUNTDOWN;
			m_drawMode = D_COUNTDOWN;
			// Countdown length grows with tempo: 120 gives (120-40)/10 = 8, while 60 gives 2 and
			// is raised to the minimum of 3.
			m_count = (tempo-40)/10;
			if(m_count < 3) m_count = 3;

			m_mole = new MoleState();
			// xIndex starts at -1 so the first trainingPlay increment lands on position 0 of the
			// bottom string without wrapping.
			m_mole.xIndex = -1;
			m_mole.yIndex = m_stringsNum-1;

			m_timer = new Timer();
			// Zero delay, so the first lead-in tick runs at once.
			m_timer.scheduleAtFixedRate(new TrainingTask(),0, m_tempo);
		} catch (Exception e) {
		}
	}

	/**
	 * Always uses random order; trainingPlanOrder is only kept for the result and trainingPlanNum
	 * is not read.
	 */
	public void start(int r_stringsnum, int r_fretnum, int tempo, int[] trainingPlanOrder, int trainingPlanNum, boolean velocity, int noticeMode){
		start(r_stringsnum, r_fretnum, tempo, trainingPlanOrder, velocity, true, noticeMode);
	}
	
	//順番指定モードの場合、渡された値が20未満なら通常順、20以上なら逆順で作成する
	private void makePattarn(int[] trainingPlanOrder){
		try {
			m_trainingOrder = new int[trainingPlanOrder.length*6];
			for(int i = 0 ; i < trainingPlanOrder.length ;i++){
				// Each plan value expands to six consecutive rows: 12 gives rows 12..17 ascending,
				// while 21 gives (21-20)*6+5 = 11 down to 6.
				if(trainingPlanOrder[i] < 20) for(int j = 0 ; j < 6 ; j++) m_trainingOrder[i*6+j] = (trainingPlanOrder[i]-10)*6 + j;
				else for(int j = 6 ; j > 0 ; j--) m_trainingOrder[i*6+6-j] = (trainingPlanOrder[i]-20)*6 + j - 1;
			}
		} catch (Exception e) {
		}
	}

	//ランダムモードの場合、ランダムで一巡
	private void makeRandomPattarn() {
		try {
			m_trainingOrder = new int[24];
			for(int i = 0 ; i < 24 ; i++){
				// Inside-out shuffle: rand falls in 0..i, the old value at rand moves to slot i
				// and i takes slot rand, so the result is a permutation of 0..23.
				int rand = (int) Math.floor(Math.random()*(i+1) );
				m_trainingOrder[i] = m_trainingOrder[rand];
				m_trainingOrder[rand] = i;
			}
		} catch (Exception e) {}
	}

	/**
	 * With velocity, only ticks where tap is false decrement and beep, and the switch to training
	 * is checked on the following tap-true tick, so both stay aligned to whole beats.
	 */
	public void countdown(boolean tap){
		try {
			//拍ごとに描画画面を更新、サウンド再生と振動実行をする
			if(!tap || !m_velocity){
				m_count--;
				handler.post(new Runnable() {
					public void run() {
						invalidate();
						m_inTempo.notificSound();
						GuitarTrainingBase.getInstance().Vibration(40);
					}
				});
			}
			//カウントダウンが0以下になったら自動でトレーニングモードに移行する
			if(tap || !m_velocity){
				// Sets the state to T_UP so the mole starts on the bottom string, where start()
				// left yIndex.
				if(m_count <= 0){
					m_threadMode = D_TRAINING;
					m_trainingState = T_UP;
					m_mole.state = M_MOLE;
					m_trainingNum = 0;
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Moves the mole one position per call; after four positions it changes string, sweeping
	 * upward to string 0 and then back down.
	 */
	public synchronized void trainingPlay(boolean tap) {
		try {
			m_mole.state = M_MOLE;
			m_mole.xIndex++;
			if (m_mole.xIndex >= m_fretNum) {
				m_mole.xIndex = 0;
				switch (m_trainingState) {
				case T_DOWN:
					// Ending strings are played twice: with six strings one pattern plays strings
					// 5..0 in T_UP, then 0..5 in T_DOWN, 48 moles, and trainingNum rises only when
					// the downward sweep overruns.
					m_mole.yIndex++;
					if (m_mole.yIndex >= m_stringsNum) {
						m_mole.yIndex = m_stringsNum - 1;
						m_trainingState = T_UP;
						m_trainingNum++;
					}
					break;
				case T_UP:
					m_mole.yIndex--;
					if (m_mole.yIndex < 0) {
						m_mole.yIndex = 0;
						m_trainingState = T_DOWN;
					}
					break;
				}
			}
			
			//すべてのモグラを終えたら、タイマーを終了して結果表示へ移行する
			if (m_trainingNum >= m_trainingOrder.length) {
				m_threadMode = D_NONE;
				m_drawMode = D_NONE;

				handler.post(new Runnable() {
					public void run() {
						resultDialog();
					}
				});

				if (m_timer != null) {
					m_timer.cancel();
					m_timer = null;
				}
				
			} else if(m_mole.yIndex >= 0) {
				// Current pattern row gives the fret for this position; x and y become the pixel
				// centre of that cell.
				int temp = TRAINING_PATTARN[m_trainingOrder[m_trainingNum]][m_mole.xIndex];
				m_mole.x = m_fretWidth * temp + m_fretWidth / 2;
				m_mole.y = m_fretHeight * m_mole.yIndex + m_fretHeight / 2;

				//モグラの位置に沿って、音を発生させる
				m_inSound.trainingTouchProc(temp, m_mole.yIndex);
				if (!tap || !m_velocity) m_inTempo.notificSound();

				m_fretTrainNum[temp]++;
			}
			
			// Posted because this runs on the Timer thread, not the View's thread.
			handler.post(new Runnable() {
				public void run() {
					//スレッドから画面更新を命令する
					invalidate();
				}
			});
		} catch (Exception e) {}
	}

	protected void resultDialog(){
		AlertDialog.Builder ad = new AlertDialog.Builder(m_context);

		LinearLayout resultLayout = new LinearLayout(m_context);
		resultLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		resultLayout.setGravity(Gravity.CENTER);
		ResultLayout result = new ResultLayout(m_context, m_originalOrder, m_fretTrainNum, m_fretSuccessNum, m_random);
		resultLayout.addView(result.getView());

		ad.setTitle(R.string.trainingResult);
		ad.setView(resultLayout);
		ad.setCancelable(false);
		ad.setPositiveButton(R.string.trainingRetry, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				GuitarTrainingBase.getInstance().retryTraining(1);
			}
		});

		ad.setNegativeButton(R.string.trainingFinish, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				GuitarTrainingBase.getInstance().finishTraining();
			}
		});
		ad.create();
		ad.show();
	}
	
	
	/**
	 * Taps are ignored outside D_TRAINING, so taps during the countdown neither score nor mark a
	 * miss.
	 */
	public synchronized boolean touchProc(int touchX, int touchY){
		boolean result = false;
		try {
			//モグラの状態に従って、正解/不正解を判定する
			if(m_threadMode == D_TRAINING) {
				result = moleTouch(m_mole, touchX, touchY);
				invalidate();
			}
		} catch (Exception e) {}
		return result;
	}

	
	/**
	 * Converts the touch to a cell by integer division, so a tap anywhere inside the mole's cell
	 * counts.
	 */
	private boolean moleTouch(MoleState mole, int touchX, int touchY){
		boolean result = false;
		int x = touchX / m_fretWidth;
		int y = touchY / m_fretHeight;

		if(m_trainingNum >= 0 && mole.xIndex >= 0){
			int testNum = TRAINING_PATTARN[m_trainingOrder[m_trainingNum]][mole.xIndex];
			// A hit after a miss on the same mole still scores once; a second tap on a HIT mole
			// scores nothing, and each tick resets state to M_MOLE.
			if (x == testNum && y == mole.yIndex) {
				switch (mole.state) {
				case M_MOLE:
				case M_MISS:
					m_fretSuccessNum[testNum]++;
					mole.state = M_HIT;
					result = true;
					break;
				}
			} else if(mole.state == M_MOLE) mole.state = M_MISS;
		}
		
		return result;
	}

	
	@Override
	public void draw(Canvas canvas){
		try {
			switch(m_drawMode){
			case D_COUNTDOWN:
				// When the shown value reaches 0 the draw mode moves to training, independent of
				// m_threadMode set in countdown().
				if(m_count >= 0){
					String str = m_count+"";
					if(m_count == 0){
						m_drawMode = D_TRAINING;
					}
					countDownDraw(canvas, str, 220);
					nextPattarnDraw(canvas, m_trainingOrder[0], 0);
				}
				break;
			case D_TRAINING:
				//すべてのモグラを終えたら表示をカットする
				if(m_trainingNum < m_trainingOrder.length){
					moleDraw(canvas, m_mole);
					// Near the bottom strings, the downward sweep previews the following pattern
					// as Next and the upward sweep shows the current one as Try.
					if(m_mole.yIndex >= m_stringsNum - 3 && m_trainingState == T_DOWN && m_trainingNum+1 < m_trainingOrder.length) {
						nextPattarnDraw(canvas, m_trainingOrder[m_trainingNum+1], T_DOWN);						
					}
					if(m_mole.yIndex >= m_stringsNum - 3 && m_trainingState == T_UP){
						nextPattarnDraw(canvas, m_trainingOrder[m_trainingNum], T_UP);
					}
				}
				// START stays up until fret 2 has had its first mole in the first pattern.
				if(m_trainingNum == 0 && m_fretTrainNum[2] < 1){
					countDownDraw(canvas, START_STR, 180);
				}
				break;
			case D_NONE:
				break;
			}
		} catch (Exception e) {}
	}

	
	/**
	 * Centres the bitmap for the mole's state on its stored pixel position.
	 */
	protected void moleDraw(Canvas canvas, MoleState mole){
		//クラスがもっている座標情報をもとにしてモグラを表示する
		canvas.drawBitmap(m_moleImage[mole.state], mole.x - m_moleImage[mole.state].getWidth() / 2, mole.y - m_moleImage[mole.state].getHeight() /2, null);
	}

	
	/**
	 * vector takes T_DOWN or T_UP; Try text is skipped when m_noticeMode is 1.
	 */
	private void nextPattarnDraw(Canvas canvas, int orderID, int vector){
		//描画する文章のベースを作成する
		String nextPattarnStr = "";
		if (vector == T_DOWN) nextPattarnStr = "Next ";
		else{
			//通知モード1ではTryの表示をしない
			if(m_noticeMode == 1) return;
			nextPattarnStr = "Try ";
		}
		// Frets are shown starting at 1: row 1 {0,1,3,2} reads "1→2→4→3".
		nextPattarnStr += TRAINING_PATTARN[orderID][0] + 1;
		for (int i = 1; i < m_fretNum; i++) {
			nextPattarnStr += "→" + (TRAINING_PATTARN[orderID][i] + 1);
		}

		Paint p = new Paint();
		p.setTextSize(40);
		float textWidth = p.measureText(nextPattarnStr);
		// Centred over the full board width of four frets.
		float left = (m_fretWidth * m_fretNum - textWidth) / 2;
		// ascent is negative, so subtracting half of it moves the baseline down, near the top edge
		// of the bottom string's row.
		float top = (m_fretHeight * (m_stringsNum - 1)) - p.getFontMetrics().ascent / 2 - 3;


		//緑の吹き出しを描き、白でずらして描画した上に黒で文章を描画して境界を見やすくする
		Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
		frame.setTextSize(p.getTextSize());
		frame.setColor(Color.argb(192,0,255,0));
		float frameLeft = left - 5;
		float frameRight = left + textWidth + 5;
		// The rounded box pads the text bounds by 5 pixels on each side, using ascent and descent
		// for height.
		float frameTop = top + p.getFontMetrics().ascent - 5;
		float frameBottom = top + p.getFontMetrics().descent + 5;
		RectF frameRect = new RectF(frameLeft, frameTop, frameRight, frameBottom);
		canvas.drawRoundRect(frameRect, 5, 5, frame);

		p.setColor(Color.argb(255, 255, 255, 255));
		// White copy offset by one pixel under the black text gives an outline against the green
		// box.
		canvas.drawText(nextPattarnStr, left + 1, top + 1, p);

		p.setColor(Color.argb(255, 0, 0, 0));
		canvas.drawText(nextPattarnStr, left, top, p);
	}

	
	protected void countDownDraw(Canvas canvas, String str, int fontSize){
		Paint p = new Paint();
		p.setColor(Color.argb(192,255,128,0));
		p.setTextSize(fontSize);
		float textWidth = p.measureText(str);
		// Vertically centred on the board; the x position m_fretWidth*2 is the middle of the four
		// fret columns.
		float top = m_fretHeight * m_stringsNum / 2 - p.getFontMetrics().ascent / 2 - 20;

		canvas.drawText(str, m_fretWidth*2 - textWidth/2, top, p);
	}


	/**
	 * Can be called during the lead-in or countdown; cancelling the timer stops further ticks
	 * before the modes are cleared.
	 */
	public void forceFinish(boolean isStopping){
		try {
			if(m_timer != null) {
				m_timer.cancel();
				m_timer = null;
			}
			// The result is shown only when training was running and isStopping is false. Countdown
			// or a finished run shows nothing.
			if(m_threadMode == D_TRAINING && !isStopping) resultDialog();

			m_drawMode = D_NONE;
			m_threadMode = D_NONE;
			invalidate();			
		} catch (Exception e) {}
	}
	
	/**
	 * xIndex and yIndex are cell indices, x and y the pixel centre, state an M_ value used as the
	 * bitmap index.
	 */
	protected class MoleState{
		int yIndex = 0;
		int xIndex = 0;
		int y = 0;
		int x = 0;
		int state = M_MOLE;
	}

	
	class TrainingTask extends TimerTask {
		//タイマーの前通りのときにしか拍を発さないためのフラグ。倍速指定時のみ使う。
		boolean tap = true;
		/**
		 * Lead-in ticks before the countdown: without velocity two ticks, the first with
		 * notificSound2; with velocity only tap-true ticks count, so four ticks pass.
		 */
		int first = 2;

		//カウントダウン、トレーニングモードそれぞれでスレッドの動作が変わる
		public void run() {
			tap = !tap;
			if(first > 0){
				if(tap || !m_velocity){
					if(first == 2) m_inTempo.notificSound2();
					first--;
				}
			}else if (m_threadMode == D_COUNTDOWN) countdown(tap);
			else if(m_threadMode == D_TRAINING) trainingPlay(tap);
		}
	}
}
