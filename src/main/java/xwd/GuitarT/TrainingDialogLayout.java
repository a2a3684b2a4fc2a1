/*
 * Builds and updates a black table, kept on screen, that shows training readouts for one of three
 * training types picked from a spinner. The constructor and the spinner both call one of three
 * layout builders. Each builder clears the table, calls makeView to make fresh views from the
 * stored strings, and adds its rows. The setters store each value first and then write it to the
 * current view, so values survive when a type change rebuilds the views. Pattern and loop strings
 * are kept per type in arrays indexed 0 to 2, while tempo and finger state are shared by all
 * types.
 */
package xwd.GuitarT;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class TrainingDialogLayout {

	private static final int WC = TableRow.LayoutParams.WRAP_CONTENT;
	private static final int FONT_COLOR = Color.rgb(0xff, 0xff, 0xff);
	private static final int BACK_COLOR = Color.rgb(0x00, 0x00, 0x00);

	// Layout
	private TableLayout  m_layout;

	// View
	private Spinner      m_trainSpinner;
	private TextView     m_tempoText;
	private TextView     m_pattarnText;
	private TextView     m_loopText;
	private TextView     m_tapText;

	// String
	private String       m_tempoStr;
	/**
	 * Pattern text for each training type, indexed 0 to 2 by type; only the entry for m_selectType
	 * is displayed.
	 */
	private String[]     m_pattarnStr;
	private String[]     m_loopStr;
	private String       m_tapStr;

	// Variable
	private Context      m_context;
	/**
	 * Index of the shown training type; it picks the layout builder, the spinner selection and
	 * which pattern and loop entries are displayed.
	 */
	private int          m_selectType;

	public TrainingDialogLayout(Context context, int selectType) {

		m_context = context;
		m_selectType = selectType;

		m_layout = new TableLayout(m_context);
		// 常時ON設定
		m_layout.setKeepScreenOn(true);
		m_layout.setBackgroundColor(BACK_COLOR);

		m_tempoStr = "";
		m_pattarnStr = new String[3];
		m_pattarnStr[0] = "";
		m_pattarnStr[1] = "";
		m_pattarnStr[2] = "";
		m_loopStr = new String[3];
		m_loopStr[0] = "null";
		m_loopStr[1] = "";
		m_loopStr[2] = "";
		m_tapStr = "";

		// 選択したトレーニングのレイアウトを作成
		switch (selectType) {
			case 0:
				makeLayout1();
				break;
			case 1:
				makeLayout2();
				break;
			case 2:
				makeLayout3();
				break;
			// Any type other than 1 or 2 gets the first layout, but m_selectType keeps the value
			// that was passed in.
			default:
				makeLayout1();
				break;
		}
	}

	/**
	 * ビューを作成
	 */
	private void makeView() {
		// ビュー生成
		m_tempoText = makeText(m_tempoStr, 16, Gravity.RIGHT);
		m_tapText = makeText(m_tapStr, 16, Gravity.RIGHT);
		// Texts are rebuilt from the stored strings, so a value set before a rebuild reappears;
		// for example, after setPattarn("A", 1) while type 0 shows, switching to type 1 makes this
		// text read A.
		m_pattarnText = makeText(m_pattarnStr[m_selectType], 16, Gravity.RIGHT);
		m_loopText = makeText(m_loopStr[m_selectType], 16, Gravity.RIGHT);
		// トレーニング選択Spinner生成
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				m_context, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 配列
		String[] stringArray = {
			getText(R.string.trainingMechanical),
			getText(R.string.trainingKuppa),
			getText(R.string.trainingMario),
		};
		for (int i = 0; i < stringArray.length; i++) {
			adapter.add(stringArray[i]);
		}
		m_trainSpinner = new Spinner(m_context);
		m_trainSpinner.setAdapter(adapter);
		// The selection equals m_selectType, so if the listener is called for this new spinner's
		// initial item it changes nothing; only picking a different item triggers a rebuild.
		m_trainSpinner.setSelection(m_selectType);
		m_trainSpinner.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));
		m_trainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// m_selectType is set before the builder runs because makeView reads it to choose
				// the pattern and loop strings.
				if (position != m_selectType) {
					switch (position) {
						case 0:
							m_selectType = 0;
							makeLayout1();
							break;
						case 1:
							m_selectType = 1;
							makeLayout2();
							break;
						case 2:
							m_selectType = 2;
							makeLayout3();
							break;
						default:
							m_selectType = 0;
							makeLayout1();
							break;
					}
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * トレーニングタイプ１のレイアウト作成
	 */
	private void makeLayout1() {
		try {
			int cnt = 0;
			TableRow row;
			TableRow.LayoutParams pm = null;
			// レイアウトを初期化
			m_layout.removeAllViews();

			// ビューを作成
			makeView();

			// 選択スパン合成
			pm = new TableRow.LayoutParams();
			// The spinner spans both columns, label and value, of the rows below it.
			pm.span = 2;

			// トレーニング[Spinner]
			row = new TableRow(m_context);
			row.addView(m_trainSpinner, pm);
			// cnt gives each row the next index, so rows appear in the order they are added.
			m_layout.addView(row, cnt++);

			// テンポ[TextView]
			row = new TableRow(m_context);
			row.addView(makeText(getText(R.string.tempo),
					16));
			row.addView(m_tempoText);
			m_layout.addView(row, cnt++);

			// 指弾き[TextView]
			row = new TableRow(m_context);
			row.addView(makeText(getText(R.string.fingerSpeed) + "   ",
					16));
			row.addView(m_tapText);
			m_layout.addView(row, cnt++);

			// パターン[TextView]
			row = new TableRow(m_context);
			row.addView(makeText(getText(R.string.pattarn),
					16));
			row.addView(m_pattarnText);
			m_layout.addView(row, cnt++);

			// 空行
			row = new TableRow(m_context);
			// The trailing blank row holds two empty 14-size texts, one per column.
			row.addView(makeText(""));
			row.addView(makeText(""));
			m_layout.addView(row, cnt++);
		} catch (Exception e) {
			// チェックのみ
		}
	}

	/**
	 * トレーニングタイプ２のレイアウト作成
	 */
	private void makeLayout2() {
		// Same rows as the first layout, plus a loop-count row before the blank row, which here
		// holds one empty cell.
		try {
			int cnt = 0;
			TableRow row;
			TableRow.LayoutParams pm = null;
			// レイアウトを初期化
			m_layout.removeAllViews();

			// ビューを作成
			makeView();

			// 選択スパン合成
			pm = new TableRow.LayoutParams();
			pm.span = 2;

			// トレーニング[Spinner]
			row = new TableRow(m_context);
			row.addView(m_trainSpinner, pm);
			m_layout.addView(row, cnt++);

			// テンポ[TextView]
			row = new TableRow(m_context);
			row.addView(makeText(getText(R.string.tempo),
					16));
			row.addView(m_tempoText);
			m_layout.addView(row, cnt++);

			// 指弾き[TextView]
			row = new TableRow(m_context);
			row.addView(makeText(getText(R.string.fingerSpeed) + "   ",
					16));
			row.addView(m_tapText);
			m_layout.addView(row, cnt++);

			// パターン[TextView]
			row = new TableRow(m_context);
			row.addView(makeText(getText(R.string.pattarn),
					16));
			row.addView(m_pattarnText);
			m_layout.addView(row, cnt++);

			// ループ回数[TextView]
			row = new TableRow(m_context);
			row.addView(makeText(getText(R.string.repeatNum),
					16));
			row.addView(m_loopText);
			m_layout.addView(row, cnt++);

			// 空行
			row = new TableRow(m_context);
			row.addView(makeText(""));
			m_layout.addView(row, cnt++);
		} catch (Exception e) {
			// チェックのみ
		}
	}

	/**
	 * トレーニングタイプ３のレイアウト作成
	 */
	private void makeLayout3() {
		// Like the second layout but without the pattern row.
		try {
			int cnt = 0;
			TableRow row;
			TableRow.LayoutParams pm = null;
			// レイアウトを初期化
			m_layout.removeAllViews();

			// ビューを作成
			makeView();

			// 選択スパン合成
			pm = new TableRow.LayoutParams();
			pm.span = 2;

			// トレーニング[Spinner]
			row = new TableRow(m_context);
			row.addView(m_trainSpinner, pm);
			m_layout.addView(row, cnt++);

			// テンポ[TextView]
			row = new TableRow(m_context);
			row.addView(makeText(getText(R.string.tempo),
					16));
			row.addView(m_tempoText);
			m_layout.addView(row, cnt++);

			// 指弾き[TextView]
			row = new TableRow(m_context);
			row.addView(makeText(getText(R.string.fingerSpeed) + "   ",
					16));
			row.addView(m_tapText);
			m_layout.addView(row, cnt++);

			// ループ回数[TextView]
			row = new TableRow(m_context);
			row.addView(makeText(getText(R.string.repeatNum),
					16));
			row.addView(m_loopText);
			m_layout.addView(row, cnt++);

			// 空行
			row = new TableRow(m_context);
			row.addView(makeText(""));
			m_layout.addView(row, cnt++);
		} catch (Exception e) {
			// チェックのみ
		}
	}

	/**
	 * ビュー取得
	 * @return View
	 */
	public View getView() {
		return m_layout;
	}

	/**
	 * テンポをセット
	 */
	public void setTempo(String tempo) {
		m_tempoStr = tempo;
		// Tempo is one string shared by all types; storing it lets a later rebuild show it again.
		m_tempoText.setText(tempo);
	}

	/**
	 * パターンをセット
	 */
	public void setPattarn(String pattarn, int trainType) {
		// trainType must be 0 to 2 or the array access throws; the text is updated only when that
		// type is shown, otherwise the value waits for a switch to it.
		m_pattarnStr[trainType] = pattarn;
		if (m_selectType == trainType) {
			m_pattarnText.setText(pattarn);
		}
	}

	/**
	 * 指弾き状態をセット
	 */
	public void setVelocity(boolean canPlay) {
		if (canPlay) {
			// Seventeen leading spaces pad the text, which sits in a right-aligned view; the
			// string is stored so rebuilds keep it.
			m_tapStr = "                 " + getText(R.string.fingerFast);
		} else {
			m_tapStr = "                 " + getText(R.string.fingerSlow);
		}
		m_tapText.setText(m_tapStr);
	}

	/**
	 * ループカウントをセット
	 */
	public void setLoopCount(int num, int trainType) {
		// Counts below 1 are ignored and the previous text stays; for example, num 3 for type 1
		// stores "3" and shows it only while type 1 is selected.
		if (num >= 1) {
			m_loopStr[trainType] = ("" + num);
			if (m_selectType == trainType) {
				m_loopText.setText(m_loopStr[trainType]);
			}
		}
	}

	/**
	 * トレーニングタイプを取得
	 * @return TYPE
	 */
	public int getType() {
		return m_selectType;
	}

	/**
	 * パターンを取得
	 * @param type
	 * @return String
	 */
	public String getPattarn(int type) {
		// An out-of-range type throws inside the try and is caught, so the method returns null
		// instead.
		String ret = null;
		try {
			ret = m_pattarnStr[type];
		} catch (Exception e) {
			// チェックのみ
		}
		return ret;
	}

	// テキスト作成(文字列、大きさ、位置)
	private TextView makeText(String text, float dim, int gravity) {
		TextView ret;
		ret = new TextView(m_context);
		ret.setText(text);
		ret.setTextSize(dim);
		ret.setTextColor(FONT_COLOR);
		ret.setGravity(gravity);
		return ret;
	}

	// テキスト作成(文字列、大きさ)
	private TextView makeText(String text, float dim) {
		// The two-argument form defaults to left alignment; labels use it, while value texts use
		// right alignment.
		return makeText(text, dim, Gravity.LEFT);
	}

	// テキスト作成(文字列)
	private TextView makeText(String text) {
		// The one-argument form uses size 14 and left alignment; the blank rows use it.
		return makeText(text, 14, Gravity.LEFT);
	}

	/**
	 * 文字列取得
	 * @param id
	 * @return String
	 */
	private String getText(int id) {
		// Resolves a string resource id through the context given to the constructor.
		return m_context.getString(id);
	}
}
