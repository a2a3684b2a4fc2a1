/*
 * Builds a settings panel and exposes each choice through paired get and set methods. Five on/off
 * settings are radio groups holding an ON button with id 0 and an OFF button with id 1. Each
 * getter returns true only while id 0 is checked, and false when OFF or nothing is checked. A
 * sixth group holds five colour choices with ids 0 to 4. A spinner lists a fixed guitar entry
 * followed by the given sound names, so spinner positions run one ahead of sound indices. The
 * constructor creates the groups before makeLayout fills them, and getView returns the finished
 * outer layout.
 */
package xwd.GuitarT;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

// その他のコンフィグレイアウト
public class OtherConfigLayout {
	private static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private static final int FONT_COLOR = Color.rgb(0x00, 0x00, 0x00);
	private static final int BACK_COLOR = Color.rgb(240, 240, 240);
	private Context m_context;
	private TableLayout m_layout;
	/**
	 * Outer container that centres the table; getView hands out this view, not the table.
	 */
	private LinearLayout m_layout2;
	/**
	 * Each group starts empty in the constructor; makeLayout adds its buttons and sets its default
	 * check.
	 */
	private RadioGroup m_muteRadio;
	private RadioGroup m_vibRadio;
	private RadioGroup m_vibratoRadio;
	private RadioGroup m_codeViewRadio;
	private RadioGroup m_codeMarkRadio;
	private RadioGroup m_codeColorRadio;
	private Spinner m_soundSpinner;
	
	public OtherConfigLayout(Context context, ArrayList<String> soundNList) {
		m_context = context;
		// The groups must exist before makeLayout runs, since it adds buttons to them. Five lay
		// out horizontally, and the colour group stacks its five buttons vertically.
		m_muteRadio = new RadioGroup(m_context);
		m_muteRadio.setOrientation(LinearLayout.HORIZONTAL);
		m_vibRadio = new RadioGroup(m_context);
		m_vibRadio.setOrientation(LinearLayout.HORIZONTAL);
		m_vibratoRadio = new RadioGroup(m_context);
		m_vibratoRadio.setOrientation(LinearLayout.HORIZONTAL);
		m_codeViewRadio = new RadioGroup(m_context);
		m_codeViewRadio.setOrientation(LinearLayout.HORIZONTAL);
		m_codeMarkRadio = new RadioGroup(m_context);
		m_codeMarkRadio.setOrientation(LinearLayout.HORIZONTAL);
		m_codeColorRadio = new RadioGroup(m_context);
		m_codeColorRadio.setOrientation(LinearLayout.VERTICAL);
		
		makeLayout(soundNList);
	}

	// レイアウトの構築
	private void makeLayout(ArrayList<String> soundNList) {
		// Any exception ends the build silently, leaving the panel with only the rows added so
		// far.
		try {
			// Main 
			m_layout2 = new LinearLayout(m_context);
			m_layout2.setBackgroundColor(BACK_COLOR);
			m_layout2.setKeepScreenOn(true);
			m_layout2.setLayoutParams(
					new LinearLayout.LayoutParams(FP,FP));
			m_layout2.setGravity(Gravity.CENTER);
			m_layout = new TableLayout(m_context);
			m_layout.setBackgroundColor(BACK_COLOR);
			m_layout2.addView(m_layout);
			// tile line span 2
			TableRow.LayoutParams span2 = new TableRow.LayoutParams();
			// Shared parameters that let a cell span both table columns, used for the titles and
			// the sound rows.
			span2.span = 2;
			// Title
			TableRow nrow = new TableRow(m_context);
			
			nrow.addView(makeText(getText(R.string.soundDraw), 24, 
					Gravity.CENTER),span2); 
			m_layout.addView(nrow);
			
			nrow = new TableRow(m_context);
			// Each setting row has a label cell and a radio cell; the leading line break moves the
			// label text down one line.
			nrow.addView(makeText("\n" + getText(R.string.mute)));
			RadioButton b;
			b = new RadioButton(m_context);
			// Ids 0 and 1 repeat in every group; the getters and setters read and check ids only
			// within one group.
			b.setId(0);
			b.setText("ON ");
			b.setTextColor(FONT_COLOR);
			m_muteRadio.addView(b);
			b = new RadioButton(m_context);
			b.setId(1);
			b.setText("OFF ");
			b.setTextColor(FONT_COLOR);
			m_muteRadio.addView(b);
			// Mute, vibration and vibrato default to ON, while scale view and scale mark default
			// to OFF.
			m_muteRadio.check(0);
			m_muteRadio.setLayoutParams(
					new LinearLayout.LayoutParams(WC,WC));
			LinearLayout l1 = new LinearLayout(m_context);
			l1.addView(m_muteRadio);
			nrow.addView(l1);
			
			m_layout.addView(nrow);

			nrow = new TableRow(m_context);
			nrow.addView(makeText("\n" + getText(R.string.vibration)));
			b = new RadioButton(m_context);
			b.setId(0);
			b.setText("ON ");
			b.setTextColor(FONT_COLOR);
			m_vibRadio.addView(b);
			b = new RadioButton(m_context);
			b.setId(1);
			b.setText("OFF ");
			b.setTextColor(FONT_COLOR);
			m_vibRadio.addView(b);
			m_vibRadio.check(0);
			m_vibRadio.setLayoutParams(
					new LinearLayout.LayoutParams(WC, WC));
			l1 = new LinearLayout(m_context);
			l1.addView(m_vibRadio);
			nrow.addView(l1);
			m_layout.addView(nrow);
			
			// vibrato
			nrow = new TableRow(m_context);
			nrow.addView(makeText("\n" + getText(R.string.vibrato)));
			b = new RadioButton(m_context);
			b.setId(0);
			b.setText("ON ");
			b.setTextColor(FONT_COLOR);
			m_vibratoRadio.addView(b);
			b = new RadioButton(m_context);
			b.setId(1);
			b.setText("OFF ");
			b.setTextColor(FONT_COLOR);
			m_vibratoRadio.addView(b);
			m_vibratoRadio.check(0);
			m_vibratoRadio.setLayoutParams(
					new LinearLayout.LayoutParams(WC, WC));
			l1 = new LinearLayout(m_context);
			l1.addView(m_vibratoRadio);
			nrow.addView(l1);
			m_layout.addView(nrow);

			nrow = new TableRow(m_context);
			nrow.addView(makeText("\n" + getText(R.string.codeView)));
			b = new RadioButton(m_context);
			b.setId(0);
			b.setText("ON ");
			b.setTextColor(FONT_COLOR);
			m_codeViewRadio.addView(b);
			b = new RadioButton(m_context);
			b.setId(1);
			b.setText("OFF ");
			b.setTextColor(FONT_COLOR);
			m_codeViewRadio.addView(b);
			// Scale view starts on OFF (id 1), unlike the three rows above.
			m_codeViewRadio.check(1);
			m_codeViewRadio.setLayoutParams(
					new LinearLayout.LayoutParams(WC, WC));
			l1 = new LinearLayout(m_context);
			l1.addView(m_codeViewRadio);
			nrow.addView(l1);
			m_layout.addView(nrow);

			// code mark
			nrow = new TableRow(m_context);
			nrow.addView(makeText("\n" + getText(R.string.codeMark)));
			b = new RadioButton(m_context);
			b.setId(0);
			b.setText("ON ");
			b.setTextColor(FONT_COLOR);
			m_codeMarkRadio.addView(b);
			b = new RadioButton(m_context);
			b.setId(1);
			b.setText("OFF ");
			b.setTextColor(FONT_COLOR);
			m_codeMarkRadio.addView(b);
			m_codeMarkRadio.check(1);
			m_codeMarkRadio.setLayoutParams(
					new LinearLayout.LayoutParams(WC, WC));
			l1 = new LinearLayout(m_context);
			l1.addView(m_codeMarkRadio);
			nrow.addView(l1);
			m_layout.addView(nrow);

			// スケール色の選択
			nrow = new TableRow(m_context);
			nrow.addView(makeText("\n" + getText(R.string.codeColor)));
			b = new RadioButton(m_context);
			// Colour ids 0 to 4 are the values getCodeColor returns and setCodeColor accepts, in
			// button order.
			b.setId(0);
			b.setText(getText(R.string.white));
			b.setTextColor(FONT_COLOR);
			m_codeColorRadio.addView(b);
			b = new RadioButton(m_context);
			b.setId(1);
			b.setText(getText(R.string.black));
			b.setTextColor(FONT_COLOR);
			m_codeColorRadio.addView(b);
			b = new RadioButton(m_context);
			b.setId(2);
			b.setText(getText(R.string.keyboardColor)); 
			b.setTextColor(FONT_COLOR);
			m_codeColorRadio.addView(b);
			b = new RadioButton(m_context);
			b.setId(3);
			b.setText(getText(R.string.realColor));
			b.setTextColor(FONT_COLOR);
			m_codeColorRadio.addView(b);
			b = new RadioButton(m_context);
			b.setId(4);
			b.setText(getText(R.string.colorGuitarPiano));
			b.setTextColor(FONT_COLOR);
			m_codeColorRadio.addView(b);
			m_codeColorRadio.check(0);
			m_codeColorRadio.setLayoutParams(
					new LinearLayout.LayoutParams(WC, WC));
			LinearLayout lColor = new LinearLayout(m_context);
			lColor.setOrientation(LinearLayout.VERTICAL);
			lColor.addView(m_codeColorRadio);
			nrow.addView(lColor);
			m_layout.addView(nrow);
			
			// 音声
			// Spinner ArrayAdapter
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
					m_context, 
					android.R.layout.simple_spinner_item);
			
			spinnerAdapter.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
			// Guitarを先頭に追加
			spinnerAdapter.add("Guitar(default)");
			// 追加リスト
			for(int i = 0; i < soundNList.size(); i++) {
				// Names follow the fixed first entry, so soundNList item i sits at spinner
				// position i + 1; an empty list leaves only the default entry at position 0.
				spinnerAdapter.add(soundNList.get(i));
			}
			// The spinner is created even when the list is empty, so the sound getter and setter
			// still work; in that case it is simply never added to the table.
			m_soundSpinner = new Spinner(m_context);
			m_soundSpinner.setAdapter(spinnerAdapter);
			m_soundSpinner.setSelection(0);
			m_soundSpinner.setLayoutParams(
					new LinearLayout.LayoutParams(WC, WC));
			// The sound title, spinner and change-note rows appear only when at least one extra
			// sound name exists.
			if(soundNList.size() > 0) {
				// 音声選択 Title
				nrow = new TableRow(m_context);				
				nrow.addView(makeText("\n" + getText(R.string.SoundSelect),16,
						Gravity.CENTER), span2);
				m_layout.addView(nrow);

				nrow = new TableRow(m_context);		
				l1 = new LinearLayout(m_context);
				l1.addView(m_soundSpinner);
				l1.setGravity(Gravity.CENTER);
				nrow.addView(l1,span2);
				m_layout.addView(nrow);
				// 変更時の記述
				nrow = new TableRow(m_context);		
				nrow.addView(makeText(getText(R.string.SoundSelectChenge), 14, Gravity.CENTER), span2);
				m_layout.addView(nrow);
			}
			// An empty full-width row is left at the bottom of the table as spacing.
			nrow = new TableRow(m_context);		
			nrow.addView(makeText(""), span2);
			m_layout.addView(nrow);
		}catch(Exception e) {}
	}
	
	public View getView() {
		return m_layout2;
	}
	// ミュートの状態
	// ON:true
	public boolean getMute() {
		// getCheckedRadioButtonId gives -1 when nothing is checked, which this getter and the four
		// like it report as false.
		if(m_muteRadio.getCheckedRadioButtonId() == 0) {
			return true;
		}
		return false;
	}
	// バイブ
	// ON:true
	public boolean getVib() {
		if(m_vibRadio.getCheckedRadioButtonId() == 0) {
			return true;
		}
		return false;
	}
	// バイブレート
	// ON:true
	public boolean getVibrato() {
		if(m_vibratoRadio.getCheckedRadioButtonId() == 0) {
			return true;
		}
		return false;
	}
	// スケール表示
	// ON:true
	public boolean getCodeView() {
		if(m_codeViewRadio.getCheckedRadioButtonId() == 0) {
			return true;
		}
		return false;
	}
	// スケールマーク
	// ON:true
	public boolean getCodeMark() {
		if(m_codeMarkRadio.getCheckedRadioButtonId() == 0) {
			return true;
		}
		return false;
	}
	// スケール表示カラー
	public int getCodeColor() {
		// Gives -1 if no colour button is checked.
		return m_codeColorRadio.getCheckedRadioButtonId(); // 0~4
	}
	// サウンドリソースID
	public int getSoundId() {
		// contentsは1オフセットになってるが、戻す時に補正
		return m_soundSpinner.getSelectedItemPosition() - 1; // -1:Guitar(default)
	}

	// 以下get対応set
	// ON:true
	public void setMute(boolean b) {
		// false checks the OFF button, so after setMute(b), getMute returns b; the other boolean
		// setters work the same way.
		if(b) {
			m_muteRadio.check(0);
		}else {
			m_muteRadio.check(1);
		}
	}
	// バイブ
	// ON:true
	public void setVib(boolean b) {
		if(b) {
			m_vibRadio.check(0);
		}else {
			m_vibRadio.check(1);
		}
	}
	// バイブレート
	// ON:true
	public void setVibrato(boolean b) {
		if(b) {
			m_vibratoRadio.check(0);
		}else {
			m_vibratoRadio.check(1);
		}
	}
	// スケール表示
	// ON:true
	public void setCodeView(boolean b) {
		if(b) {
			m_codeViewRadio.check(0);
		}else {
			m_codeViewRadio.check(1);
		}
	}
	// スケールマーク
	// ON:true
	public void setCodeMark(boolean b) {
		if(b) {
			m_codeMarkRadio.check(0);
		}else {
			m_codeMarkRadio.check(1);
		}
	}
	// スケール表示カラー
	public void setCodeColor(int value) {
		// Values outside 0 to 4 are ignored, leaving the current choice unchanged.
		if(value >= 0 && value <= 4) {
			m_codeColorRadio.check(value); // 0~4
		}
	}
	// サウンドリソースID
	public void setSoundId(int value) {
		// contentsは1オフセットになってるが、読み込番号補正
		m_soundSpinner.setSelection(value+1); // -1:Guitar(default)
	}
	
	// assistance
	private TextView makeText(String str, float size, int align, int color) {
		// Full form of the helper; the shorter overloads fill in left alignment, size 14 and the
		// black font colour.
		TextView t = new TextView(m_context);
		t.setText(str);
		// The size is in scaled pixels, so the title's 24 and the labels' 14 follow the user's
		// font scale.
		t.setTextSize(size);
		t.setTextColor(color);
		t.setGravity(align);
		return t;
	}
	private TextView makeText(String str, float size, int align) {
		return makeText(str, size, align, FONT_COLOR);
	}
	private TextView makeText(String str, float size) {
		return makeText(str, size, Gravity.LEFT, FONT_COLOR);
	}
	private TextView makeText(String str) {
		return makeText(str, 14, Gravity.LEFT, FONT_COLOR);
	}
	private String getText(int id) {
		// toString drops any styling from the resource text, so labels and buttons get plain
		// strings.
		return m_context.getText(id).toString();
	}
	
}
