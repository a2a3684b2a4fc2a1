/*
 * Builds a settings panel for one training mode and reads its values back: a title, a repeat-count
 * spinner from 1 to 10, a pattern spinner with one entry, and a radio group of two string sets.
 * The constructor runs makeLayout once to create every view as label-and-control rows of a
 * TableLayout, centred inside the LinearLayout that getView returns. The chosen pattern and string
 * set travel as one int, the pattern position times two plus the radio id. getPattarn builds that
 * int, setPattarn splits it and getPattarnName turns it into a label.
 */
package xwd.GuitarT;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

//楽譜2のトレーニング設定用クラス
public class Training2ConfigLayout {
	
	private LinearLayout m_layout2;
	private TableLayout m_layout;
	private Spinner m_loopCountSpinner;
	private RadioGroup m_setStringRadio;
	private Spinner m_pattarnSpinner;
	private Context m_context;
	
	//クラスを開始する
	public Training2ConfigLayout(Context context) {
		try {
			m_context = context;
			// The radio group must exist before makeLayout runs, because makeLayout fills it with
			// buttons.
			m_setStringRadio = new RadioGroup(m_context);
			m_setStringRadio.setOrientation(RadioGroup.VERTICAL);
			makeLayout();
		} catch(Exception e) {
		}
	}
	
	//レイアウトを作成
	private void makeLayout() {
		try {
			//タイトルと，絃セット選択と，繰り返し数（ループ）
			m_layout = new TableLayout(m_context);
			m_layout2 = new LinearLayout(m_context);
			m_layout2.setBackgroundColor(BACK_COLOR);
			m_layout2.setKeepScreenOn(true);
			m_layout2.setLayoutParams(new LinearLayout.LayoutParams(FP, FP));
			m_layout2.setGravity(Gravity.CENTER);
			m_layout.setBackgroundColor(BACK_COLOR);
			m_layout2.addView(m_layout);

			//タイトル
			TableRow.LayoutParams rowSpan = new TableRow.LayoutParams();
			// A span of 2 lets the title row and the single-control rows cover both columns of the
			// label-and-control rows.
			rowSpan.span = 2;
			TableRow row;

			row = new TableRow(m_context);
			row.addView(
					makeText(getText(R.string.trainingKuppa), 24.0f, Gravity.CENTER), rowSpan);
			m_layout.addView(row);
			
			//繰り返し数を
			row = new TableRow(m_context);
			row.addView(makeText("\n" + getText(R.string.repeatNum), 14.0f, Gravity.LEFT, BAN_COLOR));
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_context, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			String[] str = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
			for(int i = 0; i < str.length; i++) {
				adapter.add(str[i]);
			}
			//ループ数をセット
			m_loopCountSpinner = new Spinner(m_context);
			m_loopCountSpinner.setAdapter(adapter);
			m_loopCountSpinner.setSelection(0);
			// Marked not clickable, like the pattern spinner and the radio buttons below;
			// setLoopCount and setPattarn change the selections in code.
			m_loopCountSpinner.setClickable(false);
			// A fixed width of 120 pixels; the wrapping layout's right gravity pushes the spinner
			// to the right side of its cell.
			m_loopCountSpinner.setLayoutParams(new LinearLayout.LayoutParams(120, WC));
			LinearLayout tempLayout = new LinearLayout(m_context);
			tempLayout.setGravity(Gravity.RIGHT);
			tempLayout.addView(m_loopCountSpinner);
			row.addView(tempLayout);
			m_layout.addView(row);
			
			row = new TableRow(m_context);
			row.addView(makeText(getText(R.string.fingerPair), 14.0f, Gravity.CENTER, BAN_COLOR), rowSpan);
			m_layout.addView(row);
			row = new TableRow(m_context);
			adapter = new ArrayAdapter<String>(m_context, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			str = new String[1];
			// Only pattern 0 is listed, so the spinner position, and with it the pattern half of
			// the combined id, is 0 here.
			str[0] = pattarnName(0);
			for(int i = 0; i < str.length; i++) {
				adapter.add(str[i]);
			}
			//パターンもおなじように
			m_pattarnSpinner = new Spinner(m_context);
			m_pattarnSpinner.setAdapter(adapter);
			m_pattarnSpinner.setSelection(0);
			m_pattarnSpinner.setClickable(false);
			m_pattarnSpinner.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));
			tempLayout = new LinearLayout(m_context);
			tempLayout.setGravity(Gravity.CENTER);
			tempLayout.addView(m_pattarnSpinner);
			row.addView(tempLayout, rowSpan);
			m_layout.addView(row);
			row = new TableRow(m_context);
			row.addView(makeText("\n" + getText(R.string.trn2Strings) + "  ", 14.0f, Gravity.LEFT, BAN_COLOR));
			//絃セットはラジオボタンで
			RadioButton rb;
			rb = new RadioButton(m_context);
			// The ids 0 and 1 are set by hand because getPattarn adds getCheckedRadioButtonId
			// directly as the string-set half of the combined id.
			rb.setId(0);
			rb.setText(stringSetName(0, 0));
			rb.setTextColor(BAN_COLOR);
			rb.setClickable(false);
			m_setStringRadio.addView(rb);
			rb = new RadioButton(m_context);
			rb.setId(1);
			rb.setText(stringSetName(0, 1));
			rb.setTextColor(BAN_COLOR);
			rb.setClickable(false);
			m_setStringRadio.addView(rb);
			// Checking button 0 up front keeps getPattarn from seeing -1, the group's value when
			// nothing is checked.
			m_setStringRadio.check(0);
			m_setStringRadio.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));
			m_setStringRadio.setGravity(Gravity.CENTER);
			tempLayout = new LinearLayout(m_context);
			tempLayout.addView(m_setStringRadio);
			row.addView(tempLayout);
			m_layout.addView(row);

			row = new TableRow(m_context);
			// An empty row adds space under the last control.
			row.addView(makeText(""), rowSpan);
			m_layout.addView(row);

		} catch(Exception e) {
		}
	}
	
	private String pattarnName(int id) {
		String str = "";
		// Only id 0 has a name; any other id returns an empty string.
		switch(id) {
		case 0:
			str = "" + getText(FINGER[0]) + "-" + getText(FINGER[2]) + "  "
			+ getText(FINGER[1]) + "-" + getText(FINGER[3]);
			break;
		}
		return str;
	}
	
	private String stringSetName(int id, int sw) {
		String str = "";
		switch(id) {
		case 0:
			// sw 0 pairs strings 6 and 5, and any other value pairs strings 6 and 4, each with the
			// same two finger pairs.
			switch(sw) {
			case 0:
				str = "" + getText(FINGER[0]) + "(6)" + "-" + getText(FINGER[2]) + "(5)" + "  "
					+ getText(FINGER[1]) + "(6)" + "-" + getText(FINGER[3]) + "(5)";
				break;
			default:
				str = "" + getText(FINGER[0]) + "(6)" + "-" + getText(FINGER[2]) + "(4)" + "  "
					+ getText(FINGER[1]) + "(6)" + "-" + getText(FINGER[3]) + "(4)";
				break;
			}
			break;
		}
		return str;
	}
	
	//パターンと絃セットの名前を返す
	public String getPattarnName(int id) {
		// Splits the combined id. 1 gives stringSetName(0, 1), the 6-and-4 set. 2 gives id 1 with
		// sw 0, which has no name and yields an empty string.
		return stringSetName(id / 2, id % 2);
	}
	
	//クラスのViewを返す
	public View getView() {
		return m_layout2;
	}
	
	//ループ数をセット
	public void setLoopCount(int num) {
		try {
			// Values outside 1 to 10 fall back to the first entry, so setLoopCount(0) and
			// setLoopCount(11) both make getLoopCount return 1.
			if(num <= 10 && num >= 1)
				m_loopCountSpinner.setSelection(num - 1);
			else
				m_loopCountSpinner.setSelection(0);
		} catch (Exception e) {
		}
	}
	
	//ループ数を取得
	public int getLoopCount() {
		int ret = 0;
		try {
			// The position is zero-based, so adding one gives the count shown; a failure leaves
			// the result at 0.
			ret = m_loopCountSpinner.getSelectedItemPosition() + 1;
		} catch (Exception e) {
		}
		return ret;
	}
	
	//パターンを取得
	public int getPattarn() {
		int id = m_pattarnSpinner.getSelectedItemPosition() * 2;
		// Example: spinner position 0 and radio 1 give 0 * 2 + 1 = 1.
		return id + m_setStringRadio.getCheckedRadioButtonId();
	}

	//パターンをセット
	public void setPattarn(int id) {
		m_pattarnSpinner.setSelection(id / 2);
		// Reverses getPattarn: id 1 selects spinner position 0 and checks radio button 1.
		m_setStringRadio.check(id % 2);
	}

	private TextView makeText(String str, float size, int gravity, int color) {
		TextView tv = new TextView(m_context);
		tv.setText(str);
		tv.setTextSize(size);
		tv.setTextColor(color);
		tv.setGravity(gravity);
		return tv;
	}

	private TextView makeText(String str, float size, int gravity) {
		// The shorter overloads fill in black text, then left gravity, then size 14.
		return makeText(str, size, gravity, FONT_COLOR);
	}

	private TextView makeText(String str, float size) {
		return makeText(str, size, Gravity.LEFT);
	}

	private TextView makeText(String str) {
		return makeText(str, 14.0f, Gravity.LEFT);
	}
	
	private String getText(int id) {
		return m_context.getString(id);
	}
	
	private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	private static final int FONT_COLOR = Color.rgb(0x00, 0x00, 0x00);
	private static final int BACK_COLOR = Color.rgb(0xff, 0xff, 0xff);
	/**
	 * Grey, used for labels and radio text against the white background.
	 */
	private static final int BAN_COLOR = Color.rgb(0x80, 0x80, 0x80);
	private static final int[] FINGER = {
		R.string.fingerSign1,
		R.string.fingerSign2,
		R.string.fingerSign3,
		R.string.fingerSign4
	};
}
