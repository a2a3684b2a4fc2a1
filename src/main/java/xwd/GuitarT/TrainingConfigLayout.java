/*
 * Builds a training-settings form entirely in code: a three-column TableLayout inside a centered
 * white LinearLayout that keeps the screen on, holding a tempo spinner, a two-choice speed radio
 * group, four finger check boxes each paired with a reverse check box, a random check box, and a
 * notice-mode radio group. A caller constructs it, adds getView() to a screen, then pushes saved
 * settings in with the set methods and reads them back with the get methods. The chosen fingers
 * are held in order in m_pattarnList, and pattarnSort relabels the boxes from that order. A
 * pattern is exchanged as codes of finger index plus NORMAL (10) or REVERSE (20). Every method
 * catches and discards exceptions, so failures leave defaults rather than crashing.
 */
package xwd.GuitarT;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * フォームレイアウトクラス
 *
 */
public class TrainingConfigLayout {

	/** 運指パターンの状態変数（通常） */
	public static final int NORMAL = 10;

	/** 運指パターンの状態変数（逆順） */
	public static final int REVERSE = 20;

	/** ウインドウの幅・高さを合わせる定数 */
	private static final int FP = LayoutParams.FILL_PARENT;

	/** 内容の幅・高さに合わせる定数 */
	private static final int WC = LayoutParams.WRAP_CONTENT;

	/** フォントの色 */
	private static final int FONT_COLOR = Color.rgb(0, 0, 0);

	/** 背景色 */
	private static final int BACK_COLOR = Color.rgb(255, 255, 255);

	/** 選択不可色 */
	private static final int BAN_COLOR = Color.rgb(128, 128, 128);



	/** 指の文字列（並び順） */
	private final int[] FINGER = {
			R.string.indexFinger, R.string.middleFinger,
			R.string.ringFinger, R.string.pinkyFinger
	};

	/** 親 */
	private Context m_context;

	/** ベースレイアウト */
	private TableLayout m_layout;

	/** ベースレイアウト（電話機 用フレーム） */
	private LinearLayout m_layout2;



	/** [テンポ]コンボボックス */
	private Spinner m_tempoSpinner;

	/** 運指パターン（指４本とランダム）のチェック */
	private CheckBox[] m_pattarnCheckBox;

	/** [逆の順]チェック */
	private CheckBox[] m_reverseCheckBox;

	/** 選択された運指パターンのチェック（選択順） */
	private ArrayList<CheckBox> m_pattarnList;

	/** 練習速度ラジオボタン */
	private RadioGroup m_stepRadio;

	/** 報知モードラジオボタン */
	private RadioGroup m_noticeRadio;




	/**
	 * コンストラクタ
	 */
	public TrainingConfigLayout(Context context){
		// An exception here is discarded, which can leave later fields null; each accessor has its
		// own catch, so later calls then fail quietly and return their defaults.
		try{
			m_context = context;

			// 部品の読み込み
			m_pattarnCheckBox = new CheckBox[5];
			// Five pattern boxes: indices 0 to 3 are the fingers in FINGER order and index 4 is
			// random.
			for (int i=0; i<m_pattarnCheckBox.length; ++i){
				m_pattarnCheckBox[i] = new CheckBox(m_context);
			}
			// One reverse box per finger (four), none for random, which is why the finger loops
			// elsewhere stop at length-1.
			m_reverseCheckBox = new CheckBox[m_pattarnCheckBox.length-1];
			for (int i=0; i<m_reverseCheckBox.length; ++i){
				m_reverseCheckBox[i] = new CheckBox(m_context);
			}
			// Holds the selected finger boxes in selection order; a box's position here becomes
			// its "(n)" label prefix and its place in getPattarn's result.
			m_pattarnList = new ArrayList<CheckBox>();

			m_stepRadio = new RadioGroup(m_context);
			m_stepRadio.setOrientation(RadioGroup.HORIZONTAL);

			m_noticeRadio = new RadioGroup(m_context);
			m_noticeRadio.setOrientation(RadioGroup.HORIZONTAL);

			// レイアウトの構成
			makeLayout();
		}catch(Exception e){
		}
	}

	/**
	 * レイアウトの構成
	 */
	private void makeLayout(){
		try {
			// Rows have three columns (label, pattern box, reverse box), so rpA2 spans a full row
			// and rpA1 covers the last two columns.
			TableRow.LayoutParams rpA1 = new TableRow.LayoutParams();
			rpA1.span = 2;
			TableRow.LayoutParams rpA2 = new TableRow.LayoutParams();
			rpA2.span = 3;

			m_layout = new TableLayout(m_context);

			// 電話機用画面の設定
			m_layout2 = new LinearLayout(m_context);
			m_layout2.setBackgroundColor(BACK_COLOR);
			m_layout2.setKeepScreenOn(true);
			m_layout2.setLayoutParams(new LayoutParams(FP, FP));
			m_layout2.setGravity(Gravity.CENTER);
			m_layout.setBackgroundColor(BACK_COLOR);
			// レイアウトの設定
			m_layout2.addView(m_layout);

			// 行（1）
			TableRow tableRow = new TableRow(m_context);
			tableRow.addView(makeText(getText(R.string.trainingCommon), 24, Gravity.CENTER),rpA2);
			m_layout.addView(tableRow);

			// 行（2）
			tableRow = new TableRow(m_context);
			tableRow.addView(makeText("\n"+getText(R.string.tempo)));
			// コンボボックスの設定
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_context, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The spinner position is the index into TempoManager.TEMPO_LIST_STR, and that index
			// is the value setTempoId and getTempoId exchange.
			String[] str = TempoManager.TEMPO_LIST_STR;
			for (int i=0; i<str.length; ++i){
				adapter.add(str[i]);
			}
			m_tempoSpinner = new Spinner(m_context);
			m_tempoSpinner.setAdapter(adapter);
			m_tempoSpinner.setSelection(0);
			m_tempoSpinner.setLayoutParams(new LayoutParams(WC, WC));
			LinearLayout tempLayout = new LinearLayout(m_context);
			tempLayout.setGravity(Gravity.CENTER);
			tempLayout.addView(m_tempoSpinner);
			tableRow.addView(tempLayout,rpA1);
			m_layout.addView(tableRow);

			// 行（3）
			tableRow = new TableRow(m_context);
			tableRow.addView(makeText(getText(R.string.freeVersion), 14,
					Gravity.CENTER, BAN_COLOR),rpA2);
			m_layout.addView(tableRow);

			// 行（4）
			tableRow = new TableRow(m_context);
			tableRow.addView(makeText("\n"+getText(R.string.fingerSpeed), 14,
					Gravity.LEFT, BAN_COLOR));
			RadioButton rb = new RadioButton(m_context);
			// The ids 0 (slow) and 1 (fast) are what setVel checks and getVel compares against.
			rb.setId(0);
			rb.setText(getText(R.string.fingerSlow));
			rb.setTextColor(BAN_COLOR);
			// Both speed buttons are greyed and not clickable, so the shown code changes this
			// group only through setVel.
			rb.setClickable(false);
			m_stepRadio.addView(rb);
			rb = new RadioButton(m_context);
			rb.setId(1);
			rb.setText(getText(R.string.fingerFast));
			rb.setTextColor(BAN_COLOR);
			rb.setClickable(false);
			m_stepRadio.addView(rb);
			// Slow is preselected until setVel is called.
			m_stepRadio.check(0);
			m_stepRadio.setLayoutParams(new LayoutParams(WC, WC));
			tempLayout = new LinearLayout(m_context);
			tempLayout.addView(m_stepRadio);
			tableRow.addView(tempLayout,rpA1);
			m_layout.addView(tableRow);

			// 行（x）
			tableRow = new TableRow(m_context);
			tableRow.addView(makeText(""),rpA2);
			m_layout.addView(tableRow);

			// 行（x）
			tableRow = new TableRow(m_context);
			tableRow.addView(makeText(getText(R.string.trainingMechanical), 24,
					Gravity.CENTER),rpA2);
			m_layout.addView(tableRow);

			// 行（x）
			tableRow = new TableRow(m_context);
			tableRow.addView(makeText(	getText(R.string.pattarnChoose), 14,
					Gravity.LEFT, BAN_COLOR));
			tableRow.addView(makeText(getText(R.string.firstFinger), 14, Gravity.CENTER, BAN_COLOR));
			// Header for the third column, above the reverse boxes.
			tableRow.addView(makeText("  Rev　　", 	14, Gravity.LEFT, BAN_COLOR));
			m_layout.addView(tableRow);

			// 行（x）
			tableRow = new TableRow(m_context);
			tableRow.addView(makeText(""));
			m_pattarnCheckBox[0].setChecked(false);
			m_pattarnCheckBox[0].setTextColor(FONT_COLOR);
			// The id equals the array index; getPattarn reads it back to turn a list entry into a
			// finger index. The random box at index 4 gets no id here.
			m_pattarnCheckBox[0].setId(0);
			m_pattarnCheckBox[0].setLayoutParams(new LayoutParams(200, WC));
			// Every pattern box is made non-clickable, so selection changes only through
			// setPattarn and setRandom.
			m_pattarnCheckBox[0].setClickable(false);
			LinearLayout temp = new LinearLayout(m_context);
			temp.addView(m_pattarnCheckBox[0]);
			tableRow.addView(temp);
			m_reverseCheckBox[0].setChecked(false);
			m_reverseCheckBox[0].setId(0);
			m_reverseCheckBox[0].setClickable(false);
			m_reverseCheckBox[0].setTextColor(BAN_COLOR);
			temp = new LinearLayout(m_context);
			temp.addView(m_reverseCheckBox[0]);
			tableRow.addView(temp);
			m_layout.addView(tableRow);

			// 行（x）
			tableRow = new TableRow(m_context);
			tableRow.addView(makeText(""));
			m_pattarnCheckBox[1].setChecked(false);
			m_pattarnCheckBox[1].setId(1);
			m_pattarnCheckBox[1].setLayoutParams(new LayoutParams(200, WC));
			m_pattarnCheckBox[1].setTextColor(BAN_COLOR);
			m_pattarnCheckBox[1].setClickable(false);
			temp = new LinearLayout(m_context);
			temp.addView(m_pattarnCheckBox[1]);
			tableRow.addView(temp);
			m_reverseCheckBox[1].setChecked(false);
			m_reverseCheckBox[1].setId(1);
			m_reverseCheckBox[1].setClickable(false);
			m_reverseCheckBox[1].setTextColor(BAN_COLOR);
			temp = new LinearLayout(m_context);
			temp.addView(m_reverseCheckBox[1]);
			tableRow.addView(temp);
			m_layout.addView(tableRow);

			// 行（x）
			tableRow = new TableRow(m_context);
			tableRow.addView(makeText(""));
			m_pattarnCheckBox[2].setChecked(false);
			m_pattarnCheckBox[2].setId(2);
			m_pattarnCheckBox[2].setLayoutParams(new LayoutParams(200, WC));
			m_pattarnCheckBox[2].setTextColor(BAN_COLOR);
			m_pattarnCheckBox[2].setClickable(false);
			temp = new LinearLayout(m_context);
			temp.addView(m_pattarnCheckBox[2]);
			tableRow.addView(temp);
			m_reverseCheckBox[2].setChecked(false);
			m_reverseCheckBox[2].setId(2);
			m_reverseCheckBox[2].setClickable(false);
			m_reverseCheckBox[2].setTextColor(BAN_COLOR);
			temp = new LinearLayout(m_context);
			temp.addView(m_reverseCheckBox[2]);
			tableRow.addView(temp);
			m_layout.addView(tableRow);

			// 行（x）
			tableRow = new TableRow(m_context);
			tableRow.addView(makeText(""));
			m_pattarnCheckBox[3].setChecked(false);
			m_pattarnCheckBox[3].setId(3);
			m_pattarnCheckBox[3].setLayoutParams(new LayoutParams(200, WC));
			m_pattarnCheckBox[3].setTextColor(BAN_COLOR);
			m_pattarnCheckBox[3].setClickable(false);
			temp = new LinearLayout(m_context);
			temp.addView(m_pattarnCheckBox[3]);
			tableRow.addView(temp);
			m_reverseCheckBox[3].setChecked(false);
			m_reverseCheckBox[3].setId(3);
			m_reverseCheckBox[3].setClickable(false);
			m_reverseCheckBox[3].setTextColor(BAN_COLOR);
			temp = new LinearLayout(m_context);
			temp.addView(m_reverseCheckBox[3]);
			tableRow.addView(temp);
			m_layout.addView(tableRow);

			// 行（x）
			tableRow = new TableRow(m_context);
			tableRow.addView(makeText(""));
			m_pattarnCheckBox[4].setChecked(false);
			// Only the random box gets text here; the four finger boxes show no label until
			// pattarnSort runs from setPattarn or setRandom.
			m_pattarnCheckBox[4].setText(R.string.random);
			m_pattarnCheckBox[4].setLayoutParams(new LayoutParams(WC, WC));
			m_pattarnCheckBox[4].setTextColor(BAN_COLOR);
			m_pattarnCheckBox[4].setClickable(false);
			temp = new LinearLayout(m_context);
			temp.addView(m_pattarnCheckBox[4]);
			// Spans both remaining columns because random has no reverse box.
			tableRow.addView(temp,rpA1);
			m_layout.addView(tableRow);

			// 行（5）
			tableRow = new TableRow(m_context);
			tableRow.addView(makeText("\n"+getText(R.string.trainingNotice)));
			rb = new RadioButton(m_context);
			// Ids 0 and 1 are the values setNotice and getNotice exchange directly; unlike the
			// speed buttons these stay clickable.
			rb.setId(0);
			rb.setText(getText(R.string.tNoticeAll));
			rb.setTextColor(FONT_COLOR);
			m_noticeRadio.addView(rb);
			rb = new RadioButton(m_context);
			rb.setId(1);
			rb.setText(getText(R.string.tNoticeNext));
			rb.setTextColor(FONT_COLOR);
			m_noticeRadio.addView(rb);
			// The first notice mode is preselected.
			m_noticeRadio.check(0);
			m_noticeRadio.setLayoutParams(new LayoutParams(WC, WC));
			tempLayout = new LinearLayout(m_context);
			tempLayout.addView(m_noticeRadio);
			tableRow.addView(tempLayout,rpA1);
			m_layout.addView(tableRow);


			// 行（z）
			tableRow = new TableRow(m_context);
			tableRow.addView(makeText(""),rpA2);
			m_layout.addView(tableRow);



		} catch (Exception e) {
		}
	}

	/**
	 * レイアウトの取得
	 */
	public View getView(){
		// Returns the outer LinearLayout, which already contains the table.
		return m_layout2;
	}

	/**
	 * 指の並び順処理
	 */
	private void pattarnSort(){
		try{
		// For each finger, p is its position in the selection list. Example: list [ring, index]
		// labels ring "(1)" plus its name, index "(2)" plus its name, and middle and pinky by name
		// only.
		for (int i=0; i<(m_pattarnCheckBox.length-1); ++i){
			int p = m_pattarnList.indexOf(m_pattarnCheckBox[i]);
			if (p==-1)	m_pattarnCheckBox[i].setText(FINGER[i]);
			else {
				m_pattarnCheckBox[i].setText("("+(p+1)+")"+getText(FINGER[i]));
			}
		}
		}catch(Exception e){}
	}

	/**
	 * テンポを選択
	 * @param tempo
	 */
	public void setTempoId(int tempo){
		try{
			// The tempo id is used directly as the spinner position.
			m_tempoSpinner.setSelection(tempo);
		}catch(Exception e){
		}
	}

	/**
	 * テンポを取得
	 * @return tempo
	 */
	public int getTempoId(){
		int tempo = 0;
		try{
			tempo = m_tempoSpinner.getSelectedItemPosition();
		}catch(Exception e){
		}
		return tempo;
	}

	/**
	 * 運指パターンを選択（機械練習・音階）
	 * @param pattarn(null:ランダム)
	 */
	public void setPattarn(int[] pattarn){
		try{
			// Clears the list and every finger and reverse box first, so a call replaces the
			// selection instead of merging into it.
			m_pattarnList.clear();
			for (int i=0; i<(m_pattarnCheckBox.length-1); ++i){
				m_pattarnCheckBox[i].setChecked(false);
				m_reverseCheckBox[i].setChecked(false);
			}
			if (pattarn!=null){
				for (int i=0; i<pattarn.length; ++i){
					// Decodes each code: code % 10 is the finger and a code equal to finger+20
					// marks reverse. Example: {22, 11} checks ring with its reverse box, then
					// middle without, giving list order ring, middle. A repeated finger is added
					// twice, and labels use its first position.
					int num = pattarn[i]%10;
					m_pattarnCheckBox[num].setChecked(true);
					m_pattarnList.add(m_pattarnCheckBox[num]);
					if (pattarn[i]==num+20){
						m_reverseCheckBox[num].setChecked(true);
					}
				}
			} else {
				// A null pattern means random: only the random box is checked and the list stays
				// empty.
				m_pattarnCheckBox[4].setChecked(true);
			}
			pattarnSort();
		}catch(Exception e){
		}
	}

	/**
	 * 運指パターンを取得（機械練習・音階）
	 * @return pattarn(null:ランダム)
	 */
	public int[] getPattarn(){
		int[] pattarn = null;
		try{
			// An empty list gives null, the same value that stands for random in setPattarn.
			int p = m_pattarnList.size();
			if (p==0)	pattarn = null;
			else {
				pattarn = new int[p];
				for (int i=0; i<pattarn.length; ++i){
					// The box id is the finger index; its reverse box picks +20, otherwise +10.
					// Example: list [box 2, box 0] with box 0 reversed gives {12, 20}.
					pattarn[i] = m_pattarnList.get(i).getId();
					if (!m_reverseCheckBox[pattarn[i]].isChecked()){
						pattarn[i] += 10;
					}else {
						pattarn[i] += 20;
					}
				}
			}
		}catch(Exception e){
			// Any failure also yields null.
			pattarn = null;
		}
		return pattarn;
	}

	/**
	 * ランダム運指パターンを選択（機械練習・音階）
	 * @param rand
	 */
	public void setRandom(boolean rand){
		try{
			// Turning random on unchecks the four fingers and empties the list; the reverse boxes
			// keep their state.
			if (rand == true){
				m_pattarnCheckBox[4].setChecked(true);
				for (int i=0; i<(m_pattarnCheckBox.length-1); ++i){
					m_pattarnCheckBox[i].setChecked(false);
				}
				m_pattarnList.clear();
				pattarnSort();
			}else {
				m_pattarnCheckBox[4].setChecked(false);
				// Turning random off with nothing chosen selects all four fingers in order 0 to 3,
				// unreversed, so getPattarn then returns {10, 11, 12, 13}; an existing selection
				// is kept as is.
				if (m_pattarnList.size()==0){
					for (int i=0; i<(m_pattarnCheckBox.length-1); ++i){
						m_pattarnCheckBox[i].setChecked(true);
						m_reverseCheckBox[i].setChecked(false);
						m_pattarnList.add(m_pattarnCheckBox[i]);
					}
				}
				pattarnSort();
			}
		}catch(Exception e){
		}
	}

	/**
	 * ランダム運指パターンを取得（機械練習・音階）
	 */
	public boolean getRandom(){
		boolean rand = false;
		try{
			// Reads only the random box, independent of the finger list.
			rand = m_pattarnCheckBox[4].isChecked();
		}catch(Exception e){
		}
		return rand;
	}

	/**
	 * 練習速度を選択（機械練習・音階）
	 * @param vel
	 */
	public void setVel(boolean vel){
		try{
			if (vel == false){
				// false maps to the slow button (id 0), true to fast (id 1).
				m_stepRadio.check(0);
			}else {
				m_stepRadio.check(1);
			}
		}catch(Exception e){
		}
	}

	/**
	 * 練習速度を取得（機械練習・音階）
	 * @return vel
	 */
	public boolean getVel(){
		boolean vel = false;
		try{
			// Any id other than 0 reads as fast, including -1, which RadioGroup returns when
			// nothing is checked.
			if (m_stepRadio.getCheckedRadioButtonId()==0) vel = false;
			else vel = true;
		}catch(Exception e){
		}
		return vel;
	}

	/**
	 * 報知モードを選択
	 * @param notice
	 */
	public void setNotice(int notice){
		try{
			// The notice value is passed straight through as the radio button id.
			m_noticeRadio.check(notice);
		}catch(Exception e){
		}
	}

	/**
	 * 報知モードを取得
	 */
	public int getNotice(){
		int notice = 0;
		try{
			// RadioGroup returns -1 here if no button is checked.
			notice = m_noticeRadio.getCheckedRadioButtonId();
		}catch(Exception e){
		}
		return notice;
	}




	/**
	 * 文字ラベルの生成
	 * @param text
	 * @param size
	 * @param gravity
	 * @param color
	 */
	private TextView makeText(String text, float size, int gravity, int color){
		// Base overload; the shorter ones default the color to FONT_COLOR, the gravity to LEFT and
		// the size to 14.
		TextView temp = new TextView(m_context);
		temp.setText(text);
		temp.setTextSize(size);
		temp.setTextColor(color);
		temp.setGravity(gravity);
		return temp;
	}
	private TextView makeText(String text, float size, int gravity){
		return makeText(text, size, gravity, FONT_COLOR);
	}
	private TextView makeText(String text, float size){
		return makeText(text, size, Gravity.LEFT);
	}
	private TextView makeText(String text){
		return makeText(text, 14, Gravity.LEFT);
	}

	/**
	 * 文字列の取得
	 * @param id
	 */
	private String getText(int id){
		// Resolves a string resource through the context passed to the constructor.
		return m_context.getString(id);
	}
}
