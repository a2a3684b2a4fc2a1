/*
 * Runs the app's single activity. It shows a start screen, then a background thread waits for that
 * screen to draw and pauses before building the fretboard, metronome, training, scale and
 * recording views on the UI thread and stacking them over the main layout. Touches, hardware keys,
 * menu choices and accelerometer events are routed by two shared fields: m_nowLayoutIndex (which
 * screen is shown) and m_nowModeIndex (free play, training, scale or recording). They also use
 * touchFretIds, which remembers the fret each live or replayed finger holds. Settings move between
 * fields, the config screen and SharedPreferences through paired load and save methods, and
 * recordings are written to and read back from .gtrd files.
 */
package xwd.GuitarT;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/*
 * ギタートレーニングベース
 */
public class GuitarTrainingBase extends Activity implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener,RecordControl.OnRecordControlListener, SensorEventListener{
	
	/**
	 * Set in onCreate before anything else runs, so getInstance returns this activity to the
	 * helper views built during startup; it holds the most recently created instance.
	 */
	private static GuitarTrainingBase instance;
	public static GuitarTrainingBase getInstance(){ return instance; }
	
	/**
	 * SharedPreferences file name. The K_ keys below name the entries that loadPreferences and
	 * loadUsedSoundId read and savePreferences writes, each read and write using the same key and
	 * value type.
	 */
	private static final String K_APP = "GuitarTraining";
	private static final String K_VOLUME_USE = "volumeUse";
	private static final String K_TEMPO = "tempo";
	private static final String K_KEYBOARD = "keyboard";
	private static final String K_MUTE = "mute";
	private static final String K_VIB = "vib";
	private static final String K_CODE = "code";
	private static final String K_CODE_MARK = "cMark";
	private static final String K_X_LOCAT = "locatX";
	private static final String K_STRINGS = "stringNum";
	private static final String K_FRETS = "frets";
	private static final String K_STROKE_TIME = "strokeTime";
	private static final String K_T_PATTARN = "tPattarn";
	private static final String K_T_RANDOM = "tRandom";
	private static final String K_T_VEL = "tVel";
	private static final String K_T_PATTARN2 = "tPattarn2ID";
	private static final String K_T_NOTICE = "tNotice";
	private static final String K_T_LOOP = "tLoop";
	private static final String K_T_LOOP_MARIO = "tLoop2";
	private static final String K_S_TYPE = "sclType";
	private static final String K_S_PATTARN = "sclPattarn";
	private static final String K_S_LOOP = "sclLoop";
	private static final String K_S_GRAFIC = "sclGrafic";
	private static final String K_USE_SOUND_ID = "useSoundId";
	private static final String K_V_VIBRATO = "vibrato";
	
	/**
	 * Saved with the current version string on every save; versionCheck compares the stored value
	 * on load.
	 */
	private static final String K_VERSION = "version";
	
	
	/**
	 * Menu item ids added in onPrepareOptionsMenu and matched in onOptionsItemSelected.
	 */
	private static final int MENU_TRAINING_WAC = 101;
	private static final int MENU_TEMPO_CONF = 102;
	private static final int MENU_FRET_STRING = 103;
	private static final int MENU_SOUND_DRAW = 104;
	private static final int MENU_TRAINING_SCALE = 105;
	private static final int MENU_RECORD = 106;
	private static final int MENU_HELP = 9;
	private static final int MENU_HELP_2 = 9;
	
	/**
	 * Values for m_nowModeIndex. MODE_NONE holds until startup finishes and entryContentView sets
	 * MODE_FREE. The training and scale dialogs set MODE_TRAINING and MODE_SCALE, and the record
	 * dialogs set the two record modes; the finishing methods here put it back to MODE_FREE.
	 */
	private static final int MODE_NONE = -1;
	private static final int MODE_FREE = 0;
	private static final int MODE_TRAINING = 1;
	private static final int MODE_SCALE = 3;
	private static final int MODE_RECORD = 10;
	private static final int MODE_RECORD_CHECK = 11;
	
	/**
	 * Screen size read once in onCreate; passed to m_recLayout.drawRun when the recording or
	 * playback overlay is shown.
	 */
	private int m_height;
	private int m_width;
	
	//設定系
	private boolean m_volumeScroll;
	
	//トレーニング設定
	private String m_trnPattarn;
	/**
	 * Training settings mirrored by the config screen: configLoad pushes them into it, configSave
	 * pulls them back and savePreferences persists them. m_trnPattarn holds the packed digit
	 * string handled by thawPattarn and compPattarn.
	 */
	private boolean m_trnRandom;
	private boolean m_trnVel;
	private int m_trnNoticeMode;
	private int m_trnPattarn2;
	private int m_trnLoopKuppa;
	private int m_trnLoopMario;
	private int m_selectTrainingType;
	
	//スケールトレーニング設定
	private int m_scaleType;
	/**
	 * Scale settings. m_scaleType and m_scalePattarn also index TrainingData.SCALE_START_FRET in
	 * changeScaleString, and pattern 7 forces a single loop whenever a scale run starts.
	 */
	private int m_scalePattarn;
	private int m_scaleLoop;
	private boolean m_scaleGrafic;
	
	//バイブレート
	public boolean m_vibrato;
	
	//音声保存用
	public static final String SAVE_PATH = Environment
			.getExternalStorageDirectory() + "/GuitarTraining/";
	
	public static final String SAVE_FILE = "Extend.ini";
	public static final String SAVE_FILE2 = "Extend.txt";
	
	
	/**
	 * Created with the activity on the UI thread, so Runnables posted to it from startingThread,
	 * configScrollRun and the record callbacks run where views may be changed.
	 */
	private final Handler handler = new Handler();
	
	//カスタム音ファイルpath
	public static final String[] PSOUND_URI_LIST = {
		"file:///data/data/xwd.GuitarP00/files/",
		"file:///data/data/xwd.GuitarP01/files/",
		"file:///data/data/xwd.GuitarP02/files/",
		"file:///data/data/xwd.GuitarP03/files/",
		"file:///data/data/xwd.GuitarP04/files/",
		"file:///data/data/xwd.GuitarP05/files/",
		"file:///data/data/xwd.GuitarP06/files/",
		"file:///data/data/xwd.GuitarP07/files/",
		"file:///data/data/xwd.GuitarP08/files/",
		"file:///data/data/xwd.GuitarP09/files/",
		"file:///data/data/xwd.GuitarP10/files/",
		"file:///data/data/xwd.GuitarP11/files/",
		"file:///data/data/xwd.GuitarP12/files/",
		"file:///data/data/xwd.GuitarP13/files/",
		"file:///data/data/xwd.GuitarP14/files/",
		"file:///data/data/xwd.GuitarP15/files/",
		"file:///data/data/xwd.GuitarP16/files/",
		"file:///data/data/xwd.GuitarP17/files/",
		"file:///data/data/xwd.GuitarP18/files/",
		"file:///data/data/xwd.GuitarP19/files/",
	};
	//カスタム音id
	private ArrayList<Integer> m_isSoundIdList;
	//カスタム音名リスト
	private ArrayList<String> m_isSoundNameList;
	
	/*
	 * 開始ハンドラー
	 * スタート画面の描画を待ってから各クラスを生成
	 */
	private Runnable startingThread = new Runnable()
	{
		// Runs on its own thread started by onStart. It polls every 80 ms until the start screen
		// reports it has drawn, so setup is only queued after that screen is visible.
		public void run()
		{
			while(true){
				if(!m_startLayout.isDraw()){
					try{
						Thread.sleep(80);
					}catch(Exception e){
					}
				}else{
					break;
				}
			}
			// The start screen stays for STANDBY_TIME (4000 ms); this thread waits, not the UI thread.
			try{
				Thread.sleep(STANDBY_TIME);
			}catch(Exception e){}
			// All construction is posted back to the UI thread, where views must be created and
			// attached. Order matters: the sound list must exist before loadUsedSoundId maps the
			// stored id, tempoM and m_layout before loadPreferences calls their setters,
			// m_isSoundNameList before makeConfig, and every overlay view before entryContentView.
			handler.post( new Runnable()
			{
				public void run()
				{
					try{		
						// Start from the built-in sound; loadUsedSoundId may replace this with a
						// position in m_isSoundIdList.
						m_nowSoundId = -1;
						
						checkIsSounds();
						
						loadUsedSoundId();
						
						//メトロノーム
						tempoM = new TempoManager(getInstance(),R.raw.tan);
						//オーディオデータ
						m_layout = new MainLayout(getInstance());
						// -1 selects the built-in audio (null path). Otherwise the position is
						// turned back into a slot number and then into that slot's directory URI:
						// with m_isSoundIdList [3, 7] and m_nowSoundId 1, PSOUND_URI_LIST[7] is
						// loaded.
						if(m_nowSoundId == -1){
							m_layout.LoadAudioData(null);
						}else{
							m_layout.LoadAudioData(PSOUND_URI_LIST[m_isSoundIdList.get(m_nowSoundId)]);
						}
						//画像フレットレイアウト
						m_touchLayout = new ImageLayout[MAX_TOUCH * 2];
						//使用フレット保管用
						touchFretIds = new int[MAX_TOUCH * 2];
						// Twice MAX_TOUCH slots: 0 to 9 follow live pointers in onTouchEvent and
						// 10 to 19 follow replayed touches in onPlayTouch, so playback never
						// overwrites a live finger's fret. -1 marks a free slot.
						for(int i = 0 ; i < m_touchLayout.length ; i++){
							m_touchLayout[i] = new ImageLayout(getInstance());
							touchFretIds[i] = -1;
						}
						
						//トレーニングレイアウト
						m_trainingLayout = new TrainingLayoutFree(getInstance(),m_layout,tempoM);
						//スケールトレーニングレイアウト
						m_tScaleLayout = new TrainingLayoutScale(getInstance(),m_layout,tempoM);
						//指板落ち影
						m_stringsShadowView = new StringsShadowView(getInstance());
						//鍵盤落ち影
						m_pianoShadowView = new PianoShadowView(getInstance());
						//弦表示ビュー
						m_stringView = new StringView2(getInstance());
						//レコードレイアウト
						m_recLayout = new RecordStateLayout(getInstance());
						//レコード制御
						m_recordCtrl = new RecordControl(getInstance());
						
						//トレーニングタイプ選択
						m_selectTrainingType = 0;
						
						//スクロール状態保管
						scrollFlag = false;
						
						//ユーザプリファンレスの読み込み
						loadPreferences();
						//コンフィグ生成
						makeConfig();
						
						//ゲーム画面に移行
						entryContentView();
						
						// Sensor events start only after m_layout exists, since onSensorChanged
						// reads it; when no accelerometer was found the listener is never
						// registered.
						if(accelerometer != null){
							sensorManager.registerListener(getInstance(), 
									accelerometer, SensorManager.SENSOR_DELAY_UI);
						}
					}catch(Exception e){
					}
				}
			});
		}
	};
	
	//スタート表示時間
	private static final long STANDBY_TIME = 4000;
	
	//システム情報クラス
	private ImageLayout[] m_touchLayout;
	private RecordStateLayout m_recLayout;
	/**
	 * Live touch slots tracked; the touch arrays hold twice this many so replayed touches get
	 * their own slots.
	 */
	public static final int MAX_TOUCH = 10;
	private int[] touchFretIds;
	private MainLayout m_layout;
	private TrainingLayoutFree m_trainingLayout;
	private TrainingLayoutScale m_tScaleLayout;
	private TempoManager tempoM;
	private RecordControl m_recordCtrl;
	//表示系クラス
	private StartLayout m_startLayout;
	private LinearLayout m_configLayout;
	private ScrollView m_configScroll;
	private StringsShadowView m_stringsShadowView;
	private PianoShadowView m_pianoShadowView;
	private StringView2 m_stringView;
	private TrainingConfigLayout m_trainingConfig;
	private Training2ConfigLayout m_training2Config;
	private Training3ConfigLayout m_training3Config;
	private ScaleConfigLayout m_scaleConfig;
	private StringsConfigLayout m_stringsConfig;
	private OtherConfigLayout m_otherConfig;
	
	/**
	 * Which screen is shown, one of the L_ values; back-key handling and touch routing depend on
	 * it.
	 */
	private int m_nowLayoutIndex;
	private static final int L_MAIN = 0;
	private static final int L_START = 1;
	private static final int L_HELP = 2;
	private static final int L_CONFIG = 3;
	private static final int L_CONFIG_WAC = 4;
	private static final int L_CONFIG_SCALE = 5;
	
	private int m_nowModeIndex;
	/**
	 * Position in m_isSoundIdList of the selected custom sound, or -1 for the built-in one; it is
	 * converted to and from a slot number only when loading and saving preferences.
	 */
	private int m_nowSoundId;
	
	private GestureDetector gestureDetector;
	
	//センサ系
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor orientation;
	
	//スクロール状態
	private boolean scrollFlag;
	
	/*
	 * アクティビティ生成処理
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		// instance is set first so getInstance is valid for everything created later in this
		// activity.
		super.onCreate(savedInstanceState);
		instance = this;
		SystemMessage.getInstance().setContext(this);
		// The fullscreen flag and the no-title feature are applied before the first
		// setContentView, as Android requires for requestWindowFeature.
		try{
			//タイトルバー削除
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			//幅・高幅保存
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
	        Display display = wm.getDefaultDisplay();
	        m_width = display.getWidth();
	        m_height = display.getHeight();
			//ボリュームボタンで音量を調整する
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			//タッチイベント
			gestureDetector = new GestureDetector(this,this);
			
			//スタートイメージ
			m_startLayout = new StartLayout(this);
			// While startingThread waits, L_START and MODE_NONE keep the touch, key and menu
			// handlers away from views that do not exist yet: each of them checks for L_MAIN or
			// MODE_FREE before acting.
			setContentView(m_startLayout);
			m_nowLayoutIndex = L_START;
			m_nowModeIndex = MODE_NONE;
			//センサ呼び出し
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			//センサの検出
		    List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		    // The first accelerometer reported is used; with none, accelerometer stays null and
		    // motion never drives vibrato.
		    if (0 < list.size()) {
		        accelerometer = list.get(0);
		    }
		}catch(Exception e){
			// Any setup failure posts a notification and ends the activity.
			SystemMessage.getInstance().showNotification("starting error","Error","start failure"); 
			finish();
		}
	}
	/*
	 * onStart
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	public void onStart(){
		// Each onStart launches a new startingThread, which builds the main views once the start
		// screen has drawn.
		super.onStart();
		new Thread(startingThread).start();
	}
	/*
	 * 使用可能サウンドをチェック
	 * m_isSoundIdList/m_isSoundNameList
	 */
	private void checkIsSounds(){
		// Probes each of the twenty PSOUND_URI_LIST directories for a name.txt through the content
		// resolver. A slot whose file opens and reads to the end is recorded by its index. Its
		// text, read in chunks of up to 1024 bytes with each byte taken as one char, goes into the
		// name list. A slot whose file cannot be opened throws, is caught and skipped, so both
		// lists hold only slots found.
		m_isSoundIdList = new ArrayList<Integer>();
		m_isSoundIdList.clear();
		m_isSoundNameList = new ArrayList<String>();
		m_isSoundNameList.clear();
		InputStream in = null;
		byte[] buffer;
		int size;
		StringBuilder builder;
		for(int i = 0 ; i < PSOUND_URI_LIST.length ; i++){
			try{
				in = getContentResolver().openInputStream(Uri.parse(PSOUND_URI_LIST[i]+"name.txt"));
				while(true){
					buffer = new byte[1024];
					size = in.read(buffer);
					if(size <= 0){
						m_isSoundIdList.add(new Integer(i));
						break;
					}
					builder = new StringBuilder();
					for(int j = 0 ; j < size ; j++){
						builder.append((char)buffer[j]);
					}
					m_isSoundNameList.add(builder.toString());
				}
			}catch(Exception e){
			}finally{
				try{ in.close(); }catch(Exception e){}
			}
		}
	}
	/*
	 * コンフィグ生成
	 */
	private void makeConfig(){
		// Builds the settings screen once: the six section views stacked in one scroll view above
		// an OK and Cancel row. openConfig later scrolls to a section by its top offset, so the
		// addView order sets where each section sits.
		m_configScroll = new ScrollView(this);
		m_configScroll.setBackgroundColor(Color.GRAY);
		
		//トレーニングレイアウト
		m_trainingConfig = new TrainingConfigLayout(this);
		//トレーニング２レイアウト
		m_training2Config = new Training2ConfigLayout(this);
		//トレーニング３レイアウト
		m_training3Config = new Training3ConfigLayout(this);
		
		//スケールレイアウト
		m_scaleConfig = new ScaleConfigLayout(this);
		//弦・フレットレイアウト
		m_stringsConfig = new StringsConfigLayout(this);
		//その他設定レイアウト
		m_otherConfig = new OtherConfigLayout(this,m_isSoundNameList);
		
		LinearLayout tempLayout = new LinearLayout(this);
		tempLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Keeps the display awake while the settings screen is shown.
		tempLayout.setKeepScreenOn(true);
		tempLayout.addView(m_trainingConfig.getView());
		tempLayout.addView(m_training2Config.getView());
		tempLayout.addView(m_training3Config.getView());
		tempLayout.addView(m_scaleConfig.getView());
		tempLayout.addView(m_stringsConfig.getView());
		tempLayout.addView(m_otherConfig.getView());
		
		m_configScroll.addView(tempLayout);
		//okボタン
		Button okBtn = new Button(this);
		okBtn.setText("OK");
		okBtn.setLayoutParams(new LinearLayout.LayoutParams(200,LinearLayout.LayoutParams.WRAP_CONTENT));
		okBtn.setOnClickListener(new View.OnClickListener() 
		{				
			public void onClick(View v) 
			{	try{				
					// OK stores the edited values first. When the screen was opened from a
					// training or scale dialog (L_CONFIG_WAC or L_CONFIG_SCALE), that dialog is
					// shown again. entryContentView then rebuilds the main view with overlays
					// chosen for the current colour setting.
					configSave();
					switch(m_nowLayoutIndex){
					case L_CONFIG_WAC:
						trainingDialog();
						break;
					case L_CONFIG_SCALE:
						trainingScaleDialog();
						break;
					}
					entryContentView();
					m_layout.resetView();
				}catch(Exception e){}
			}
		});
		//キャンセルボタン
		Button cancelBtn = new Button(this);
		cancelBtn.setText(R.string.cancel);
		cancelBtn.setLayoutParams(new LinearLayout.LayoutParams(200,LinearLayout.LayoutParams.WRAP_CONTENT));
		cancelBtn.setOnClickListener(new View.OnClickListener() 
		{				
			public void onClick(View v) 
			{	try{				
					// Cancel takes the same return path as OK but skips configSave, so the fields
					// keep their earlier values; configLoad refills the widgets from them on the
					// next openConfig.
					switch(m_nowLayoutIndex){
					case L_CONFIG_WAC:
						trainingDialog();
						break;
					case L_CONFIG_SCALE:
						trainingScaleDialog();
						break;
					}
					entryContentView();
					m_layout.resetView();
				}catch(Exception e){}
			}
		});
		
		LinearLayout tempLayout1 = new LinearLayout(this);
		tempLayout1.setBackgroundColor(Color.GRAY);
		tempLayout1.setOrientation(LinearLayout.HORIZONTAL);
		
		tempLayout1.addView(okBtn);
		tempLayout1.addView(cancelBtn);
		tempLayout1.setGravity(Gravity.CENTER);
		
		m_configLayout = new LinearLayout(this);
		m_configLayout.setOrientation(LinearLayout.VERTICAL);
		
		m_configLayout.addView(m_configScroll,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,1));
		m_configLayout.addView(tempLayout1,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,5));
	}
	/*
	 * コンフィグロード
	 */
	private void configLoad(){
		//トレーニングレイアウト
		m_trainingConfig.setTempoId(tempoM.getTempo());
		// Copies the fields and live values (tempo from tempoM, strings and frets from m_layout,
		// display flags from Fret) into the config widgets; configSave is its mirror. The stored
		// training pattern is unpacked by thawPattarn, so a malformed string reaches the widget as
		// null.
		m_trainingConfig.setPattarn(thawPattarn(m_trnPattarn));
		m_trainingConfig.setRandom(m_trnRandom);
		m_trainingConfig.setVel(m_trnVel);
		m_trainingConfig.setNotice(m_trnNoticeMode);
		
		//トレーニング２レイアウト
		m_training2Config.setPattarn(m_trnPattarn2);
		m_training2Config.setLoopCount(m_trnLoopKuppa);
		
		//トレーニング３レイアウト
		m_training3Config.setLoopCount(m_trnLoopMario);
		
		//スケールレイアウト
		m_scaleConfig.setLoopCount(m_scaleLoop);
		m_scaleConfig.setGraficSave(m_scaleGrafic);
		
		//弦・フレットレイアウト
		m_stringsConfig.setStrings(m_layout.getStringsNum());
		m_stringsConfig.setFret(m_layout.getFretNum());
		m_stringsConfig.setStrokeTime(m_layout.getStrokeTime());
		m_stringsConfig.setVolumeUseType(m_volumeScroll);
		
		//その他設定レイアウト
		m_otherConfig.setMute(m_layout.getMute());
		m_otherConfig.setVib(m_layout.getVib());
		m_otherConfig.setVibrato(m_vibrato);
		m_otherConfig.setCodeView(Fret.getCodeConf());
		m_otherConfig.setCodeMark(Fret.getMarkConf());
		m_otherConfig.setCodeColor(Fret.getColorConf());
		m_otherConfig.setSoundId(m_nowSoundId);
	}
	/*
	 * コンフィグセーブ
	 */
	private void configSave(){
		//トレーニングレイアウト
		tempoM.setTempo(m_trainingConfig.getTempoId());
		// Reverse of configLoad: widget values flow back into the fields, m_layout, Fret and
		// tempoM, and the pattern is packed by compPattarn, which gives null for a null list.
		// String and fret changes reach the shadows and string view only when entryContentView
		// runs next.
		m_trnPattarn = compPattarn(m_trainingConfig.getPattarn());
		m_trnRandom = m_trainingConfig.getRandom();
		m_trnVel = m_trainingConfig.getVel();
		m_trnNoticeMode = m_trainingConfig.getNotice();
		
		//トレーニング２レイアウト
		m_trnPattarn2 = m_training2Config.getPattarn();
		m_trnLoopKuppa = m_training2Config.getLoopCount();
		
		//トレーニング３レイアウト
		m_trnLoopMario = m_training3Config.getLoopCount();
		
		//スケールレイアウト
		m_scaleLoop = m_scaleConfig.getLoopCount();
		m_scaleGrafic = m_scaleConfig.getGraficSave();
		
		//弦・フレットレイアウト
		m_layout.changeStrings(m_stringsConfig.getStrings());
		m_layout.changeFrets(m_stringsConfig.getFret());
		m_layout.setStrokeTime(m_stringsConfig.getStrokeTime());
		m_volumeScroll = m_stringsConfig.getVolumeUseType();
		
		//その他設定レイアウト
		m_layout.setMute(m_otherConfig.getMute());
		m_layout.setVib(m_otherConfig.getVib());
		m_vibrato = m_otherConfig.getVibrato();
		Fret.setCodeConf(m_otherConfig.getCodeView());
		Fret.setMarkConf(m_otherConfig.getCodeMark());
		Fret.setColor(m_otherConfig.getCodeColor());
		// The widget was filled with m_nowSoundId by configLoad, so it returns the same kind of
		// value: a position in m_isSoundIdList or -1.
		m_nowSoundId = m_otherConfig.getSoundId();
	}
	/*
	 * ゲーム画面の表示
	 */
	private void entryContentView(){
		// setContentView drops every view attached before, so the overlays are added again each
		// time in stacking order. Fret's colour setting picks the piano shadow, or the strings
		// shadow with the string view above it. Then come the twenty touch image layouts, the
		// training layout, the scale layout and the record layout on top. Any other colour value
		// adds no shadow.
		try{
			//メインビューの呼び出し
			setContentView(m_layout);
			
			switch(Fret.getColorConf()){
			case Fret.COLOR_WHITE:
			case Fret.COLOR_BLACK:
			case Fret.COLOR_KEYBOARD:
				addContentView(m_pianoShadowView,new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
				m_pianoShadowView.changeInfo(
						m_layout.getStringsNum(),m_layout.getFretNum(),Fret.getScapeXMin());
				break;
			case Fret.COLOR_GUITAR:
			case Fret.COLOR_GUITAR_PIANO:
				addContentView(m_stringsShadowView,new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
				m_stringsShadowView.changeInfo(
						m_layout.getStringsNum(),m_layout.getFretNum(),Fret.getScapeXMin());
				
				addContentView(m_stringView,new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
				
				m_stringView.changeInfo(m_layout.getStringsNum(),m_layout.getFretNum());
				
				// Clears every string view cell, 7 columns by 6 rows, so no string stays drawn as
				// held from earlier touches.
				for(int i = 0 ; i < 6 ; i++){
					for(int j = 0 ; j < 7 ; j++){
						m_stringView.changeState(j, i, false);
					}
				}
				
				break;
			default:break;
			}
			
			//タッチ画像レイアウトの表示
			for (int i=0; i < m_touchLayout.length; i++) {
				addContentView(m_touchLayout[i],new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			}
			
			addContentView(m_trainingLayout,new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			
			addContentView(m_tScaleLayout,new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			
			addContentView(m_recLayout,new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			
			// Showing the main screen always resets the mode to free play, so a caller that starts
			// training must set its mode after this call.
			m_nowLayoutIndex = L_MAIN;
			m_nowModeIndex = MODE_FREE;
		}catch(Exception e){}
	}
	
	/**
	 * Tears down and finishes the activity when it stops. Preferences are saved only when m_layout
	 * exists, that is when startup got that far; each release step is null-checked for the same
	 * reason.
	 */
	public void onStop(){ 
		super.onStop(); 
		try{
			//スクロール停止
			Fret.flingStop();
			//センサの終了
			if(sensorManager != null){
				sensorManager.unregisterListener(this);
			}
			//オーディオデータリリース
			if(m_layout != null){
				m_layout.releaseSound();
				//ユーザプリファレンス保存
				savePreferences();
			}
			//メトロノーム停止
			if(tempoM != null){
				tempoM.stop();
				tempoM.release();
			}
			//トレーニング中の場合
			if(m_trainingLayout != null){ m_trainingLayout.forceFinish(true); }
			//スケールトレーニング中の場合
			if(m_tScaleLayout != null){ m_tScaleLayout.forceFinish(true); }
			
			//縦画面固定
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			//アクティビティ終了
			finish();
		}catch(Exception e){ 
			SystemMessage.getInstance().showNotification("Finsh Error","Error","onStop:"+e.toString()); 
		}
	}
	
	/*
	 * ユーザー使用済み音声を読み込み
	 */
	public void loadUsedSoundId(){
		// Maps the stored slot number back to a position in m_isSoundIdList, whose positions shift
		// when the set of sound directories found changes. With list [3, 7], stored 7 gives 1.
		// Stored 5 gives -1, which falls back to the built-in sound with a toast posted to the UI
		// thread. A stored -1 stays -1. The int is boxed, so indexOf compares Integer values.
		try{
			//プリファンレスデータを取得
			SharedPreferences pref =
				getSharedPreferences(K_APP, Activity.MODE_PRIVATE);
			int tid = pref.getInt(K_USE_SOUND_ID, -1);
			if(tid != -1){
				m_nowSoundId = m_isSoundIdList.indexOf(tid);
				if(m_nowSoundId == -1){
					handler.post(
							new Runnable() {
								public void run() {
									SystemMessage.getInstance().putToast("Change setting default sound");
								}
							});
				}
			}else{
				m_nowSoundId = tid;
			}
		}catch(Exception e){
			SystemMessage.getInstance().showNotification("load error","Error","Reading failure of sound id"); 
		}
	}
	/*
	 * ユーザプリファンレスの読み込み
	 */
	public void loadPreferences(){
		// Runs during startup after tempoM and m_layout exist. Missing keys fall back to the
		// defaults shown: tempo index 2, 6 strings, 4 frets, stroke time 5 and pattern "11", which
		// thawPattarn unpacks to one entry. An exception stops the remaining reads, leaves later
		// fields at their Java defaults and shows a notification.
		try{
			//プリファンレスデータを取得
			SharedPreferences pref =
				getSharedPreferences(K_APP, Activity.MODE_PRIVATE);
			//テンポ
			tempoM.setTempo(pref.getInt(K_TEMPO, 2));
			//鍵盤・弦
			Fret.setColor(pref.getInt(K_KEYBOARD, Fret.COLOR_KEYBOARD));
			//ミュート
			m_layout.setMute(pref.getBoolean(K_MUTE, false));
			//振動
			m_layout.setVib(pref.getBoolean(K_VIB, true));
			//音名
			Fret.setCodeConf(pref.getBoolean(K_CODE, true));
			Fret.setMarkConf(pref.getBoolean(K_CODE_MARK, true));
			//Ｘ座標位置
			Fret.setLocatX(pref.getInt(K_X_LOCAT, 0));
			//弦・フレット数
			m_layout.changeStrings(pref.getInt(K_STRINGS, 6));
			// Four frets is also the count trainingDialog requires, so with default settings
			// training starts without the switch prompt.
			m_layout.changeFrets(pref.getInt(K_FRETS, 4));
			m_layout.setStrokeTime(pref.getInt(K_STROKE_TIME, 5));
			//音量スクロール使用
			m_volumeScroll = pref.getBoolean(K_VOLUME_USE, false);
			//トレーニングパターン
			m_trnPattarn= pref.getString(K_T_PATTARN, "11");
			m_trnRandom = pref.getBoolean(K_T_RANDOM, false);
			m_trnVel = pref.getBoolean(K_T_VEL, false);
			m_trnNoticeMode = pref.getInt(K_T_NOTICE, 0);
			m_trnPattarn2 = pref.getInt(K_T_PATTARN2, 0);
			m_trnLoopKuppa = pref.getInt(K_T_LOOP, 1);
			m_trnLoopMario = pref.getInt(K_T_LOOP_MARIO, 1);
			//スケールトレーニング
			m_scaleType = pref.getInt(K_S_TYPE, 0);
			m_scalePattarn = pref.getInt(K_S_PATTARN, 0);
			m_scaleLoop = pref.getInt(K_S_LOOP, 1);
			m_scaleGrafic = pref.getBoolean(K_S_GRAFIC, false);
			//バイブレート
			m_vibrato = pref.getBoolean(K_V_VIBRATO, true);
			
			// The default is the current version string, so versionCheck sees another value only
			// when an older one was saved.
			versionCheck(pref.getString(K_VERSION, getString(R.string.version)));
		}catch(Exception e){
			SystemMessage.getInstance().showNotification("load error","Error","Reading failure of user setting"); 
		}
	}
	/*
	 * ユーザプリファレンスの保存
	 */
	public void savePreferences(){
		// Writes every setting back under the keys loadPreferences reads, plus the current version
		// string. The sound is stored as its slot number, not its list position, reversing
		// loadUsedSoundId: position 1 in [3, 7] is saved as 7. commit writes synchronously.
		try{
			//プリファンレスデータを取得
			SharedPreferences pref =
				getSharedPreferences(K_APP, Activity.MODE_PRIVATE);
			//データの保存
			SharedPreferences.Editor prefEditor = pref.edit();
	        
			//テンポ
			prefEditor.putInt(K_TEMPO, tempoM.getTempo());
			//鍵盤・弦
			prefEditor.putInt(K_KEYBOARD, Fret.getColorConf());
			//ミュート
			prefEditor.putBoolean(K_MUTE, m_layout.getMute());
			//振動
			prefEditor.putBoolean(K_VIB, m_layout.getVib());
			//音名
			prefEditor.putBoolean(K_CODE, Fret.getCodeConf());
			prefEditor.putBoolean(K_CODE_MARK, Fret.getMarkConf());
			//Ｘ座標位置
			prefEditor.putInt(K_X_LOCAT, Fret.getLocatX());
			//弦・フレット数
			prefEditor.putInt(K_STRINGS, m_layout.getStringsNum());
			prefEditor.putInt(K_FRETS, m_layout.getFretNum());
			prefEditor.putInt(K_STROKE_TIME,m_layout.getStrokeTime());
			
			//音量スクロール使用
			prefEditor.putBoolean(K_VOLUME_USE, m_volumeScroll);
			
			//トレーニングパターン
			prefEditor.putString(K_T_PATTARN, m_trnPattarn);
			prefEditor.putBoolean(K_T_RANDOM, m_trnRandom);
			prefEditor.putBoolean(K_T_VEL, m_trnVel);
			prefEditor.putInt(K_T_NOTICE, m_trnNoticeMode);
			prefEditor.putInt(K_T_PATTARN2, m_trnPattarn2);
			prefEditor.putInt(K_T_LOOP, m_trnLoopKuppa);
			prefEditor.putInt(K_T_LOOP_MARIO, m_trnLoopMario);
			
			//スケールトレーニング
			prefEditor.putInt(K_S_TYPE, m_scaleType);
			prefEditor.putInt(K_S_PATTARN, m_scalePattarn);
			prefEditor.putInt(K_S_LOOP, m_scaleLoop);
			prefEditor.putBoolean(K_S_GRAFIC, m_scaleGrafic);
			//バイブレート
			prefEditor.putBoolean(K_V_VIBRATO, m_vibrato);
			
			//バージョン情報
			prefEditor.putString(K_VERSION, getString(R.string.version));
			//使用済み音ファイル
			if(m_nowSoundId != -1){
				prefEditor.putInt(K_USE_SOUND_ID, m_isSoundIdList.get(m_nowSoundId));
			}else{
				prefEditor.putInt(K_USE_SOUND_ID, m_nowSoundId);
			}
	        prefEditor.commit();
		}catch(Exception e){
			SystemMessage.getInstance().showNotification("save error","Error","preservation  failure of user setting"); 
		}
	}
	/*
	 * バージョンチェック
	 */
	public void versionCheck(String v){
		// Only a settings file last saved as version 0.95 has its notice mode forced to 1. This
		// runs after m_trnNoticeMode is read, so it overrides the stored value; any other version
		// leaves it alone.
		if(v.equals("0.95")){
			m_trnNoticeMode = 1;
		}
	}
	/*
	 * 振動
	 */
	public void Vibration(long time)
	{
	 // Vibrates for time milliseconds only while m_layout's vibration setting is on;
	 // onTouchTrainingEvent calls it with 50 on a training hit.
	 try{
	  if(m_layout.getVib())
	   { 
	    Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
	    vib.vibrate(time);
	   } 
	 }catch(Exception e){
	  SystemMessage.getInstance().showNotification("system error","Error","vibration failure");
	 }
	}
	
	/**
	 * Volume keys are consumed only when volumeScroll handles them; otherwise they change the
	 * music volume as usual. On the main screen, back, focus and menu first stop an active fret
	 * scroll, then end training or recording. Back on a settings screen returns to the main view.
	 * Camera key down is swallowed; its stroke fires in onKeyUp.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent e)
	{	
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if(volumeScroll(false)){
				return true;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if(volumeScroll(true)){
				return true;
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			switch(m_nowLayoutIndex){
			case L_MAIN:
				//スクロール時
				if(scrollFlag){
					scrollStop();
					return true;
				}
				switch(m_nowModeIndex){
				case MODE_TRAINING:
					// forceFinish(false) stops the run before finishTraining returns to free mode
					// and clears the scale marks unless m_scaleGrafic keeps them.
					m_trainingLayout.forceFinish(false);
					finishTraining();
					return true;
				case MODE_SCALE:
					m_tScaleLayout.forceFinish(false);
					finishTraining();
					return true;
				case MODE_RECORD:
					recordFinish(false);
					return true;
				case MODE_RECORD_CHECK:
					recordPlayFinish(false);
					return true;
				default:break;
				}
				break;
			case L_HELP:
			case L_CONFIG:
			case L_CONFIG_WAC:
			case L_CONFIG_SCALE:
				// From a settings screen opened by a training or scale dialog, that dialog reopens
				// before the main view is rebuilt; if the rebuild throws, the key falls through to
				// the default back action.
				switch(m_nowLayoutIndex){
				case L_CONFIG_WAC:
					trainingDialog();
					break;
				case L_CONFIG_SCALE:
					trainingScaleDialog();
					break;
				}
				try{
					entryContentView();
					m_layout.resetView();
					return true;
				}catch(Exception ex){}
				break;
			default:break;
			}
			break;
		// On the main screen, focus arms a stroke in free play, and onKeyUp on focus or camera
		// then plays it; during training and scale runs the key is consumed and ignored.
		case KeyEvent.KEYCODE_FOCUS:
			//フォーカス
			if(m_nowLayoutIndex == L_MAIN){
				if(scrollFlag){
					scrollStop();
					return true;
				}
				switch(m_nowModeIndex){
				case MODE_FREE:
					m_layout.strokeReady();
					return true;
				case MODE_TRAINING:
					return true;
				case MODE_SCALE:
					return true;
				case MODE_RECORD:
					recordFinish(false);
					return true;
				case MODE_RECORD_CHECK:
					recordPlayFinish(false);
					return true;
				default:break;
				}
			}
			break;
		// Menu stops a scroll and still lets the system open the menu. Leaving training returns to
		// free mode and opens it too, while leaving a recording consumes the key.
		case KeyEvent.KEYCODE_MENU:
			if(scrollFlag){
				scrollStop();
				break;
			}
			if(m_nowLayoutIndex == L_MAIN){
				switch(m_nowModeIndex){
				case MODE_TRAINING:
					m_trainingLayout.forceFinish(false);
					finishTraining();
					break;
				case MODE_SCALE:
					m_tScaleLayout.forceFinish(false);
					finishTraining();
					break;
				case MODE_RECORD:
					recordFinish(false);
					return true;
				case MODE_RECORD_CHECK:
					recordPlayFinish(false);
					return true;
				default:break;
				}
			}
			break;
		case KeyEvent.KEYCODE_CAMERA:
			return true;
		}
		return super.onKeyDown(keyCode, e);
	}
	
	/**
	 * Only in free play does releasing camera or focus strum. Camera passes 1 and focus 0 as the
	 * first argument, together with the highest held fret per string from
	 * checkStringsDownHighState.
	 */
	public boolean onKeyUp(int keyCode,KeyEvent e)
	{	
		switch(m_nowModeIndex){
		case MODE_FREE:
			switch(keyCode)
			{
			case KeyEvent.KEYCODE_CAMERA:
				m_layout.strokeStart(1,checkStringsDownHighState());
				return super.onKeyUp(keyCode, e);
			case KeyEvent.KEYCODE_FOCUS:
				m_layout.strokeStart(0,checkStringsDownHighState());
				return super.onKeyUp(keyCode, e);
			}
			break;
		}
		return super.onKeyUp(keyCode, e);
	}
	/*
	 * 音量チェンジスクロール
	 */
	private boolean volumeScroll(boolean type){
		// Volume keys shift the fret window only when the volume-scroll setting is on and the
		// board is in free play; returning false lets onKeyDown hand the key to the system.
		// loadRecordDataProc restores a saved start by passing getScapeXMin()+1; relative to that,
		// volume up passes one less and volume down one more.
		if(!m_volumeScroll){ return false; }
		if(m_nowModeIndex != MODE_FREE){ return false; }
		
		if(type){
			m_layout.scaleFretChange(Fret.getScapeXMin());
		}else{
			m_layout.scaleFretChange(Fret.getScapeXMin()+2);
		}
		return true;
	}
	/*
	 * スクロール停止
	 */
	private void scrollStop(){
		// Ends scroll mode in both the activity and m_layout, then refreshes both shadows with the
		// window position the scroll left.
		scrollFlag = false;
		m_layout.setScroll(false);
		
		//影の改変
		m_pianoShadowView.changeInfo(
				m_layout.getStringsNum(),m_layout.getFretNum(),Fret.getScapeXMin());
		
		m_stringsShadowView.changeInfo(
				m_layout.getStringsNum(),m_layout.getFretNum(),Fret.getScapeXMin());
	}
	/*
	 * 現在の各弦のタッチ位置を取得
	 */
	private int[] checkStringsDownHighState(){
		// For each of Fret.FRET_Y rows, finds the largest fret id held by a live finger; untouched
		// rows stay -1. An id belongs to row id / FRET_X, so holding r*FRET_X and r*FRET_X+2
		// leaves the latter for row r. Only the first MAX_TOUCH slots are read, so replayed
		// touches are ignored, and ids outside 0 to FRET_MAX-1 are skipped.
		int[] state = new int[Fret.FRET_Y];
		
		for(int i = 0 ; i < state.length ; i++){
			state[i] = -1;
		}
		
		for(int i = 0 ; i < MAX_TOUCH ; i++){
			if(touchFretIds[i] >= 0 && touchFretIds[i] < Fret.FRET_MAX){
				if(state[touchFretIds[i]/Fret.FRET_X] < touchFretIds[i]){
					state[touchFretIds[i]/Fret.FRET_X] = touchFretIds[i];
				}
			}
		}
		return state;
	}
	
	/**
	 * Same scan as checkStringsDownHighState but keeps the smallest id per row; 1000 marks an
	 * untouched row, so it must stay above any valid fret id.
	 */
	private int[] checkStringsDownLowState(){
		int[] state = new int[Fret.FRET_Y];
		
		for(int i = 0 ; i < state.length ; i++){
			state[i] = 1000;
		}
		
		for(int i = 0 ; i < MAX_TOUCH ; i++){
			if(touchFretIds[i] >= 0 && touchFretIds[i] < Fret.FRET_MAX){
				if(state[touchFretIds[i]/Fret.FRET_X] > touchFretIds[i]){
					state[touchFretIds[i]/Fret.FRET_X] = touchFretIds[i];
				}
			}
		}
		return state;
	}
	/*
	 * 影の更新
	 */
	private void shadowUpdate(){
		// Feeds the shadow that matches the colour setting, after telling it the current window
		// start. The piano shadow takes the whole touchFretIds array, replay slots included. The
		// strings shadow takes per-row low and high ids from live fingers only.
		switch(Fret.getColorConf()){
		case Fret.COLOR_WHITE:
		case Fret.COLOR_BLACK:
		case Fret.COLOR_KEYBOARD:
			m_pianoShadowView.changeMinFret(Fret.getScapeXMin());
			m_pianoShadowView.changeState(touchFretIds);
			break;
		case Fret.COLOR_GUITAR:
		case Fret.COLOR_GUITAR_PIANO:
			m_stringsShadowView.changeMinFret(Fret.getScapeXMin());
			m_stringsShadowView.changeState(
					checkStringsDownLowState(),checkStringsDownHighState());
			break;
		}
	}
	//状態変化
	public void changeStringState(int touchFretId,boolean state){
		// Marks a string cell held or released, for the guitar colour settings only. The id splits
		// into column id % FRET_X minus the window start and row id / FRET_X: id 2*FRET_X+5 with
		// window start 3 sets column 2 on row 2. -1 and ids from FRET_MAX up are ignored.
		switch(Fret.getColorConf()){
		case Fret.COLOR_GUITAR:
		case Fret.COLOR_GUITAR_PIANO:
			if(touchFretId >= 0 && touchFretId < Fret.FRET_MAX){
				int x = touchFretId%Fret.FRET_X-Fret.getScapeXMin();
				int y = touchFretId/Fret.FRET_X;
				m_stringView.changeState(x,y,state);
			}
			break;
		}
	}
	
	/**
	 * Only the main screen handles touches here. Training and scale modes go to
	 * onTouchTrainingEvent. In scroll mode, a running fling is halted and the event drives the
	 * gesture detector. Otherwise each pointer plays the fret under it and an up frees its slot to
	 * -1. Pointer ids of MAX_TOUCH or more are not tracked. Outside scroll mode the event reaches
	 * super afterwards.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		try{
			boolean flag;
			//現在のfretID
			int fretId = 0;
			
			if(m_nowLayoutIndex != L_MAIN){ return super.onTouchEvent(event); }
			
			//更新フラグ
			flag = false;
			switch(m_nowModeIndex){
			case MODE_TRAINING:
				onTouchTrainingEvent(event);
				break;
			case MODE_SCALE:
				onTouchTrainingEvent(event);
				break;
			default:
				//スクロール時
				if(scrollFlag){
					Fret.flingStop();
					gestureDetector.onTouchEvent(event);
					return true;
				}else{
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_POINTER_DOWN:
						// Down, move and pointer-down all rescan every pointer, so a finger
						// sliding onto another fret is handled like a new press; in record mode
						// each tracked pointer's position is stacked on every such event.
						int pointNum = event.getPointerCount();
						for (int i = 0; i < pointNum; i++) {
							int id = event.getPointerId(i);
							//タッチ座標からfretIDを割り出し
							fretId = m_layout.getFretIndex((int)event.getX(i),(int)event.getY(i));
							if(id < MAX_TOUCH){
								//タッチ位置に画像を設定
								m_touchLayout[id].drawRun(event.getX(i),	event.getY(i));
								flag = true;
								//レコード処理
								if(m_nowModeIndex == MODE_RECORD && m_recordCtrl != null){
									m_recordCtrl.recordDataStack((int)event.getX(i),(int)event.getY(i),
											id,true);
								}
							}else{ continue; }
							
							// Only a change of fret does work: the old fret is released with flag
							// true (a lifted finger releases with false), then the new fret is
							// pressed and its string marked.
							if(touchFretIds[id] != fretId){
								if (touchFretIds[id] != -1) {
									m_layout.touchOutProc(touchFretIds[id], true);
									//弦状態更新
									changeStringState(touchFretIds[id], false);
								}
								//タッチされているフレットを更新
								m_layout.touchProc(fretId);
								touchFretIds[id] = fretId;
								//弦状態更新
								changeStringState(fretId, true);
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						// ACTION_UP comes when the last pointer leaves, so its index is 0; its
						// slot, image and string mark are cleared and its note stopped.
						int id = event.getPointerId(0);
						if(id < MAX_TOUCH){
							//タッチ位置から画像を削除
							m_touchLayout[id].drawStop();
							flag = true;
							//前回までのフレット
							fretId = touchFretIds[id];
							touchFretIds[id] = -1;
							
							if(m_nowModeIndex == MODE_RECORD && m_recordCtrl != null){
								m_recordCtrl.recordDataStack(0, 0 ,id,false);
							}
							changeStringState(fretId,false);
						}
						
						//音声停止
						m_layout.touchOutProc(fretId,false);
						break;
					case MotionEvent.ACTION_POINTER_UP:
						// The lifting pointer's index is packed into the action bits; masking and
						// shifting recovers it, and its id picks the slot to clear.
						int pindex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 
							MotionEvent.ACTION_POINTER_INDEX_SHIFT;
						
						id = event.getPointerId(pindex);
						if(id < MAX_TOUCH){
							//タッチ位置から画像を削除
							m_touchLayout[id].drawStop();
							flag = true;
							//前回までのフレット
							fretId = touchFretIds[id];
							touchFretIds[id] = -1;
							if(m_nowModeIndex == MODE_RECORD && m_recordCtrl != null){
								m_recordCtrl.recordDataStack(0, 0, id ,false);
							}
							changeStringState(fretId,false);
						}
						//音声停止
						m_layout.touchOutProc(fretId,false);
						break;
					default:
						break;
					}
				}
				
				//影の変更
				if(flag){
					// Shadows are refreshed only when a tracked pointer changed, and drawProc is
					// called once per event on slot 0 rather than once per slot.
					shadowUpdate();
					
					//画像処理手段
					m_touchLayout[0].drawProc();
				}
			}
		}catch(Exception e)
		{
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Touch handling during a training or scale run. Each press is offered to the active run's
	 * touchProc, and a true result is followed by a 50 ms vibration. No note is played, but
	 * touchFretIds is still updated so shadows and the string view show pressed frets. Moves are
	 * not handled, so a sliding finger keeps its first fret.
	 */
	public void onTouchTrainingEvent(MotionEvent event){
		try{
			boolean flag = false;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				int pointNum = event.getPointerCount();
				for (int i = 0; i < pointNum; i++) {
					int id = event.getPointerId(i);
					
					switch(m_nowModeIndex){
					case MODE_TRAINING:
						if(m_trainingLayout.touchProc((int)event.getX(i),	(int)event.getY(i))){
							Vibration(50);
						}
						break;
					case MODE_SCALE:
						if(m_tScaleLayout.touchProc((int)event.getX(i),	(int)event.getY(i))){
							Vibration(50);
						}
						break;
					}
					
					if(id < MAX_TOUCH){
						//タッチ位置に画像を設定
						m_touchLayout[id].drawRun(event.getX(i),	event.getY(i));
						flag = true;
						
						//タッチ座標からfretIDを割り出し
						int fretId = m_layout.getFretIndex((int)event.getX(i),(int)event.getY(i));
						
						if(touchFretIds[id] != fretId){
							touchFretIds[id] = fretId;
							shadowUpdate();
							changeStringState(fretId,true);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				int id = event.getPointerId(0);
				if(id < MAX_TOUCH){
					//タッチ位置から画像を削除
					m_touchLayout[id].drawStop();
					flag = true;
					//前回までのフレット
					int fretId = touchFretIds[id];
					touchFretIds[id] = -1;
					shadowUpdate();
					changeStringState(fretId,false);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				int pindex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 
					MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				
				id = event.getPointerId(pindex);
				if(id < MAX_TOUCH){
					//タッチ位置から画像を削除
					m_touchLayout[id].drawStop();
					flag = true;
					//前回までのフレット
					int fretId = touchFretIds[id];
					touchFretIds[id] = -1;
					shadowUpdate();
					changeStringState(fretId,false);
				}
				break;
			default:
				break;
			}
			//画像処理手段
			if(flag){ m_touchLayout[0].drawProc(); }
		}catch(Exception e){}
	}
	
	/*
	 * メニュー生成
	 * (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt each time it opens, so the tempo item's label follows
		// whether the metronome is playing; off the main screen it stays empty.
		menu.clear();
		super.onCreateOptionsMenu(menu);
		
		if(m_nowLayoutIndex == L_MAIN){
			//ボタンの生成
			MenuItem item = menu.add(Menu.NONE, MENU_TRAINING_WAC, 0, R.string.training);
			item.setIcon(R.drawable.menu_icon_0);
			//ボタンの生成
			item = menu.add(Menu.NONE, MENU_TRAINING_SCALE, 0, R.string.trainingScale);
			item.setIcon(R.drawable.menu_icon_0);
			//テンポボタンの生成
			if(!tempoM.isPlaying()){
				item = menu.add(Menu.NONE, MENU_TEMPO_CONF, 0, R.string.tempoPlay);
			}else{
				item = menu.add(Menu.NONE, MENU_TEMPO_CONF, 0, R.string.tempoStop);
			}
			item.setIcon(R.drawable.menu_icon_1);
			//コンフィグボタンの生成
			item = menu.add(Menu.NONE, MENU_FRET_STRING, 0, R.string.config);
			item.setIcon(R.drawable.menu_icon_2);
			
			//ボタンの生成
			item = menu.add(Menu.NONE, MENU_RECORD, 0, R.string.recordPlay);
			item.setIcon(R.drawable.menu_rec);
			
			//HELP
			item = menu.add(Menu.NONE, MENU_HELP, 1, R.string.help);
			item.setIcon(android.R.drawable.ic_menu_help);
		}
		
		return true;
	}
	/*
	 * メニュー選択時のイベントを処理
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// The tempo item either opens the tempo dialog or stops a running metronome; the settings
		// item opens the config screen at the strings section.
		switch (item.getItemId()) {
		case MENU_TRAINING_WAC:
			trainingDialog();
			break;
		case MENU_TEMPO_CONF:
			if(!tempoM.isPlaying()){
				preTempo();
				break;
			}
			tempoM.stop();
			break;
		case MENU_HELP:
			try{ helpDialog(); }catch(Exception e){}
			break;
		case MENU_FRET_STRING:
			openConfig(1);
			break;
		case MENU_SOUND_DRAW:
			openConfig(2);
			break;
		case MENU_TRAINING_SCALE:
			trainingScaleDialog();
			break;
		case MENU_RECORD:
			RecordOrPlayDialog();
			break;
		}

		return true;
	}
	
	/**
	 * Help dialog with a two-part custom title and HelpLayout's view as its content.
	 */
	private void helpDialog(){
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		
		HelpLayout hl = new HelpLayout(this);
		
		LinearLayout titleLayout = new LinearLayout(this);
		
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		titleLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		titleLayout.addView(makeText(getString(R.string.help),
				32));
		titleLayout.addView(makeText("　　"+getString(R.string.helpDialog),
				10,Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		
		ad.setCustomTitle(titleLayout);
		
		ad.setView(hl.getView());
		
		ad.create();
		ad.show();
	}
	/*
	 * コンフィグスクロール処理
	 */
	private void openConfig(int mode) {
		// Refreshes the widgets from the current fields before showing them, then scrolls from
		// another thread so section offsets exist once layout has run.
		try{
			configLoad();
			setContentView(m_configLayout);
			new Thread(new configScrollRun(mode)).start();
		}catch(Exception e){}
	}
	/*
	 * コンフィグスクロール処理
	 */
	private class configScrollRun implements Runnable{
		/**
		 * Sleeps 100 ms, then posts the scroll to the UI thread so the new content view has been
		 * laid out and getTop returns real offsets. Mode 0 goes to the top as L_CONFIG_WAC, 1 and
		 * 2 go to the strings and other sections as L_CONFIG, and 3 to the scale section as
		 * L_CONFIG_SCALE. Until the post runs, m_nowLayoutIndex keeps its previous value.
		 */
		private int mode;
		public configScrollRun(int v){
			mode = v;
		}
		public void run(){
			//sleep sec.
			try{
				Thread.sleep(100l);
			}catch(Exception e){}
			handler.post(new Runnable(){
				public void run(){
					switch(mode){
					case 0:
						m_nowLayoutIndex = L_CONFIG_WAC;
						m_configScroll.smoothScrollTo(
								0,0);
						break;
					case 1:
						m_nowLayoutIndex = L_CONFIG;
						m_configScroll.smoothScrollTo(
								0,m_stringsConfig.getView().getTop());
						break;
					case 2:
						m_nowLayoutIndex = L_CONFIG;
						m_configScroll.smoothScrollTo(
								0,m_otherConfig.getView().getTop());
						break;
					case 3:
						m_nowLayoutIndex = L_CONFIG_SCALE;
						m_configScroll.smoothScrollTo(
								0,m_scaleConfig.getView().getTop());
						break;
					}
				}
			});
		}
	}
	/*
	 * スクロール状態更新
	 */
	public void scrollStart(){
		// Enters fret-scroll mode on a freshly rebuilt main view; entryContentView resets the mode
		// to free first, then scrollFlag diverts main-screen touches to the gesture detector.
		try{
			entryContentView();
			m_layout.resetView();
			scrollFlag = true;
			m_layout.setScroll(true);
		}catch(Exception e){}
		
	}
	/*
	 * トレーニングダイアログ
	 */
	public void trainingDialog(){
		// Training needs exactly 4 frets. With any other count a warning dialog offers to switch.
		// Its OK sets 4 frets, resizes both shadows and the string view, then opens the training
		// dialog; the neutral button only closes it.
		if(m_layout.getFretNum() == 4){
			trainingDialogTrue();
		}else{
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			LinearLayout layout = new LinearLayout(this);
			
			layout.addView(makeText(getString(R.string.trainingWarning)));
			
			ad.setTitle(R.string.training);
			ad.setView(layout);
			ad.setPositiveButton("OK",
					new DialogInterface.OnClickListener() 
			{				
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					m_layout.changeFrets(4);
					//影の改変
					m_pianoShadowView.changeInfo(
							m_layout.getStringsNum(),m_layout.getFretNum(),Fret.getScapeXMin());
					
					m_stringsShadowView.changeInfo(
							m_layout.getStringsNum(),m_layout.getFretNum(),Fret.getScapeXMin());
					
					m_stringView.changeInfo(m_layout.getStringsNum(),m_layout.getFretNum());
					
					trainingDialogTrue();
				}
			});
			ad.setNeutralButton(
					getString(R.string.cancel),
					null);
			
			ad.create();
			ad.show();		
		}
	}
	/**
	 * Shows all three training types with their current patterns and loop counts, preselecting
	 * m_selectTrainingType; each button stores the type picked so the next dialog opens on it.
	 * With the random setting on, the random label replaces the unpacked pattern.
	 */
	private void trainingDialogTrue(){
		try{
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			LinearLayout layout = new LinearLayout(this);
			layout.setGravity(Gravity.CENTER);
			final TrainingDialogLayout td = new TrainingDialogLayout(this,m_selectTrainingType);
			
			td.setTempo(tempoM.getTempoInfo());
			if(m_trnRandom){
				td.setPattarn(getString(R.string.random),0);
			}else{
				td.setPattarn(ResultLayout.pattarnStr(thawPattarn(m_trnPattarn)),0);
			}
			td.setPattarn(m_training2Config.getPattarnName(m_trnPattarn2),1);
			td.setPattarn(getString(R.string.trainingMarioPattarn),2);
			
			td.setVelocity(m_trnVel);
			td.setLoopCount(m_trnLoopKuppa, 1);
			td.setLoopCount(m_trnLoopMario, 2);
			
			layout.addView(td.getView());
			ScrollView sView =  new ScrollView(this); 
			sView.addView(layout);
			ad.setTitle(R.string.training);
			ad.setView(sView);
			ad.setPositiveButton("START",
					new DialogInterface.OnClickListener() 
			{				
				public void onClick(DialogInterface dialog, int whichButton) 
				{	
					// Fret count is checked again at START and a warning shown if it is no longer
					// 4. The metronome is stopped and the mode set before the run. Type 0 plays
					// the unpacked pattern once as TM_MECHANICAL, type 1 plays m_trnPattarn2's
					// pattern m_trnLoopKuppa times, and type 2 plays the fixed pattern
					// m_trnLoopMario times.
					if(m_layout.getFretNum() == 4){
						if(tempoM.isPlaying()){
							tempoM.stop();
						}
						m_selectTrainingType = td.getType();
						
						m_nowModeIndex = MODE_TRAINING;
						
						switch(m_selectTrainingType){
						case 0:
							int[] pattarn = thawPattarn(m_trnPattarn);
							trainingStart(td.getPattarn(0),1,
									TrainingData.getTraining1(pattarn,m_trnRandom),TrainingLayoutFree.TM_MECHANICAL);
							break;
						case 1:
							String p = m_training2Config.getPattarnName(m_trnPattarn2);
							trainingStart(p,m_trnLoopKuppa,
									TrainingData.getTraining2(m_trnPattarn2),TrainingLayoutFree.TM_KUPPA);
							break;
						case 2:
							trainingStart(getString(R.string.trainingMarioPattarn),m_trnLoopMario,
									TrainingData.getTraining3(),TrainingLayoutFree.TM_MARIO);
							break;
						}
					}else{
						SystemMessage.getInstance().checkDialog(
								getText(R.string.training)+"",getText(R.string.trainingWarning)+"");
					}
				}
			});
			ad.setNeutralButton(
					getString(R.string.config),
					new DialogInterface.OnClickListener() 
			{				
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					m_selectTrainingType = td.getType();
					openConfig(0);
				}
			});
			ad.setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() 
					{				
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							m_selectTrainingType = td.getType();
						}
					});
			
			ad.create();
			ad.show();
		}catch(Exception e){}
	}
	/*
	 * パターンロード
	 */
	private int[] thawPattarn(String pattarnStr){
		// Unpacks the training pattern: the string is parsed as one decimal number and taken two
		// digits at a time from the right, each pair minus 1 becoming one entry, so entry 0 comes
		// from the last two characters. "1234" gives 34 then 12, stored as [33, 11]; an odd length
		// such as "123" keeps only 23. Null, empty, non-numeric or over-8-character strings, or a
		// pair whose units digit is outside 1 to 4, give null; 8 digits keep the number in int
		// range.
		int[] pattarnList;
		try{
			if(pattarnStr == null || pattarnStr.equals("") || pattarnStr.length() > 8){ return null; }
			int temp = Integer.parseInt(pattarnStr);
			pattarnList = new int[pattarnStr.length()/2];
			int t;
			for(int i = 0 ; i < pattarnList.length ; i++){
				t = temp % 100;
				if(t % 10 < 1 || t % 10 > 4){
					return null;
				}
				pattarnList[i] = t-1;
				temp /= 100;
			}
		}catch(Exception e){ 
			pattarnList = null;
		}
		return pattarnList;
	}
	/*
	 * パターンセーブ
	 */
	private String compPattarn(int[] pattarnList){
		// Inverse of thawPattarn: entries are written last to first, each plus 1, so [33, 11]
		// becomes "1234". A null list gives null and an empty list an empty string.
		if(pattarnList == null){ return null; }
		String str = "";
		try{
			for(int i = pattarnList.length-1 ; i >= 0 ; i--){
				str += pattarnList[i]+1;
			}
		}catch(Exception e){
			return null;
		}
		return str;
	}
	/*
	 * トレーニング終了処理
	 */
	public void finishTraining(){
		// Returns to free play; the scale marks on the board stay only when m_scaleGrafic is true.
		m_nowModeIndex = MODE_FREE;
		if(!m_scaleGrafic){
			m_layout.changeScaleClear();
		}
	}
	/*
	 * リトライ
	 */
	public void retryTraining(int type){
		// Restarts a run of the given type with the saved settings under the same 4-fret rule as
		// the dialog. Any type other than TM_KUPPA and TM_MARIO falls to TM_MECHANICAL, which
		// reuses the pattern name the training layout last showed.
		try{
			if(m_layout.getFretNum() == 4){
				if(tempoM.isPlaying()){
					tempoM.stop();
				}
				m_nowModeIndex = MODE_TRAINING;
				switch(type){
				default:
					int[] pattarn = thawPattarn(m_trnPattarn);
					trainingStart(m_trainingLayout.getPattarnName(),1,
							TrainingData.getTraining1(pattarn,m_trnRandom),TrainingLayoutFree.TM_MECHANICAL);
					break;
				case TrainingLayoutFree.TM_KUPPA:
					String p = m_training2Config.getPattarnName(m_trnPattarn2);
					trainingStart(p,m_trnLoopKuppa,
							TrainingData.getTraining2(m_trnPattarn2),TrainingLayoutFree.TM_KUPPA);
					break;
				case TrainingLayoutFree.TM_MARIO:
					trainingStart(getString(R.string.trainingMarioPattarn),m_trnLoopMario,
							TrainingData.getTraining3(),TrainingLayoutFree.TM_MARIO);
					break;
				}
			}else{
				SystemMessage.getInstance().checkDialog(
						getText(R.string.training)+"",getText(R.string.trainingWarning)+"");
			}
		}catch(Exception e){}
	}
	/*
	 * トレーニングスタート
	 */
	private void trainingStart(String name,int loop,short[] pattarn,int type){
		// Always passes 4 as the fret count, matching the 4-fret rule, and turns the stored tempo
		// index into a tempo through TempoManager.TEMPO_LIST.
		m_trainingLayout.start(m_layout.getStringsNum(),
				4,
				TempoManager.TEMPO_LIST[tempoM.getTempo()],
				m_trnVel,name,loop,m_trnNoticeMode,pattarn,type);
	}
	/*
	 * トレーニングスケールダイアログ
	 */
	public void trainingScaleDialog(){
		// Before the dialog opens, changeScaleString resizes the board and draws the stored scale.
		// START reads the chosen type and pattern, and pattern 7 runs once whatever the loop
		// setting. Cancel keeps the choice without starting. Both Cancel and back clear the drawn
		// scale unless m_scaleGrafic is set.
		try{
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			LinearLayout layout = new LinearLayout(this);
			layout.setGravity(Gravity.CENTER);
			
			final TrainingScaleDialogLayout tsd = new TrainingScaleDialogLayout(this,m_layout);
			
			tsd.setTempo(tempoM.getTempoInfo());
			tsd.setVelocity(m_trnVel);
			tsd.setLoopCount(m_scaleLoop);
			tsd.setScaleType(m_scaleType);
			tsd.setPattarn(m_scalePattarn);
			
			layout.addView(tsd.getView());
			ScrollView sView =  new ScrollView(this); 
			sView.addView(layout);
			
			changeScaleString(m_scaleType);
			
			ad.setTitle(R.string.trainingScale);
			ad.setView(sView);
			ad.setPositiveButton("START",
					new DialogInterface.OnClickListener() 
			{				
				public void onClick(DialogInterface dialog, int whichButton) 
				{	
					if(tempoM.isPlaying()){
						tempoM.stop();
					}
					m_nowModeIndex = MODE_SCALE;
					m_scaleType = tsd.getScaleType();
					// Any type other than the melodic and harmonic minor constants runs as
					// SM_7_PATTARN_C_MAJOR.
					switch(m_scaleType){
					case TrainingLayoutScale.SM_7_PATTARN_MELODIC_MINOR:
						int loop = m_scaleLoop;
						m_scalePattarn = tsd.getPattarn();
						if(m_scalePattarn == 7){ loop = 1; }
						scaleStart(
								getString(R.string.sevenPattarnMelodicMinorScale),
								loop,
								TrainingData.get7PattarnMelodicMinorScale(m_scalePattarn),
								TrainingLayoutScale.SM_7_PATTARN_MELODIC_MINOR);
						break;
					case TrainingLayoutScale.SM_7_PATTARN_HARMONIC_MINOR:
						loop = m_scaleLoop;
						m_scalePattarn = tsd.getPattarn();
						if(m_scalePattarn == 7){ loop = 1; }
						scaleStart(
								getString(R.string.sevenPattarnHarmonicMinorScale),
								loop,
								TrainingData.get7PattarnHarmonicMinorScale(m_scalePattarn),
								TrainingLayoutScale.SM_7_PATTARN_HARMONIC_MINOR);
						break;
					default:
						loop = m_scaleLoop;
						m_scalePattarn = tsd.getPattarn();
						if(m_scalePattarn == 7){ loop = 1; }
						scaleStart(
								getString(R.string.sevenPattarnCMajorScale),
								loop,
								TrainingData.get7PattarnCMajorScale(m_scalePattarn),
								TrainingLayoutScale.SM_7_PATTARN_C_MAJOR);
						break;
					}
				}
			});
			ad.setNeutralButton(
					getString(R.string.config),
					new DialogInterface.OnClickListener() 
			{				
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					openConfig(3);
				}
			});
			ad.setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() 
					{				
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							m_scaleType = tsd.getScaleType();
							m_scalePattarn = tsd.getPattarn();
							
							if(!m_scaleGrafic){
								m_layout.changeScaleClear();
							}
						}
					});
			ad.setOnCancelListener(
					new DialogInterface.OnCancelListener() 
					{				
						public void onCancel(DialogInterface dialog) 
						{
							if(!m_scaleGrafic){
								m_layout.changeScaleClear();
							}
						}
					});
			ad.create();
			ad.show();
		}catch(Exception e){}
	}
	/*
	 * スケールスタート
	 */
	private void scaleStart(String name,int loop,short[] pattarn,int type){
		// Unlike trainingStart, the current fret count is passed and the notice mode is fixed at
		// 0.
		m_tScaleLayout.start(m_layout.getStringsNum(),
				m_layout.getFretNum(),
				TempoManager.TEMPO_LIST[tempoM.getTempo()],
				m_trnVel,name,loop,0,pattarn,type);
	}
	/*
	 * リトライ
	 */
	public void retryScaleTraining(int type){
		// Replays a scale run of the given type with the stored pattern, first resetting the board
		// through changeScaleString so the view matches the run.
		try{
			if(tempoM.isPlaying()){
				tempoM.stop();
			}
			m_nowModeIndex = MODE_SCALE;
			changeScaleString(type);
			switch(type){
			case TrainingLayoutScale.SM_7_PATTARN_MELODIC_MINOR:
				int loop = m_scaleLoop;
				if(m_scalePattarn == 7){ loop = 1; }
				scaleStart(
						getString(R.string.sevenPattarnMelodicMinorScale),
						loop,
						TrainingData.get7PattarnMelodicMinorScale(m_scalePattarn),
						TrainingLayoutScale.SM_7_PATTARN_MELODIC_MINOR);
				break;
			case TrainingLayoutScale.SM_7_PATTARN_HARMONIC_MINOR:
				loop = m_scaleLoop;
				if(m_scalePattarn == 7){ loop = 1; }
				scaleStart(
						getString(R.string.sevenPattarnHarmonicMinorScale),
						loop,
						TrainingData.get7PattarnHarmonicMinorScale(m_scalePattarn),
						TrainingLayoutScale.SM_7_PATTARN_HARMONIC_MINOR);
				break;
			default:
				loop = m_scaleLoop;
				if(m_scalePattarn == 7){ loop = 1; }
				scaleStart(
						getString(R.string.sevenPattarnCMajorScale),
						loop,
						TrainingData.get7PattarnCMajorScale(m_scalePattarn),
						TrainingLayoutScale.SM_7_PATTARN_C_MAJOR);
				break;
			}
		}catch(Exception e){}
	}
	/*
	 * スケールチェンジ
	 */
	public void changeScaleString(int type){
		// Sets up the board for a scale. Minor types get 6 strings and 6 frets and every other
		// type 6 strings and 5 frets, set through the strings config widget so a later configSave
		// keeps them. The window start comes from SCALE_START_FRET indexed by the stored
		// m_scaleType and m_scalePattarn, while the type argument picks the scale drawn. Shadows
		// and the string view are then resized to match.
		switch(type){
		case TrainingLayoutScale.SM_7_PATTARN_MELODIC_MINOR:
		case TrainingLayoutScale.SM_7_PATTARN_HARMONIC_MINOR:
			m_stringsConfig.setStrings(6);
			m_stringsConfig.setFret(6);
			m_layout.changeStrings(m_stringsConfig.getStrings());
			m_layout.changeFrets(m_stringsConfig.getFret());
			
			m_layout.scaleFretChange(
					TrainingData.SCALE_START_FRET[m_scaleType][m_scalePattarn]);
			
			m_layout.changeScale(type, m_scalePattarn);
			break;
		default:
			m_stringsConfig.setStrings(6);
			m_stringsConfig.setFret(5);
			m_layout.changeStrings(m_stringsConfig.getStrings());
			m_layout.changeFrets(m_stringsConfig.getFret());
			
			m_layout.scaleFretChange(
					TrainingData.SCALE_START_FRET[m_scaleType][m_scalePattarn]);
			
			m_layout.changeScale(type, m_scalePattarn);
			break;
		}
		
		//影の改変
		m_pianoShadowView.changeInfo(
				m_layout.getStringsNum(),m_layout.getFretNum(),Fret.getScapeXMin());
		
		m_stringsShadowView.changeInfo(
				m_layout.getStringsNum(),m_layout.getFretNum(),Fret.getScapeXMin());
		
		m_stringView.changeInfo(m_layout.getStringsNum(),m_layout.getFretNum());
	}
	/*
	 * メトロノーム
	 */
	private void preTempo() {
		// Tempo dialog over TempoManager.TEMPO_LIST_STR, where the spinner position is the tempo
		// index kept by tempoM. START, Cancel and back all keep the selected index; only START
		// also plays an idle metronome.
		try{
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					this,
	    			android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			for (String str : TempoManager.TEMPO_LIST_STR) {
				adapter.add(str);
			}
			
			//テンポの表示
			final Spinner tempoSpinner = new Spinner(this);
			//テンポの設定
			tempoSpinner.setAdapter(adapter);
			//テンポの再設定
			tempoSpinner.setSelection(tempoM.getTempo());
			
			tempoSpinner.setLayoutParams(new LinearLayout.LayoutParams(
	    			LinearLayout.LayoutParams.WRAP_CONTENT,
	    			LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.addView(tempoSpinner);
			
			ScrollView sView =  new ScrollView(this); 
			sView.addView(layout);
			
			//ダイアログの設定
			ad.setTitle(R.string.tempoPlay);
			ad.setView(sView);
			ad.setPositiveButton("START", new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int whichButton) {
					tempoM.setTempo(tempoSpinner.getSelectedItemPosition());
					if(!tempoM.isPlaying()){ tempoM.play(); }
				}
			});
			ad.setNegativeButton(
					getText(R.string.cancel),
					new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int whichButton) {
					tempoM.setTempo(tempoSpinner.getSelectedItemPosition());
				}
			});
			ad.setOnCancelListener(
					new DialogInterface.OnCancelListener() {				
				public void onCancel(DialogInterface dialog) {
					tempoM.setTempo(tempoSpinner.getSelectedItemPosition());
				}
			});
			ad.create();
			ad.show();
		}catch(Exception e){}
	}
	/*
	 * 録音・再生の選択ダイアログ
	 */
	private void RecordOrPlayDialog(){
		// Item 0 starts recording at once, switching to MODE_RECORD so that free-play touches are
		// stacked by onTouchEvent; item 1 lists saved recordings to play.
		try{
			String[] commandList = { 
					getText(R.string.record)+"", 
					getText(R.string.play)+"" };
		    
		    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		    alertDialogBuilder.setTitle(R.string.recordOrPlayTitle);
		
		    alertDialogBuilder.setItems(commandList, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which){
		    		if(which == 0){
		    			m_nowModeIndex = MODE_RECORD;
		    			m_recLayout.drawRun(0,m_width,m_height);
		    			m_recordCtrl.recordStart();
		    		}else{
		    			loadRecordData();
		    		}
		    	}
		    });
		
		    alertDialogBuilder.create().show();
		}catch(Exception e){}
	}
	/*
	 * 録音終了処理
	 */
	private void recordFinish(boolean flag){
		// flag true means RecordControl ended recording itself through onRecordFinish, so only a
		// toast is added. false means the user ended it, so RecordControl is told to finish.
		// Either way the check-or-save choice is posted to the UI thread after the mode returns to
		// free.
		m_nowModeIndex = MODE_FREE;
		if(flag){
			handler.post(
					new Runnable() {
						public void run() {
							SystemMessage.getInstance().putToast(getString(R.string.recordFinish));
							recordFinSelect();
						}
					});
		}else{
			m_recordCtrl.recordFinish();
			handler.post(
					new Runnable() {
						public void run() {
							recordFinSelect();
						}
					});
		}
	}
	/*
	 * 録音状態からの終了手段
	 */
	private void recordPlayFinish(boolean flag){
		// Stops every replayed note and frees replay slots MAX_TOUCH and up, so no playback sound
		// or image lingers. The check-or-save dialog follows only when leaving MODE_RECORD_CHECK,
		// and flag false also tells RecordControl to finish. The mode becomes free last, after
		// that check.
		for(int i = MAX_TOUCH; i < m_touchLayout.length ; i++){
			m_layout.touchOutProcRec(touchFretIds[i],false);
			m_touchLayout[i].drawStop(true);
			touchFretIds[i] = -1;
		}
		m_recLayout.drawStop(true);
		if(m_nowModeIndex == MODE_RECORD_CHECK){
			if(flag){
				handler.post(
						new Runnable() {
							public void run() {
								recordFinSelect();
							}
						});
			}else{
				m_recordCtrl.recordFinish();
				handler.post(
						new Runnable() {
							public void run() {
								recordFinSelect();
							}
						});
			}
		}
		m_nowModeIndex = MODE_FREE;
	}
	/*
	 * 録音後の確認・保存選択ダイアログ
	 */
	private void recordFinSelect(){
		// After a take, item 0 replays it in MODE_RECORD_CHECK with the playback overlay; item 1
		// asks for a name and saves it.
		m_recLayout.drawStop(true);
		String[] commandList = {
				getText(R.string.recordCheck)+"",
				getText(R.string.recordSave)+"" };

	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    alertDialogBuilder.setTitle(R.string.recordEndSelect);
	    
	    alertDialogBuilder.setItems(commandList, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which){
	    		if(which == 0){
	    			m_nowModeIndex = MODE_RECORD_CHECK;
	    			m_recLayout.drawRun(1,m_width,m_height);
	    			m_recordCtrl.playStart();
	    		}else{
	    			saveRecordData();
	    		}
	    	}
	    });
		
	    alertDialogBuilder.create().show();
	}
	/*
	 * OnListener 
	 */
	public void onRecordFinish(){ recordFinish(true); }
	/**
	 * Called by RecordControl when playback ends. The toast is posted to the UI thread, then the
	 * replay slots are freed without telling RecordControl to finish again.
	 */
	public void onPlayFinish(){ 
		handler.post(
				new Runnable() {
					public void run() {
						SystemMessage.getInstance().putToast("finish");
					}
				});
		recordPlayFinish(true);
		
	}
	/**
	 * Replays one recorded touch like onTouchEvent, but on slot touchId + MAX_TOUCH and through
	 * the Rec sound calls, so a live finger is never disturbed: touchId 2 uses slot 12. Touch ids
	 * of MAX_TOUCH or more are not tracked. A fret change stops the previous replayed fret first,
	 * and a release frees the slot and stops its fret. Shadows and the string view are not
	 * updated.
	 */
	public void onPlayTouch(int x,int y,int touchId, boolean state){
		//現在のフレットID
		int fretId = 0;
		//タッチイベントに応じて音声を発する
		int i = touchId + MAX_TOUCH;
		if(state){
			//タッチ座標からfretIDを割り出し
			fretId = m_layout.getFretIndex(x,y);
			if(touchId < MAX_TOUCH){
				//タッチ位置に画像を設定
				m_touchLayout[i].drawRun(x,y,true);
				
				if(touchFretIds[i] != fretId){
					if (touchFretIds[i] != -1) {
						//フレット音を停止
						m_layout.touchOutProcRec(touchFretIds[i], true);
					}
					m_layout.touchProcRec(fretId);
					touchFretIds[i] = fretId;
				}
			}
		}else{
			if(touchId < MAX_TOUCH){
				//タッチ位置から画像を削除
				m_touchLayout[i].drawStop(true);
				//前回までのフレット
				fretId = touchFretIds[i];
				touchFretIds[i] = -1;
			}
			m_layout.touchOutProcRec(fretId,false);
		}
	}
	
	/*
	 * dataを保存
	 */
	private void saveRecordData(){
		// Asks for a file name, prefilled with record_data; an empty name shows a toast and
		// reopens this same dialog.
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		
		final EditText sNameText = new EditText(this);
		sNameText.setText("record_data");
		sNameText.setWidth(200);
		sNameText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		
		LinearLayout layout2 = new LinearLayout(this);
		layout2.setGravity(Gravity.CENTER);
		TableLayout layout = new TableLayout(this);
		
		TableRow row = new TableRow(this);
		
		row.addView(sNameText);
		layout.addView(row);
		layout2.addView(layout);
		
		ad.setTitle(R.string.saveRecordName);
		ad.setView(layout2);
		ad.setPositiveButton("OK",
				new DialogInterface.OnClickListener() 
				{				
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						//キーボード入力からデータを取得、チェック
						Editable valS = sNameText.getText();
						if(valS.toString().equals("")){
							SystemMessage.getInstance().putToast("no name!");
							saveRecordData();
						}else{
							saveRecordDataProc(valS.toString());
						}
					}
				});
		ad.setNegativeButton(R.string.cancel, 
				new DialogInterface.OnClickListener() 
				{				
					public void onClick(DialogInterface dialog, int whichButton) 
					{}
				});
		ad.create();
		ad.show();
	}
	/**
	 * The file holds a header line of strings, frets and window start, then RecordControl's
	 * converted data: with 6 strings, 4 frets and start 0 it begins "6,4,0". loadRecordDataProc
	 * splits it on newlines and requires exactly two lines. The save directory is created when
	 * missing, and a file with the same name is overwritten.
	 */
	private void saveRecordDataProc(String saveName){
		String saveData = m_layout.getStringsNum()+","+m_layout.getFretNum()+","+Fret.getScapeXMin()+"\n";
		saveData += m_recordCtrl.recordDataConversion();
		
		saveName = saveName+".gtrd";
		
		File file = new File(RecordControl.SAVE_PATH);
		if(!file.exists()){
			if(!file.mkdirs()){
				SystemMessage.getInstance().putToast(getString(R.string.CantSaveData));
				return;
			}
		}

		try{
			data2file(saveData.getBytes(),RecordControl.SAVE_PATH+saveName);
			SystemMessage.getInstance().putToast(getString(R.string.SuccessSave));
		}catch(Exception e){
			SystemMessage.getInstance().putToast(getString(R.string.CantSaveData));
		}
	}
	/*
	 * 録音データの選択・読み込み
	 */
	private void loadRecordData(){
		// Lists the .gtrd files in RecordControl.SAVE_PATH by name without the extension. A
		// missing or unreadable directory, where listFiles gives null, shows a toast instead; with
		// no recordings the list holds only Cancel.
		String path = RecordControl.SAVE_PATH;
		File dir = new File(path);
		File[] files = dir.listFiles();

		if(files != null){
			List<String> names = new ArrayList<String>();
			for(int i = 0 ; i < files.length ; i++){
				File file = files[i];
				if(file.getName().endsWith(".gtrd")){
					String name = file.getName();
					names.add(name.substring(0,name.length()-".gtrd".length()));
				}
			}
			// The recordings found come first and Cancel takes the last slot, right after them. Any
			// click on a lower slot loads that name plus ".gtrd".
			names.add(getString(R.string.cancel));
			final String[] str_items = names.toArray(new String[names.size()]);
			new AlertDialog.Builder(this)
			.setTitle(R.string.LoadFileSelect)
			.setItems(str_items, 
					new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					//最後の項目はキャンセル
					if(which < str_items.length-1){
						loadRecordDataProc(str_items[which]+".gtrd");
					}
				}
			}).show();
		}else{
			SystemMessage.getInstance().putToast("no record data");
		}
	}
	
	/**
	 * Reads the whole file, then requires exactly two lines after splitting on newlines (split
	 * drops trailing empty strings) and three comma fields in the header. Strings and frets are
	 * set, and the window is restored by passing the saved start plus 1, before RecordControl
	 * parses the data, so a rejected data line still leaves the board changed. Any failure toasts
	 * the exception text; success starts playback in MODE_RECORD_CHECK.
	 */
	private void loadRecordDataProc(String fileName){
		String s;
		try{
			s = new String(file2data(RecordControl.SAVE_PATH+fileName));
		}catch(Exception e){
			SystemMessage.getInstance().putToast(getString(R.string.CantLoadData));
			return;
		}
		try{
			String[] datas = s.split("\n");
			if(datas.length != 2){ throw new Exception("injustice data[1]"); }
			
			String[] infos = datas[0].split(",");
			if(infos.length != 3){ throw new Exception("injustice data[2]"); }
			
			m_layout.changeStrings(Integer.parseInt(infos[0]));
			m_layout.changeFrets(Integer.parseInt(infos[1]));
			m_layout.scaleFretChange(Integer.parseInt(infos[2])+1);
			
			//影の改変
			m_pianoShadowView.changeInfo(
					m_layout.getStringsNum(),m_layout.getFretNum(),Fret.getScapeXMin());
			
			m_stringsShadowView.changeInfo(
					m_layout.getStringsNum(),m_layout.getFretNum(),Fret.getScapeXMin());
			
			m_stringView.changeInfo(m_layout.getStringsNum(),m_layout.getFretNum());
			
			if(!m_recordCtrl.loadRecordData(datas[1])){ throw new Exception("injustice data[3]"); }
			
			m_nowModeIndex = MODE_RECORD_CHECK;
			m_recLayout.drawRun(1,m_width,m_height);
			m_recordCtrl.playStart();
		}catch(Exception e){
			SystemMessage.getInstance().putToast(e.toString());
		}
	}
	
	/*
	 * onGestureListener
	 */
	//long onLongPress
	public void onLongPress(MotionEvent e) {
		// A long press is the touch route out of scroll mode, confirmed with a toast.
		if(scrollFlag){
			scrollStop();
			//スクロール中止ﾒｯｾｰｼﾞ
			SystemMessage.getInstance().putToast(getText(R.string.fretScrollStopMove)+"");
		}
	}
	//onDoubleTap
	public boolean onDoubleTap(MotionEvent e){
		return false;
	}
	//onDoubleTapEvent
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
	//onDown
	public boolean onDown(MotionEvent e) {
		return false;
	}
	//onFling
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) {

		if(scrollFlag){
			Fret.fling(-velocityX);
		}
		
		return false;
	}
	//onScroll
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Fret.scroll gets the gesture's x distance truncated to int; y movement is ignored.
		try{
			if(scrollFlag){
				Fret.scroll((int)distanceX);
			}
		}catch(Exception e){
			SystemMessage.getInstance().showNotification("scroll error","Error","scroll failure");
		}
		
		return false;
	}
	//onShowPress
	public void onShowPress(MotionEvent e) {
	}
	//onSingleTapUp
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	//onSingleTapConfirmed
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
	/**
	 * TextView factory for the dialogs, always white text; the shorter overloads default to left
	 * gravity and, with no size given, size 14.
	 */
	private TextView makeText(String str,float size,int gravity){
		TextView text = new TextView(this);
		text.setText(str);
		text.setTextSize(size);
		text.setTextColor(Color.WHITE);
		text.setGravity(gravity);
		return text;
	}
	private TextView makeText(String str,float size){
		return makeText(str,size,Gravity.LEFT);
	}
	
	private TextView makeText(String str){
		return makeText(str,14,Gravity.LEFT);
	}
	
	/*
	 * data > SDcard
	 */
	private static void data2file(byte[] data,String fileName) throws Exception{
		// Writes the whole array to fileName, replacing any existing file; on failure an opened
		// stream is closed and the exception rethrown to the caller, which shows a toast.
		FileOutputStream out = null;
		try{
			out = new FileOutputStream(fileName);
			out.write(data);
			out.close();
		}catch(Exception e){
			if(out != null){ out.close(); }
			throw e;
		}
	}
	/*
	 * SDcard > data
	 */
	private static byte[] file2data(String fileName) throws Exception{
		// Reads the file in 1024-byte chunks until read reports no more bytes and returns
		// everything collected; on failure both streams are closed and the exception rethrown.
		FileInputStream fin = null;
		ByteArrayOutputStream out = null;
		byte[] buffer = new byte[1024];
		int size;
		
		try{
			fin = new FileInputStream(fileName);
	        out = new ByteArrayOutputStream();
	        
	        while(true){
	        	size = fin.read(buffer);
	        	if(size <= 0){ break; }
	        	out.write(buffer,0,size);
	        }
	        fin.close();
	        out.close();
			return out.toByteArray();
		}catch(Exception e){
			try{
				if(fin != null){ fin.close(); }
				if(out != null){ out.close(); }
			}catch(Exception ex){}
			throw e;
		}
	}
	/* 
	 * on Sensor Accuracy Changed
	 * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
	 */
	public void onAccuracyChanged(Sensor arg0, int arg1) {}
	
	/**
	 * Last nonzero clamped accelerometer value seen in onSensorChanged.
	 */
	private int m_lastAccel = 0;
	
	/* 
	 * on Sensor Changed
	 * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
	 */
	public void onSensorChanged(SensorEvent event) {
		// 加速度センサーの場合
		if(event.sensor == accelerometer && m_vibrato && m_nowModeIndex == MODE_FREE && m_layout.isSoundPlaying()){
			
			// Runs only for accelerometer events while vibrato is on, the board is in free play
			// and a note is sounding. The reading is clamped to -40 to 40 before vibrateStart, so
			// 57 becomes 40 and -63 becomes -40.
			int accel = (int)SensorChecker.getAccel(event.values);
			
			if(accel < -40){ accel = -40; }
			if(accel > 40){ accel = 40; }

			m_layout.vibrateStart(accel);
			
			if(accel != 0){ m_lastAccel = accel; }
			
		}
	}
}
