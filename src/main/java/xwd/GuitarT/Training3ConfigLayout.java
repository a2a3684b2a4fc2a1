/*
 * Builds the settings panel for another training mode, with only a title and a repeat-count
 * spinner from 1 to 10, and reads the count back. The constructor runs makeLayout once, and
 * getView returns the outer centred LinearLayout. setLoopCount and getLoopCount map between the
 * count and the spinner's zero-based position.
 */
package xwd.GuitarT;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

//トレーニング3の設定用クラス
public class Training3ConfigLayout {
	
	private LinearLayout m_layout2;
	private TableLayout m_layout;
	private Spinner m_loopCountSpinner;
	private Context m_context;
	
	//クラスを開始する
	public Training3ConfigLayout(Context context) {
		try {
			m_context = context;
			makeLayout();
		} catch(Exception e) {
		}
	}
	
	//レイアウトを作成
	private void makeLayout() {
		try {
			//タイトルと，繰り返し数（ループ）
			m_layout = new TableLayout(m_context);
			m_layout2 = new LinearLayout(m_context);
			m_layout2.setBackgroundColor(BACK_COLOR);
			// Keeps the screen on while this panel is shown.
			m_layout2.setKeepScreenOn(true);
			m_layout2.setLayoutParams(new LinearLayout.LayoutParams(FP, FP));
			m_layout2.setGravity(Gravity.CENTER);
			m_layout.setBackgroundColor(BACK_COLOR);
			m_layout2.addView(m_layout);

			TableRow.LayoutParams rowSpan = new TableRow.LayoutParams();
			// A span of 2 lets the title and the final blank row cover both the label column and
			// the spinner column.
			rowSpan.span = 2;
			TableRow row;
			//タイトル
			row = new TableRow(m_context);
			row.addView(
					makeText(getText(R.string.trainingMario), 24.0f, Gravity.CENTER), rowSpan);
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
			m_loopCountSpinner.setClickable(false);
			// A fixed width of 120 pixels; the surrounding layout's right gravity aligns the
			// spinner to the right side of its cell.
			m_loopCountSpinner.setLayoutParams(new LinearLayout.LayoutParams(120, WC));
			LinearLayout tempLayout = new LinearLayout(m_context);
			tempLayout.setGravity(Gravity.RIGHT);
			tempLayout.addView(m_loopCountSpinner);
			row.addView(tempLayout);
			m_layout.addView(row);
			
			row = new TableRow(m_context);
			row.addView(makeText(""), rowSpan);
			m_layout.addView(row);
		} catch(Exception e) {
		}
	}
	
	//クラスのViewを返す
	public View getView() {
		return m_layout2;
	}
	
	//ループ数をセット
	public void setLoopCount(int num) {
		try {
			// Counts 1 to 10 map to positions 0 to 9; anything else, such as 0 or 15, selects
			// position 0, which is a count of 1.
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
			// Adds one to the zero-based position; if the spinner was never built, the exception
			// leaves the result at 0.
			ret = m_loopCountSpinner.getSelectedItemPosition() + 1;
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Base helper for the overloads below, which fill in black text, left gravity and size 14 in
	 * turn.
	 */
	private TextView makeText(String str, float size, int gravity, int color) {
		TextView tv = new TextView(m_context);
		tv.setText(str);
		tv.setTextSize(size);
		tv.setTextColor(color);
		tv.setGravity(gravity);
		return tv;
	}

	private TextView makeText(String str, float size, int gravity) {
		return makeText(str, size, gravity, FONT_COLOR);
	}

	private TextView makeText(String str, float size) {
		return makeText(str, size, Gravity.LEFT);
	}

	private TextView makeText(String str) {
		return makeText(str, 14.0f, Gravity.LEFT);
	}
	
	private String getText(int id) {
		// Resolves a string resource id through the stored Context.
		return m_context.getString(id);
	}
	
	private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	private static final int FONT_COLOR = Color.rgb(0x00, 0x00, 0x00);
	private static final int BACK_COLOR = Color.rgb(0xff, 0xff, 0xff);
	/**
	 * Grey for the repeat-count label; the other text is black on white.
	 */
	private static final int BAN_COLOR = Color.rgb(0x80, 0x80, 0x80);
}
