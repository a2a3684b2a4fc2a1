/*
 * Builds the scale-practice dialog's view: a black TableLayout with a scale-type spinner and a
 * pattern spinner on top, then label and value rows for tempo, finger speed and repeat count.
 * Choosing in either spinner sends the current scale and pattern indexes to MainLayout, first as a
 * start fret read from TrainingData.SCALE_START_FRET[scale][pattern] and then as a scale change.
 * The constructor builds every view, so the public setters and getters depend on it having run;
 * the setters also keep the shown text in string fields.
 */
package xwd.GuitarT;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

//「スケール練習」のダイアログ（GuitarTrainig）のレイアウトデータを保持するクラス
public class TrainingScaleDialogLayout {

    private TableLayout m_layout;

    private final static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

    private final static int FONT_COLOR = Color.rgb(255, 255, 255);
    private final static int BACK_COLOR = Color.rgb(0, 0, 0);

    /**
     * Text last shown in the three value cells; tempo and tap start empty, and loop starts at "1".
     */
    private String             m_tempoStr;
    private String             m_loopStr;
    private String             m_tapStr;

    private Context            m_context;
    private Spinner            m_scaleSpinner;
    private Spinner            m_pattarnSpinner;
    private TextView           m_tempoText;
    private TextView           m_loopText;
    private TextView           m_tapText;

    private MainLayout m_mainL;

    /**
     * Fields are set before makeLayout because makeView reads the context and the three strings,
     * and its listeners use m_mainL.
     */
    public TrainingScaleDialogLayout(Context c, MainLayout mL) {
        m_context = c;
        m_layout  = new TableLayout(m_context);
        m_layout.setKeepScreenOn(true);
        m_layout.setBackgroundColor(BACK_COLOR);
        m_tempoStr  = "";
        m_loopStr   = "1";
        m_tapStr    = "";
        m_mainL = mL;
        makeLayout();
    }

    //ダイアログのより詳細なデザインをここで行う
    private void makeView() {
        //テンポ、押弦速度、ループ回数
        m_tempoText   = makeText(m_tempoStr,   16.0f, Gravity.RIGHT);
        m_tapText     = makeText(m_tapStr,     16.0f, Gravity.RIGHT);
        m_loopText    = makeText(m_loopStr,    16.0f, Gravity.RIGHT);

        //スケール種類
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_context,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Order fixes the scale index: 0 C major, 1 melodic minor, 2 harmonic minor; that index is
        // the first subscript of SCALE_START_FRET and the value given to changeScaleString.
        String[] strs = new String[] {
                getText(R.string.sevenPattarnCMajorScale),
                getText(R.string.sevenPattarnMelodicMinorScale),
                getText(R.string.sevenPattarnHarmonicMinorScale)
        };
        int i;
        for (i = 0; i < strs.length; i++) {
            adapter.add(strs[i]);
        }
        m_scaleSpinner = new Spinner(m_context);
        m_scaleSpinner.setAdapter(adapter);
        m_scaleSpinner.setSelection(0);
        m_scaleSpinner. setLayoutParams(new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        m_scaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                                       final int position, final long id) {
                //スケールデータを更新してポジション表示を更新
                GuitarTrainingBase.getInstance().changeScaleString(position);
                // The fret is looked up with the pattern spinner's current index, e.g. scale 1
                // with pattern 2 reads SCALE_START_FRET[1][2]; it is set before changeScale
                // receives the same pair.
                m_mainL.scaleFretChange(TrainingData.SCALE_START_FRET[position][getPattarn()]);
                m_mainL.changeScale(position, getPattarn());
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {}
        });

        //パターン
        adapter  = new ArrayAdapter<String>(m_context, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Builds 8 labels: indices 0 to 6 read "Pattarn 1" to "Pattarn 7" and index 7 is "Pattarn
        // ALL", so index i means pattern i+1 and SCALE_START_FRET needs 8 entries per scale.
        String[] strs2 = new String[8];
        for (i = 1; i < 8; i++) strs2[i - 1] = "Pattarn " + i;
        strs2[7] = "Pattarn ALL";
        for (i = 0; i < strs2.length; i++) {
            adapter.add(strs2[i]);
        }
        m_pattarnSpinner = new Spinner(m_context);
        m_pattarnSpinner.setAdapter(adapter);
        m_pattarnSpinner.setSelection(0);
        m_pattarnSpinner. setLayoutParams(new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        m_pattarnSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                                       final int position, final long id) {
                // Same steps as the scale listener with roles swapped: the pattern comes from this
                // selection and the scale from the other spinner; changeScaleString is not called
                // here.
                m_mainL.scaleFretChange(TrainingData.SCALE_START_FRET[getScaleType()][position]);
                m_mainL.changeScale(getScaleType(), position);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {}
        });
        m_pattarnSpinner.setClickable(false);

    }

    //レイアウトを確定させる
    private void makeLayout() {
        // Any exception while building is swallowed, which can leave the table partly filled and
        // later-used fields null.
        try {
            m_layout.removeAllViews();
            // Must run first, since it creates the spinners and value TextViews placed in the rows
            // below.
            makeView();

            //スケール種類・パターン（2列にまたがる）
            TableRow.LayoutParams tblparam = new TableRow.LayoutParams();
            // One params object with span 2 serves both spinner rows, so each spinner stretches
            // across the label and value columns of the rows below.
            tblparam.span = 2;
            TableRow row0 = new TableRow(m_context);
            row0.addView(m_scaleSpinner, tblparam);
            m_layout.addView(row0);
            TableRow rowL = new TableRow(m_context);
            rowL.addView(m_pattarnSpinner, tblparam);
            m_layout.addView(rowL);
            TableRow row1 = new TableRow(m_context);
            row1.addView(makeText(getText(R.string.tempo),             16.0f));
            row1.addView(m_tempoText);
            m_layout.addView(row1);
            TableRow row3 = new TableRow(m_context);
            row3.addView(makeText(getText(R.string.fingerSpeed) + "   ",16.0f));
            row3.addView(m_tapText);
            m_layout.addView(row3);
            // Rows appear in the order added, so finger speed (row3) shows above repeat count
            // (row2).
            TableRow row2 = new TableRow(m_context);
            row2.addView(makeText(getText(R.string.repeatNum),         16.0f));
            row2.addView(m_loopText);
            m_layout.addView(row2);

        } catch (Exception e) {}
    }

    //レイアウトのビューを返す
    public View getView() {
        return m_layout;
    }

    //テンポ設定
    public void setTempo(String str) {
        m_tempoStr = str;
        m_tempoText.setText(str);
    }

    //押弦の早さ設定
    public void setVelocity(boolean vel) {
        // Both choices carry the same leading spaces before the resource text; the result is
        // stored and shown in the right-aligned cell.
        if (vel) m_tapStr = "                 " + getText(R.string.fingerFast);
        else     m_tapStr = "                 " + getText(R.string.fingerSlow);
        m_tapText.setText(m_tapStr);
    }

    //繰り返し回数設定
    public void setLoopCount(int num) {
        // Counts below 1 are ignored, so setLoopCount(0) keeps the previous value, initially "1".
        if (num >= 1) {
            m_loopStr = "" + num;
            m_loopText.setText(m_loopStr);
        }
    }

    //スケール種類設定
    public void setScaleType(int type) {
        // A changed selection reaches the listener set in makeView, which updates MainLayout as a
        // user choice would.
        m_scaleSpinner.setSelection(type);
    }

    // パターン設定
    public void setPattarn(int pattarn) {
        m_pattarnSpinner.setSelection(pattarn);
    }

    //現在のスケール種類を取得するゲッター
    public int getScaleType() {
        // Falls back to 0, the first scale, if reading the spinner throws, such as when it was
        // never created.
        try {
            return m_scaleSpinner.getSelectedItemPosition();
        } catch (Exception e) {}
        return 0;
    }

    // 現在のパターンを取得する
    public int getPattarn() {
        try {
            return m_pattarnSpinner.getSelectedItemPosition();
        } catch (Exception e) {}
        return 0;
    }

    //テキスト生成（詳細指定）
    private TextView makeText(String str, float size, int gravity) {
        TextView text = new TextView(m_context);
        text.setText(str);
        text.setTextSize(size);
        text.setTextColor(FONT_COLOR);
        text.setGravity(gravity);
        return text;
    }

    //テキスト生成（サイズ指定変形版）
    private TextView makeText(String str, float size) {
        return makeText(str, size, Gravity.LEFT);
    }

    //テキスト生成（標準版）
    private TextView makeText(String str) {
        return makeText(str, 14.0f, Gravity.LEFT);
    }

    //文字列リソースを取得する
    private String getText(int num) {
        return m_context.getString(num);
    }

}
