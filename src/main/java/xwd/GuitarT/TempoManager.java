/*
 * Plays a metronome click at a chosen tempo by streaming a WAV sample into an AudioTrack from a 20
 * ms timer. play computes the beat interval from TEMPO_LIST and starts TempoTimerTask, which calls
 * notificSound once each interval has passed. notificSound writes the clip after its header,
 * starts the track and sets a marker whose listener stops the track at the clip's end. stop and
 * notificSound are synchronized because the timer thread and the caller both touch the track and
 * tNowIndex.
 */
package xwd.GuitarT;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Handler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

//メトロノームクラス
public class TempoManager {
	//メトロノーム作成（context:アプリケーションコンテキスト）
	public TempoManager(Context context, int index) {
		m_context = context;
		// The tempo starts at index 0, which is 60 beats per minute, until setTempo changes it.
		m_index = 0;
		m_playing = false;
		try {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
			m_audioData = new byte[4][];
			
			//メトロノーム音（pp.wavは先頭44バイトがヘッダなので44以降の有効データを参照する）
			m_audioData[0] = audioLoad(R.raw.pp);
			m_audioData[1] = audioLoad(R.raw.pp);
			m_audioData[2] = audioLoad(R.raw.pp);
			m_audioData[3] = audioLoad(R.raw.pp);
			// Starts at Integer.MAX_VALUE so the loop below keeps the smallest sample length. That
			// value, in bytes, becomes the AudioTrack buffer size.
			m_audioLength = Integer.MAX_VALUE;
			
			//複数のメトロノーム波形を合わせるためにもっとも短い長さをひろう
			for(int i = 0; i < 4; i++)
				if(m_audioLength > m_audioData[i].length - 44)
					m_audioLength = m_audioData[i].length - 44; 

			// create an AudioTrack object
			m_track = new AudioTrack(
					AudioManager.STREAM_MUSIC,
					m_soundHz,
					m_soundCh,
					m_soundBit,
					m_audioLength,
					AudioTrack.MODE_STREAM);
			
			//マーカー位置に達したら再生を止める
			m_track.setPlaybackPositionUpdateListener(
				new AudioTrack.OnPlaybackPositionUpdateListener(){
					public void onPeriodicNotification(AudioTrack track) {
					}
					public void onMarkerReached(AudioTrack track) {
						// Stopping at the marker ends playback of the clip just written, so the
						// next notificSound calls play on a stopped track.
						if(track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
							track.stop();
					}
				}
			);
			tNowIndex = 0;
		} catch(Exception e) {
			// Any failure, including a null sample from audioLoad, is only reported as a
			// notification and may leave m_track null.
			SystemMessage.getInstance().showNotification(
					"tempo initialize error", "Error", "tempo sound failure");
		}
	}
	
	//resouceIdのリソースを読み込み
	private byte[] audioLoad(int resouceId)
	{
		byte buffer[] = null;
		try {
			Resources res = m_context.getResources();
			buffer = null;
			try {
				InputStream is = res.openRawResource(resouceId);
				buffer = new byte[is.available()];
				while (is.read(buffer) != -1);
				is.close();
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			// On an unexpected error this shows a dialog and returns null; the stream errors
			// caught above only print a trace.
			SystemMessage.getInstance().checkDialog("Error:audioLoad",
					"resouceId=" + resouceId + "\ne=" + e.toString());
			buffer = null;
		}
		
		return buffer;
	}
	
	//テンポをセット
	public void setTempo(int index) {
		// An out-of-range index is ignored and the current tempo is kept. getTempo returns this
		// index, not the beats per minute.
		if(index >= 0 && index < TEMPO_LIST.length)
			m_index = index;
	}
	
	//テンポを取得
	public int getTempo() {
		return m_index;
	}
	
	//再生中かどうか
	public boolean isPlaying() {
		return m_playing;
	}
	
	//テンポ数を取得
	public String getTempoInfo() {
		return TEMPO_LIST_STR[m_index];
	}

	private final Handler handler = new Handler();
	//再生開始
	public void play() {
		try {
			//いったんとめてから
			stop();
			//タイマーセット(20ms毎)
			m_oldTime = System.currentTimeMillis();
			// Milliseconds per beat: 60000 / 120 gives 500, and 60000 / 60 gives 1000.
			m_interval = 60000 / TEMPO_LIST[m_index]; 
			timer = new Timer();
			// The task runs every 20 ms starting now, but the first click still waits a full
			// interval because m_oldTime was just set.
			timer.scheduleAtFixedRate(new TempoTimerTask(), 0, 20L);
			m_playing = true;
		} catch(Exception e) {
			SystemMessage.getInstance().checkDialog("" + m_context.getText(R.string.error),
					"" + m_context.getText(R.string.tempoPlayFailure));
			m_playing = false;
		}
	}

	//再生終了
	public synchronized void stop() {
		try {
			if(timer != null) {
				timer.cancel();
				timer = null;
				m_playing = false;
				// Pausing, stopping and flushing drops any clip data still queued, and tNowIndex
				// returns to 0, so a restart begins with the first sample.
				if(m_track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					m_track.pause();
					m_track.stop();
				}
				m_track.flush();
				tNowIndex = 0;
			}
		} catch(Exception e) {
			SystemMessage.getInstance().checkDialog("" + m_context.getText(R.string.error),
					"" + m_context.getText(R.string.tempoStopFailure));
		}
	}
	
	//解放
	public void release() {
		m_track.release();
		m_track = null;
		
		toneGenerator.release();
		toneGenerator = null;
	}
	
	//音を鳴らす
	public synchronized void notificSound() {
		try {
			if(m_track != null) {
				
				int length = m_audioData[tNowIndex].length - 44;
				// The marker is counted in frames. 16-bit stereo uses 4 bytes per frame, so 8000
				// bytes of sample put the marker at 2000 frames, a quarter second at 8000 Hz.
				m_track.setNotificationMarkerPosition(length / 4);
				m_track.write(m_audioData[tNowIndex], 44, length);
				m_track.play();
				
				// Cycles through the four entries of m_audioData: 0, 1, 2, 3, then back to 0.
				tNowIndex = (tNowIndex + 1) % 4;
			}
		} catch(Exception e) {
			stop();
			SystemMessage.getInstance().showNotification(
					"tempo error", "Error", "tempo play failure");
		}
	}
	
	public void notificSound2() {
		try {
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
		} catch(Exception e) {
		}
	}
	
	//タイマーにより時間がきたらよぶ処理
	class TempoTimerTask extends TimerTask {
		public void run() {
			final long time = System.currentTimeMillis();
			final long deg = time - m_oldTime;
			// A beat fires once the elapsed time is at least the interval plus 10 ms. With 500 ms,
			// the tick near 500 (490 after the subtraction) is skipped and the tick near 520 (510)
			// plays.
			if(m_interval <= (deg - 10)) {
				notificSound();
				// The next beat is counted from this beat's due time, not from the late tick.
				m_oldTime += m_interval;
			}
		}
	};
	
	private Context m_context;
	AudioTrack m_track;
	private Timer timer;
	private int m_index;
	private boolean m_playing;
	private int m_soundHz = 8000;
	private int m_soundCh = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
	private int m_soundBit = AudioFormat.ENCODING_PCM_16BIT;
	long m_oldTime;
	long m_interval;
	byte[][] m_audioData;
	int m_audioLength;
	int tNowIndex;
	/**
	 * Beats per minute for each tempo index. TEMPO_LIST_STR holds the label at the same index, so
	 * both arrays must keep the same length.
	 */
	public static final int[] TEMPO_LIST = {
		60,
		70,
		80,
		90,
		100,
		110,
		120
	};

	public static final String[] TEMPO_LIST_STR = {
		"♪=60",
		"♪=70",
		"♪=80",
		"♪=90",
		"♪=100",
		"♪=110",
		"♪=120"
	};

	ToneGenerator toneGenerator;
	
	private int soundIds;
	private SoundPool soundPool;
	int theamIndex;
	
}
