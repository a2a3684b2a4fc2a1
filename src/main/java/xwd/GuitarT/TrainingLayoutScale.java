/*
 * Runs a timed scale drill on a fretboard grid. A Timer tick first plays a lead-in and a
 * countdown, then walks an encoded note array, showing each expected fret position as a mole for
 * the player to tap. start() sets up the grid, tempo and data and schedules TrainingTask, whose
 * run() dispatches to countdown() and then trainingPlay() according to m_threadMode.
 * trainingPlay() raises moles with setPlay() or onePlay() and finds the next step with
 * nextDataIndex(). touchProc() scores taps, draw() paints the countdown, moles and next-pattern
 * label, and the run ends in resultDialog() with per-fret attempt and success counts.
 * trainingPlay() and touchProc() are synchronized, so a tap never sees moles mid-update.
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

public class TrainingLayoutScale extends View {

	/**
	 * The top two bits of each data entry give its kind: 0x00 is a note, 0x40 a step header and
	 * 0x80 a pattern group marker. A group marker's remaining value is a 1-based pattern number.
	 */
	private static final short TYPE_INDEX_MASK = 0xC0;

	private static final short STRING_DOWN = 0x00;
	private static final short STRING_PATTARN = 0x40;
	private static final short PATTARN_GROUP = 0x80;

	static private final int INDEX_NONE = -1;

	/**
	 * Mole states double as indexes into m_moleImage (mole, hit, miss bitmaps in that order), so
	 * they must stay 0 to 2; M_NONE is never drawn.
	 */
	static final private int M_MOLE = 0;
	static final private int M_HIT = 1;
	static final private int M_MISS = 2;
	static final private int M_NONE = -1;

	public static final int SM_7_PATTARN_C_MAJOR = 0;
	public static final int SM_7_PATTARN_MELODIC_MINOR = 1;
	public static final int SM_7_PATTARN_HARMONIC_MINOR = 2;

	static final private int D_NONE = 0;
	static final private int D_COUNTDOWN = 1;
	static final private int D_TRAINING = 2;

	static final private int MOLE_NUM = 4;

	private static final String START_STR = "START!";

	private class MoleState {
		int state = M_NONE;
		int yIndex = 0;
		int xIndex = 0;
		int y = 0;
		int x = 0;

		public MoleState() {
		}
	}

	/**
	 * Runs on the Timer thread once per m_tempo ms. tap flips every tick, so with m_velocity (two
	 * ticks per beat) only every other tick counts as a beat. first holds two lead-in beats, the
	 * first sounding notificSound2. Example without velocity: tick 1 sounds and sets first to 1,
	 * tick 2 sets it to 0, tick 3 enters the countdown.
	 */
	class TrainingTask extends TimerTask {
		boolean tap = true;
		int first = 2;

		@Override
		public void run() {
			tap = !tap;
			if (first > 0) {
				if (tap || !m_velocity) {
					if (first == 2 ) {
						m_inTempo.notificSound2();
					}
					first--;
				}
			} else if (m_threadMode == D_COUNTDOWN) {
				countdown(tap);
			} else if (m_threadMode == D_TRAINING) {
				trainingPlay(tap);
			}
		}
	}

	/**
	 * Bound to the thread that builds the view; Timer-thread code posts invalidate() and the
	 * result dialog through it.
	 */
	private final Handler handler = new Handler();

	private int m_threadMode;
	private Timer m_timer;

	private Context m_context;
	private int m_drawMode;

	// View panel

	private int m_fretWidth;
	private int m_fretHeight;
	private Bitmap[] m_moleImage;

	// graph data

	private int m_fretNum;
	private int m_stringsNum;
	private int m_count;
	private long m_tempo;
	private boolean m_velocity;

	private String m_pattarnName;

	/**
	 * Per-fret tallies indexed by mole column: notes shown and notes hit, handed to ResultLayout
	 * at the end.
	 */
	private int[] m_fretTrainNum;
	private int[] m_fretSuccessNum;
	private int m_trainingStepNum;

	// train data

	private int m_nextPattarnFretNo;
	/**
	 * Pattern currently applied to the sound layout; trainingPlay() switches scale whenever
	 * nextDataIndex() has set m_nextPattarnFretNo to a different value.
	 */
	private int m_nowPattarnFretNo;

	private MoleState[] m_mole;

	private int m_trainingMode;
	private int m_nowLoop;

	/**
	 * Header of the current step. After setPlay() it points at the last note raised, and
	 * INDEX_NONE marks the end. m_trainingSubIndex counts notes already played in a one-by-one
	 * step.
	 */
	private int m_trainingIndex;
	private int m_trainingSubIndex;
	private int m_loopNum;
	private short[] m_data;

	private MainLayout m_inSound;
	private TempoManager m_inTempo;

	public TrainingLayoutScale(Context context, MainLayout inSound,
			TempoManager inTempo) {
		super(context);

		try {
			m_context = context;

			m_inSound = inSound;
			m_inTempo = inTempo;

			// get graphic resource
			Resources r = context.getResources();

			// Order must match M_MOLE, M_HIT and M_MISS, because moleDraw() indexes this array by
			// state.
			m_moleImage = new Bitmap[3];
			m_moleImage[0] = BitmapFactory.decodeResource(r, R.drawable.mole);
			m_moleImage[1] = BitmapFactory.decodeResource(r, R.drawable.hit);
			m_moleImage[2] = BitmapFactory.decodeResource(r, R.drawable.miss);

			m_drawMode = D_NONE;
		} catch (Exception e) {
		}
	}

	/**
	 * Must run before any tick: it sizes the grid, resets the tallies and moles, and starts the
	 * timer with no delay.
	 */
	public void start(int stringsNum, int fretNum, int bpm, boolean velocity,
			String pattarnName, int loopNum, int strLoopNum, short[] data,
			int pattarnMode) {

		try {
			// Null data ends training and shows an error before any state is set.
			if (data == null) {
				GuitarTrainingBase.getInstance().finishTraining();
				SystemMessage.getInstance().checkDialog(
						m_context.getString(R.string.training),
						"Error:null data");
				return;
			}

			m_fretNum = fretNum;
			m_stringsNum = stringsNum;
			m_fretTrainNum = new int[m_fretNum];
			m_fretSuccessNum = new int[m_fretNum];

			WindowManager wm = (WindowManager) m_context
					.getSystemService(Context.WINDOW_SERVICE);

			Display display = wm.getDefaultDisplay();
			// Each cell is the display split evenly, so moleTouch() can map tap pixels to cells by
			// integer division.
			m_fretWidth = display.getWidth() / m_fretNum;
			m_fretHeight = display.getHeight() / stringsNum;

			// bpm 120 gives 500 ms per tick; velocity halves it to 250 ms so each beat spans two
			// ticks.
			m_tempo = 60 * 1000 / bpm;

			if (velocity) {
				m_tempo = m_tempo / 2;
			}

			m_pattarnName = pattarnName;
			m_velocity = velocity;
			m_loopNum = loopNum;
			m_data = data;
			m_trainingMode = pattarnMode;

			for (int i = 0; i < m_fretNum; i++) {
				m_fretTrainNum[i] = 0;
				m_fretSuccessNum[i] = 0;
			}

			m_threadMode = D_COUNTDOWN;
			m_drawMode = D_COUNTDOWN;

			// bpm 120 gives (120-40)/10 = 8 countdown beats; any bpm under 70 is raised to 3.
			m_count = (bpm - 40) / 10;
			if (m_count < 3) {
				m_count = 3;
			}

			m_mole = new MoleState[MOLE_NUM];
			for (int i = 0; i < MOLE_NUM; i++) {
				m_mole[i] = new MoleState();
			}

			// Both start at 0, so no scale change fires before the first group marker is scanned.
			m_nowPattarnFretNo = 0;
			m_nextPattarnFretNo = 0;

			// タイマーを生成する。
			m_timer = new Timer();

			// タイマーの設定をする。
			m_timer.scheduleAtFixedRate(new TrainingTask(), 0, m_tempo);
		} catch (Exception e) {

		}

	}

	/**
	 * Each beat decrements m_count and posts a redraw, a click and a 40 ms vibration. With
	 * velocity, the count reaches 0 on a !tap tick and training starts on the next tap tick, half
	 * a beat later; without it, both happen on the same tick.
	 */
	public void countdown(boolean tap) {
		try {
			if (!tap ||
					!m_velocity) {
				m_count--;

				handler.post(new Runnable() {
					public void run() {
						invalidate();
						m_inTempo.notificSound();
						GuitarTrainingBase.getInstance().Vibration(40);
					}
				});
			}

			if ((tap ||
					!m_velocity)
					&& m_count <= 0) {
				m_threadMode = D_TRAINING;

				m_trainingStepNum = 0;
				m_nowLoop = 0;
				// Finds the first valid header without counting a loop. Copying the pattern number
				// scanned on the way stops the first step from triggering a scale change.
				m_trainingIndex = nextDataIndex(-1, false);
				m_nowPattarnFretNo = m_nextPattarnFretNo;
				m_trainingSubIndex = 0;
			}
		} catch (Exception e) {

		}

	}

	/**
	 * One training tick: apply any pending pattern change, play the current step, then advance.
	 */
	public synchronized void trainingPlay(boolean tap) {
		try {
			if (m_nowPattarnFretNo != m_nextPattarnFretNo) {
				// Pattern numbers are 1-based in the data, hence the -1 for SCALE_START_FRET and
				// changeScale.
				m_inSound
						.scaleFretChange(TrainingData.SCALE_START_FRET[m_trainingMode][m_nextPattarnFretNo - 1]);
				m_inSound.changeScale(m_trainingMode, m_nextPattarnFretNo - 1);
				m_nowPattarnFretNo = m_nextPattarnFretNo;
			}

			int nowIndex = m_trainingIndex;
			// The scan ran out of loops: clear both modes, post the result dialog and cancel the
			// timer so no further ticks arrive.
			if (m_trainingIndex == INDEX_NONE) {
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
			} else {
				boolean touch = false;
				// Header bit 0x20 clear raises up to four notes at once; set raises one note per
				// tick.
				if ((m_data[m_trainingIndex] & 0x20) == 0x00) {
					touch = setPlay();
				} else {
					touch = onePlay();
				}

				// The click sounds only on beat ticks where a note was raised.
				if (touch
						&& (!tap || !m_velocity)) {
					m_inTempo.notificSound();
				}
				m_trainingStepNum++;
			}

			handler.post(new Runnable() {
				public void run() {
					invalidate();
				}
			});

			// setPlay() left m_trainingIndex on its last note, so the scan resumes after it and
			// counts any wrap as a loop.
			if ((m_data[nowIndex] & 0x20) == 0x00) {
				m_trainingIndex = nextDataIndex(m_trainingIndex, true);
			} else {
				// A group marker that the scan crosses counts only once the step moves on.
				int nextPattarnFretNo = m_nextPattarnFretNo;
				// Look-ahead without counting loops; the branches below decide whether the current
				// step ends.
				int nextIndex = nextDataIndex(m_trainingIndex, false);

				// The next note of this step sits at m_trainingIndex + m_trainingSubIndex + 1. The
				// step ends once that position passes the array end, reaches the next header or
				// lands on a group marker.
				m_trainingSubIndex++;

				switch (nextIndex) {
				// No header remains, so the step becomes INDEX_NONE and the next tick finishes.
				// The loop is counted here because the scan did not count it.
				case INDEX_NONE:
					if (m_trainingIndex + m_trainingSubIndex + 1 >= m_data.length) {
						m_trainingIndex = nextIndex;
						m_trainingSubIndex = 0;
						m_nowLoop++;
					} else if (m_trainingIndex + m_trainingSubIndex + 1 < m_data.length
							&& (m_data[m_trainingIndex + m_trainingSubIndex + 1] & TYPE_INDEX_MASK) == PATTARN_GROUP) {
						m_trainingIndex = nextIndex;
						m_trainingSubIndex = 0;
						m_nowLoop++;
					}
					break;
				default:
					// The scan wrapped to the start, so ending the step also counts a completed
					// loop. Example: length 64, header 60 with notes 61 to 63; after the third
					// note, 60+3+1 = 64 reaches the end.
					if (m_trainingIndex > nextIndex) {
						if (m_trainingIndex + m_trainingSubIndex + 1 >= m_data.length) {
							m_trainingIndex = nextIndex;
							m_trainingSubIndex = 0;
							m_nowLoop++;
						} else if (m_trainingIndex + m_trainingSubIndex + 1 < m_data.length
								&& (m_data[m_trainingIndex + m_trainingSubIndex + 1] & TYPE_INDEX_MASK) == PATTARN_GROUP) {
							m_trainingIndex = nextIndex;
							m_trainingSubIndex = 0;
							m_nowLoop++;
						}
					} else {
						// Example: header 10, next header 14; after notes 11, 12 and 13, 10+3+1 =
						// 14 moves the step to 14.
						if (m_trainingIndex + m_trainingSubIndex + 1 >= nextIndex) {
							m_trainingIndex = nextIndex;
							m_trainingSubIndex = 0;
						} else if (m_trainingIndex + m_trainingSubIndex + 1 < m_data.length
								&& (m_data[m_trainingIndex + m_trainingSubIndex + 1] & TYPE_INDEX_MASK) == PATTARN_GROUP) {
							m_trainingIndex = nextIndex;
							m_trainingSubIndex = 0;
						}
					}
					break;
				}
				if (m_trainingIndex != nextIndex) {
					m_nextPattarnFretNo = nextPattarnFretNo;
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Raises one mole per consecutive note after the header, up to four, moving m_trainingIndex
	 * onto each. Slots past the last note are cleared. Returns whether any note was raised.
	 */
	private boolean setPlay() {
		int index;
		boolean touch = false;

		for (int i = 0; i < 4; i++) {
			index = m_trainingIndex + 1;

			if (index < m_data.length
					&& (m_data[index] & TYPE_INDEX_MASK) == STRING_DOWN) {
				m_mole[i].state = M_MOLE;
				// The low three bits minus 1 give the column; value/8 - 7 + string count gives the
				// row. With six strings, entry 11 lands at column 2, row 0.
				m_mole[i].xIndex = (m_data[index] % 8) - 1;
				m_mole[i].yIndex = m_data[index] / 8 - 1 - 6 + m_stringsNum;
				// Pixel centre of the cell, used by moleDraw().
				m_mole[i].x = m_fretWidth * m_mole[i].xIndex + m_fretWidth / 2;
				m_mole[i].y = m_fretHeight * m_mole[i].yIndex + m_fretHeight
						/ 2;

				m_inSound.trainingTouchProc(m_mole[i].xIndex, m_mole[i].yIndex);

				m_fretTrainNum[m_mole[i].xIndex]++;

				m_trainingIndex++;

				touch = true;
			} else {
				m_mole[i].state = M_NONE;
			}
		}

		return touch;
	}

	/**
	 * Raises only the note at offset m_trainingSubIndex after the header, in slot 0, and clears
	 * the other slots. m_trainingIndex stays on the header so trainingPlay() can step through the
	 * notes.
	 */
	private boolean onePlay() {
		boolean touch = false;

		int index = m_trainingIndex + m_trainingSubIndex + 1;
		if (index < m_data.length
				&& (m_data[index] & TYPE_INDEX_MASK) == STRING_DOWN) {
			m_mole[0].state = M_MOLE;
			m_mole[0].xIndex = (m_data[index] % 8) - 1;
			m_mole[0].yIndex = m_data[index] / 8 - 1 - 6 + m_stringsNum;
			m_mole[0].x = m_fretWidth * m_mole[0].xIndex + m_fretWidth / 2;
			m_mole[0].y = m_fretHeight * m_mole[0].yIndex + m_fretHeight / 2;

			m_inSound.trainingTouchProc(m_mole[0].xIndex, m_mole[0].yIndex);

			m_fretTrainNum[m_mole[0].xIndex]++;
			touch = true;
		}

		for (int i = 1; i < 4; i++) {
			m_mole[i].state = M_NONE;
		}
		
		return touch;
	}

	/**
	 * Scans forward for the next header whose notes pass isValidityIndex(), recording any group
	 * marker passed. Running off the end wraps to 0 while loops remain, otherwise it returns
	 * INDEX_NONE. Example: m_loopNum 2 and m_nowLoop 0 wrap once, then the second end returns
	 * INDEX_NONE.
	 */
	private int nextDataIndex(int index, boolean countup) {
		// Loops used by this scan, so that data with no valid header still runs out of loops.
		int loop = m_nowLoop;
		try {
			do {
				index++;

				if (index >= m_data.length) {
					// last
					if (loop + 1 >= m_loopNum) {
						if (countup) {
							m_nowLoop++;
						}
						index = INDEX_NONE;
						break;
					} else {
						loop++;
						if (countup) {
							m_nowLoop++;
						}

						// Entry 0 is checked straight after the wrap, without another increment.
						index = 0;
					}
				}

				if ((m_data[index] & TYPE_INDEX_MASK) == PATTARN_GROUP) {
					m_nextPattarnFretNo = m_data[index] - PATTARN_GROUP;
				}

			} while ((m_data[index] & TYPE_INDEX_MASK) != STRING_PATTARN
					|| !isValidityIndex(index));

		} catch (Exception e) {
			index = INDEX_NONE;
		}

		return index;
	}

	/**
	 * Checks up to four notes after the header, stopping at the array end or the first non-note. A
	 * note whose row would be negative fails the check. Example: with four strings, entry 23 gives
	 * 2-7+4 = -1.
	 */
	private boolean isValidityIndex(int index) {
		boolean res = true;

		for (int i = 1; i <= 4; i++) {
			try {
				if (index + i >= m_data.length) {
					break;
				}
	
				if ((m_data[index + i] & TYPE_INDEX_MASK) != STRING_DOWN) {
					break;
				}
	
				if (m_data[index + i] / 8 - 1 - 6 + m_stringsNum < 0) {
					res = false;
					break;
				}
			} catch (Exception e) {
				res = false;
				break;
			}
		}

		return res;
	}

	/**
	 * Needs the UI thread: trainingPlay() posts it and forceFinish() calls it directly. Retry
	 * restarts in the same mode; the finish button or cancelling ends training.
	 */
	protected void resultDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(m_context);

		// make View
		LinearLayout layout = new LinearLayout(m_context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		layout.setGravity(Gravity.CENTER);

		ResultLayout rl = new ResultLayout(m_context, m_pattarnName,
				m_fretTrainNum, m_fretSuccessNum);
		layout.addView(rl.getView());

		ad.setTitle(R.string.trainingResult);
		ad.setView(layout);
		ad.setCancelable(true);

		ad.setPositiveButton(R.string.trainingRetry,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						GuitarTrainingBase.getInstance().retryScaleTraining(
								m_trainingMode);
					}
				});

		ad.setNegativeButton(R.string.trainingFinish,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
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

	/**
	 * Ignores taps outside training. A tap that hits no mole turns every shown, unhit mole into a
	 * miss.
	 */
	public synchronized boolean touchProc(int x, int y) {
		boolean res = false;
		try {
			if (m_threadMode != D_TRAINING) {
				return res;
			}

			for (int i = 0; i < 4; i++) {
				res |= moleTouch(m_mole[i], x, y);
			}

			if (!res) {
				for (int i = 0; i < 4; i++) {
					if (m_mole[i].state != M_HIT && m_mole[i].state != M_NONE) {
						m_mole[i].state = M_MISS;
					}
				}
			}

			invalidate();
		} catch (Exception e) {

		}
		return res;
	}

	private boolean moleTouch(MoleState mole, int x, int y) {
		try {
			// Example: with cells 80 pixels wide, x 170 maps to column 2.
			int xIndex = x / m_fretWidth;
			int yIndex = y / m_fretHeight;

			if (mole.state == M_NONE || mole.state == M_HIT) {
				return false;
			}

			// A mole already marked missed can still be hit later in the same step, and the hit
			// then counts as a success.
			if (xIndex == mole.xIndex && yIndex == mole.yIndex) {
				switch (mole.state) {
				case M_MOLE:
				case M_MISS:
					m_fretSuccessNum[mole.xIndex]++;
					mole.state = M_HIT;
					return true;
				}
			}
		} catch (Exception e) {

		}
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			switch (m_drawMode) {
			default:
			case D_NONE:
				break;

			case D_COUNTDOWN:
				// When the count reaches 0, "0" is drawn once and the next frame switches to
				// training. The next-pattern label takes the low five bits of entry 0.
				if (m_count >= 0) {
					String countStr = "" + m_count;

					if (m_count == 0) {
						m_drawMode = D_TRAINING;
					}

					countDownDraw(canvas, countStr, 220);
					nextPattarnDraw(canvas, m_data[0] & 0x1F);
				}
				break;

			case D_TRAINING:
				if (m_trainingIndex + m_trainingSubIndex < m_data.length) {
					for (int i = 0; i < MOLE_NUM; i++) {
						moleDraw(canvas, m_mole[i]);
					}

					// Shown when (index-2) mod 69 is at least 57, reading entry (block+1)*69.
					// Example: index 61 gives 59, which reads entry 69.
					if ((m_trainingIndex - 2) % 69 >= 57) {
						int index = (m_trainingIndex - 2) / 69;
						index = (index + 1) * 69;

						if (index < m_data.length) {
							index = m_data[index] & 0x1F;
							nextPattarnDraw(canvas, index);
						}
					}
				}

				// START! is drawn over the first three steps.
				if (m_trainingStepNum < 3) {
					countDownDraw(canvas, START_STR, 180);
				}

				break;
			}
		} catch (Exception e) {

		}
	}

	protected void moleDraw(Canvas canvas, MoleState mole) {
		if (mole.state != M_NONE) {
			canvas.drawBitmap(m_moleImage[mole.state],
					mole.x - m_moleImage[mole.state].getWidth() / 2, mole.y
							- m_moleImage[mole.state].getHeight() / 2, null);
		}
	}

	/**
	 * An unknown mode draws nothing. The text is centred across the grid on the last string row,
	 * over a padded green rounded box, with a white copy offset 1 pixel beneath the black text.
	 */
	private void nextPattarnDraw(Canvas canvas, int pattarnID) {
		String str = "Next ";
		float holeStartX;
		float holeEndX;
		float holeStartY;
		float holeEndY;

		switch (m_trainingMode) {
		case TrainingLayoutScale.SM_7_PATTARN_C_MAJOR:
			str += "C Major Pattarn" + pattarnID;
			break;
		case TrainingLayoutScale.SM_7_PATTARN_MELODIC_MINOR:
			str += "Melodic Minor Pattarn" + pattarnID;
			break;
		case TrainingLayoutScale.SM_7_PATTARN_HARMONIC_MINOR:
			str += "Harmonic Minor Pattarn" + pattarnID;
			break;
		default:
			return;
		}

		Paint p = new Paint();
		p.setTextSize(40);
		float textWidth = p.measureText(str);
		float textLeft = (m_fretWidth * m_fretNum - textWidth) / 2.0f;
		float textTop = m_fretHeight * (m_stringsNum - 1)
				- p.getFontMetrics().ascent / 2.0f - 3;

		Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		holePaint.setTextSize(p.getTextSize());
		holePaint.setColor(Color.argb(0xC0, 0x00, 0xFF, 0x00));

		holeStartX = textLeft - 5;
		holeEndX = textLeft + textWidth + 5;
		holeStartY = textTop + p.getFontMetrics().ascent - 5;
		holeEndY = textTop + p.getFontMetrics().descent + 5;

		RectF holeRect = new RectF(holeStartX, holeStartY, holeEndX,
				holeEndY);
		canvas.drawRoundRect(holeRect, 5.0f, 5.0f,
				holePaint);

		p.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
		canvas.drawText(str, textLeft + 1, textTop + 1, p);

		p.setColor(Color.argb(0xFF, 0x00, 0x00, 0x00));
		canvas.drawText(str, textLeft, textTop, p);
	}

	/**
	 * Centred on the grid, lowered by half the ascent and raised 20 pixels.
	 */
	protected void countDownDraw(Canvas canvas, String countStr, int size) {
		Paint p = new Paint();
		p.setColor(Color.argb(0xC0, 0xFF, 0x80, 0x00));

		p.setTextSize(size);
		float textWidth = p.measureText(countStr);
		canvas.drawText(countStr, m_fretWidth * m_fretNum / 2 - textWidth / 2,
				m_fretHeight * m_stringsNum / 2
						- p.getFontMetrics().ascent / 2 - 20, p);
	}

	/**
	 * Cancels the timer first so no tick races the reset. Results appear only if training was
	 * running and the caller is not stopping. It calls resultDialog() and invalidate() directly,
	 * which need the UI thread.
	 */
	public void forceFinish(boolean isStopping) {
		try {
			if (m_timer != null) {
				m_timer.cancel();
				m_timer = null;
			}

			if (m_threadMode == D_TRAINING && !isStopping) {
				resultDialog();
			}

			m_drawMode = D_NONE;
			m_threadMode = D_NONE;
			invalidate();
		} catch (Exception e) {

		}
	}

	public String getPattarnName() {
		return m_pattarnName;
	}

}
