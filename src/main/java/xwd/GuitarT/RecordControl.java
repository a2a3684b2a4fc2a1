/*
 * Records touch events with their times, turns them into text and back, and replays them on a
 * timer through the listener. recordStart clears the list and starts the clock. Each
 * recordDataStack call then stores an event stamped with milliseconds since that start.
 * recordFinish, called directly or by the 60-second RecordTask, appends an end marker and stops
 * the timer. playStart needs a list from a recording or from loadRecordData; PlayTask then hands
 * each event whose time has passed to onPlayTouch and calls onPlayFinish after the last one.
 */
package xwd.GuitarT;

import android.os.Environment;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 記録再生。
 * 	like a MusicPlayer
 *
 */

public class RecordControl {

	//===================================================
	// 定数
	//===================================================
	public static interface OnRecordControlListener {
		//ﾀｯﾁｲﾍﾞﾝﾄ
		public void onPlayTouch( int dx, int dy, int touchId, boolean touchState );
		//再生終了
		public void onPlayFinish();
		//記録終了
		public void onRecordFinish();
	}
	
	/**
	 * recordDataStack stores events only in MODE_RECORD, and recordFinish appends its end marker
	 * only then, so a second recordFinish adds no second marker.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_RECORD = 1;
	private static final int MODE_PLAY = 2;
	
	
	//ﾀｯﾁ状態
	public final static boolean TOUCH_IN = true;	//押されたとき
	public final static boolean TOUCH_OUT = false;	//離されたとき

	//保存先
	public static final String SAVE_PATH = Environment.getExternalStorageDirectory()+"/GuitarTraining/rec_data/";
	public static final String SAVE_EXTEN = ".gtrd";
	
	/**
	 * Fields of one event are joined by SEP_LITTLE and events by SEP_BIG, e.g.
	 * "120,30,40,0,1;250,-1,-1,-1,0".
	 */
	private static final String SEP_LITTLE = ",";
	private static final String SEP_BIG = ";";
	
	/**
	 * RecordTask fires once this much time has passed since recordStart, which caps a recording at
	 * 60000 ms.
	 */
	public static final long MAX_RECORD_TIME = 60*1000;		//最大記録時間[msec]
	/**
	 * Period of PlayTask, so due events are dispatched within about 5 ms of their recorded time.
	 */
	public static final long ONE_PLAY_TIME = 5;				//再生ﾀｲﾏー判定時間[msec]
	
	//===================================================
	// クラス
	//===================================================
	
	
	
	//記録データ
	private class RecordData {
		//データ
		public long time;
		/**
		 * time holds milliseconds since m_startTime; x and y reach the listener as dx and dy.
		 */
		public int x, y;
		public int touchId;
		public boolean touchState;
		//記録
		public RecordData( long _time, int _x, int _y, int _touchId, boolean state ) {
			time = _time;
			x = _x;
			y = _y;
			touchId = _touchId;
			touchState = state;
		}
	}
	
	//最大記録時間ﾀｲﾏー
	private class RecordTask extends TimerTask {
		@Override
		public void run() {
			//記録終了
			recordFinish();
			// recordFinish has already cancelled the timer and reset the mode before the listener
			// hears of it, so the listener may start playback right away.
			m_listener.onRecordFinish();
		}
	}
	
	//再生ﾀｲﾏー
	private class PlayTask extends TimerTask {

		@Override
		public void run() {
			
			// playStart delays the first run by 500 ms, so on that run time is about 500 and every
			// event recorded in the first half second fires at once.
			long time = SystemClock.uptimeMillis() - m_startTime;
			
			try {
				boolean loop = true;
				while( loop ) {
					// Dispatches every due event in one run and stops at the first future one;
					// m_playIndex carries the position over to the next 5 ms tick.
					if( m_dataList.size() <= m_playIndex ) {
						//記録ﾃﾞｰﾀ終了
						if( m_timer != null )	m_timer.cancel();
						m_timer = null;
						m_mode = MODE_NONE;
						m_listener.onPlayFinish();
						break;
					}
					RecordData data = m_dataList.get( m_playIndex );
					//未来のﾃﾞｰﾀなら抜ける
					if( data.time > time )	loop = false;
					//ﾀｯﾁ通知
					else {
						// The end marker has touchId -1, so it is consumed without a touch
						// callback; it only keeps playback running until the moment recording
						// stopped.
						if( data.touchId >= 0 ) {
							m_listener.onPlayTouch( data.x, data.y, data.touchId, data.touchState );
						}
						m_playIndex++;
					}
				}
			}
			catch( Exception e ) {
			}
		}
	}
	
	
	
	//===================================================
	// メンバ
	//===================================================
	private Timer m_timer;
	private long m_startTime;
	private OnRecordControlListener m_listener;
	private ArrayList<RecordData> m_dataList;
	private int m_playIndex;
	private int m_mode;
	
	
	//===================================================
	// メソッド
	//===================================================
	
	
	////////////////////////////
	// コンストラクタ
	////////////////////////////
	public RecordControl( OnRecordControlListener listener ) {
		m_listener = listener;
		m_mode = MODE_NONE;
	}
		
	////////////////////////////
	// 記録開始
	////////////////////////////
	public void recordStart() {
		try {
			m_dataList = new ArrayList<RecordData>();
			m_mode = MODE_RECORD;
			m_timer = new Timer();
			m_startTime = SystemClock.uptimeMillis();
			// The 100000 ms period never matters in practice, because the first run cancels the
			// timer through recordFinish.
			m_timer.scheduleAtFixedRate( new RecordTask(), MAX_RECORD_TIME, 100000 );
		} catch( Exception e ) {
		}
	}
	
	////////////////////////////
	// 記録ﾃﾞｰﾀｽﾀｯｸ
	////////////////////////////
	public synchronized void recordDataStack( int x, int y, int touchId, boolean state ) {
		try {
			if( m_mode == MODE_RECORD ) {
				long time = SystemClock.uptimeMillis() - m_startTime;
				m_dataList.add( new RecordData( time, x, y, touchId, state ) );
			}
		} catch( Exception e ) {
		}
	}
	
	//記録終了
	public synchronized void recordFinish() {
		try {
			if( m_mode == MODE_RECORD ) {
				long time = SystemClock.uptimeMillis() - m_startTime;
				// End marker: all fields -1 and the state false, stamped with the stop time.
				m_dataList.add( new RecordData( time, -1, -1, -1, false ) );	//終了記号
			}
			m_mode = MODE_NONE;
			if( m_timer != null )	m_timer.cancel();
			m_timer = null;
		} catch( Exception e ) {
		}
	}
	
	//再生開始
	public void playStart() {
		// Playback has nothing to run until recordStart or loadRecordData has created a list.
		if( m_dataList == null )	return;
		m_mode = MODE_PLAY;
		m_playIndex = 0;
		m_timer = new Timer();
		m_startTime = SystemClock.uptimeMillis();
		// 500 ms initial delay, then a check every ONE_PLAY_TIME ms.
		m_timer.scheduleAtFixedRate( new PlayTask(), 500, ONE_PLAY_TIME );
	}
	
	
	////////////////////////////
	// 記録ﾃﾞｰﾀを文字列へ変換
	////////////////////////////
	public String recordDataConversion() {
		String recordStr="";
		try {
			// Returns null when no list exists and "" for an empty one, so callers can tell the
			// two apart.
			if( m_dataList == null )	return null;
			int listSize = m_dataList.size();
			if( listSize < 1 )	return "";
			recordStr = saveString( m_dataList.get(0) );
			for( int i=1; i < listSize; i++ ) {
				recordStr += SEP_BIG;
				recordStr += saveString( m_dataList.get( i ) );
			}
		} catch( Exception e ) {
		}
		return recordStr;
	}
	
	
	////////////////////////////
	// 保存形式へ変換
	////////////////////////////
	private String saveString( RecordData data ) {
		String str = "";
		// The doubled plus is unary and leaves touchId unchanged; e.g. time 120, x 30, y 40, id 0,
		// pressed gives "120,30,40,0,1".
		str += data.time + SEP_LITTLE + data.x + SEP_LITTLE + data.y + SEP_LITTLE +
			 + data.touchId + SEP_LITTLE;
		if( data.touchState )	str += "1";
		else					str += "0";
		return str;
	}
	
	
	////////////////////////////
	// 文字列から記録ﾃﾞｰﾀ読込
	////////////////////////////
	public boolean loadRecordData( String recordStr ) {
		if( recordStr == null )	return false;
		
		try {
			// The old list is replaced even if parsing then fails.
			m_dataList = new ArrayList<RecordData>();
			m_dataList.clear();
			String[] listStr = recordStr.split( SEP_BIG );
			int listSize = listStr.length;
			for( int i=0; i < listSize; i++ ) {
				RecordData rd = loadString( listStr[i] );
				// Parsing stops at the first malformed event and keeps the ones before it; e.g.
				// "1,2,3,0,1;bad" loads one event.
				if( rd == null )	break;
				m_dataList.add( rd );
			}
			if( m_dataList.size() > 0 )	return true;
			return false;
		} catch( Exception e ) {
			return false;
		}
	}
	
	private RecordData loadString( String recordStr ) {
		RecordData returnData = null;
		try {
			String[] data = recordStr.split( SEP_LITTLE );
			// Fewer than five fields means the text is not an event; a number that will not parse
			// falls to the catch and also gives null.
			if( data.length < 5 )	return null;
			
			long time = Long.parseLong( data[0] );
			int x = Integer.parseInt( data[1] );
			int y = Integer.parseInt( data[2] );
			int touchId = Integer.parseInt( data[3] );
			boolean touchState=false;
			// Any text other than "1" reads as released.
			if( data[4].equals("1") )	touchState = true;
			
			returnData = new RecordData( time, x, y, touchId, touchState );
			
		} catch( Exception e ) {
		}
		return returnData;
	}
	

	
}
