/*
 * Builds, entirely in code, a settings form with spinners for strings, frets and stroke time, a
 * button that starts fret scrolling and a volume-scroll checkbox. All of it sits inside a centered
 * white LinearLayout returned by getView. The form is a two-column table, with labels on the left
 * and controls right-aligned on the right; the title and checkbox rows span both columns. Getters
 * and setters translate between spinner positions and values, so the order of the adapter entries
 * fixes what each position means. Any exception while building is swallowed, so controls created
 * after the failing step stay null.
 */
package xwd.GuitarT;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * 弦・フレット　セッティング画面
 */

public class StringsConfigLayout {

    private static final int WC = LayoutParams.WRAP_CONTENT;
    private static final int FP = LayoutParams.FILL_PARENT;
    private static final int FONT_COLOR = Color.rgb(0, 0, 0);
    private static final int BACK_COLOR = Color.rgb(255, 255, 255);
    private Context m_context;
    private LinearLayout m_layout2;
    private TableLayout m_layout;
    private Spinner m_stringsSpinner;
    private Spinner m_fretSpinner;
    private Spinner m_strokeSpinner;
    private CheckBox m_scrollToVolume;


    public StringsConfigLayout(Context context) {
        m_context = context;
        makeLayout();
    }

    private void makeLayout() {
        try {
            m_layout = new TableLayout(m_context);

            m_layout2 = new LinearLayout(m_context);
            m_layout2.setBackgroundColor(BACK_COLOR);
            m_layout2.setKeepScreenOn(true);
            m_layout2.setLayoutParams(new LinearLayout.LayoutParams(FP, FP));
            m_layout2.setGravity(Gravity.CENTER);

            m_layout.setBackgroundColor(BACK_COLOR);
            m_layout2.addView(m_layout);

            // Shared by the title, checkbox and blank rows so each fills both table columns.
            TableRow.LayoutParams rowSpan2 = new TableRow.LayoutParams();
            rowSpan2.span = 2;

            TableRow row = new TableRow(m_context);
            // The title text is 24 sp and centered.
            row.addView(makeText(getText(R.string.fretString), 24f, Gravity.CENTER), rowSpan2);
            m_layout.addView(row);

            TableRow row1 = new TableRow(m_context);
            // The leading newline puts a blank line above the label.
            row1.addView(makeText("\n" + getText(R.string.stringNumConf)));

            ArrayAdapter<String> saAdapter = new ArrayAdapter<String>(m_context,
                    android.R.layout.simple_spinner_item);
            saAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Positions 0–2 must stay 4, 5 and 6 strings in this order, because getStrings adds 4
            // to the position.
            saAdapter.add(getText(R.string.changeStrings4));
            saAdapter.add(getText(R.string.changeStrings5));
            saAdapter.add(getText(R.string.changeStrings6));
            m_stringsSpinner = new Spinner(m_context);
            m_stringsSpinner.setAdapter(saAdapter);
            // Position 0, that is 4 strings, is the default until setStrings is called.
            m_stringsSpinner.setSelection(0);
            m_stringsSpinner.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));

            // Wrapping the spinner in a right-gravity LinearLayout pushes it to the right edge of
            // its table cell.
            LinearLayout tempLayout = new LinearLayout(m_context);
            tempLayout.addView(m_stringsSpinner);
            tempLayout.setGravity(Gravity.RIGHT);
            row1.addView(tempLayout);
            m_layout.addView(row1);

            TableRow row2 = new TableRow(m_context);
            row2.addView(makeText("\n" + getText(R.string.fretNumConf)));

            saAdapter = new ArrayAdapter<String>(m_context, android.R.layout.simple_spinner_item);
            saAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Six entries for 2 to 7 frets, padded with full-width spaces; position = frets − 2.
            for (int i = 2; i <= 7; i++) {
                saAdapter.add("　" + i + "　");
            }
            m_fretSpinner = new Spinner(m_context);
            m_fretSpinner.setAdapter(saAdapter);
            m_fretSpinner.setSelection(0);
            m_fretSpinner.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));
            tempLayout = new LinearLayout(m_context);
            tempLayout.addView(m_fretSpinner);
            tempLayout.setGravity(Gravity.RIGHT);
            row2.addView(tempLayout);
            m_layout.addView(row2);

            TableRow row3 = new TableRow(m_context);
            row3.addView(makeText("\n" + getText(R.string.strokeTime)));

            saAdapter = new ArrayAdapter<String>(m_context, android.R.layout.simple_spinner_item);
            saAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Entries follow STROKE_TIME_LIST order, so the selected position is the list index
            // that getStrokeTime returns.
            for (int i = 0; i < MainLayout.STROKE_TIME_LIST.length; i++) {
                saAdapter.add(" " + MainLayout.STROKE_TIME_LIST[i] + " ");
            }
            m_strokeSpinner = new Spinner(m_context);
            m_strokeSpinner.setAdapter(saAdapter);
            m_strokeSpinner.setSelection(0);
            m_strokeSpinner.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));
            tempLayout = new LinearLayout(m_context);
            tempLayout.addView(m_strokeSpinner);
            tempLayout.setGravity(Gravity.RIGHT);
            row3.addView(tempLayout);
            m_layout.addView(row3);

            TableRow row4 = new TableRow(m_context);
            row4.addView(makeText("\n" + getText(R.string.fretScroll) + "   "));

            Button button = new Button(m_context);
            button.setText(R.string.fretScrollStart);
            // Fixed at 200 px wide; the height wraps its text.
            button.setLayoutParams(new LinearLayout.LayoutParams(200, WC));

            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Any Exception from scrollStart is caught and dropped, so a failed start
                        // has no visible effect.
                        GuitarTrainingBase.getInstance().scrollStart();
                    } catch (Exception e) {
                    }
                }
            });
            tempLayout = new LinearLayout(m_context);
            tempLayout.addView(button);
            tempLayout.setGravity(Gravity.RIGHT);
            row4.addView(tempLayout);
            m_layout.addView(row4);

            TableRow row5 = new TableRow(m_context);
            // A nested table with a centered row keeps the label and checkbox together in the
            // middle of the spanned cell.
            TableLayout tempLayout2 = new TableLayout(m_context);
            TableRow tempRow = new TableRow(m_context);
            tempRow.setGravity(Gravity.CENTER);
            tempRow.addView(makeText("\n" + getText(R.string.volumeScroll) + "  "));
            m_scrollToVolume = new CheckBox(m_context);
            m_scrollToVolume.setChecked(false);
            m_scrollToVolume.setGravity(Gravity.RIGHT);
            tempRow.addView(m_scrollToVolume);
            tempLayout2.addView(tempRow);
            row5.addView(tempLayout2, rowSpan2);
            m_layout.addView(row5);

            TableRow row6 = new TableRow(m_context);
            // An empty 14 sp text adds one line of space at the bottom of the form.
            row6.addView(makeText(""), rowSpan2);
            m_layout.addView(row6);
        } catch (Exception e) {
        }
    }

    public View getView() {
        // Returns the outer wrapper, not the table, so the form is centered on screen.
        return m_layout2;
    }

    public int getStrings() {
        // Example: position 2 returns 6 strings.
        return m_stringsSpinner.getSelectedItemPosition() + 4;
    }

    public int getFret() {
        // Example: position 5 returns 7 frets.
        return m_fretSpinner.getSelectedItemPosition() + 2;
    }

    public int getStrokeTime() {
        // Returns the index into STROKE_TIME_LIST, not the listed value.
        return m_strokeSpinner.getSelectedItemPosition();
    }

    public boolean getVolumeUseType() {
        return m_scrollToVolume.isChecked();
    }

    public void setStrings(int value) {
        try {
            // Example: 6 selects position 2; the mapping only holds for values 4 to 6.
            m_stringsSpinner.setSelection(value - 4);
        } catch (Exception e) {
        }
    }

    public void setFret(int value) {
        try {
            // Example: 7 selects position 5.
            m_fretSpinner.setSelection(value - 2);
        } catch (Exception e) {
        }
    }

    public void setStrokeTime(int value) {
        try {
            m_strokeSpinner.setSelection(value);
        } catch (Exception e) {
        }
    }

    public void setVolumeUseType(boolean value) {
        try {
            m_scrollToVolume.setChecked(value);
        } catch (Exception e) {
        }
    }

    /**
     * All text helpers use black text; the shorter overloads default to left gravity, and the
     * one-argument form also defaults to 14 sp.
     */
    private TextView makeText(String str, float size, int param) {
        TextView text = new TextView(m_context);
        text.setText(str);
        text.setTextSize(size);
        text.setTextColor(FONT_COLOR);
        text.setGravity(param);
        return text;
    }

    private TextView makeText(String str, float size) {
        return makeText(str, size, Gravity.LEFT);
    }

    private TextView makeText(String str) {
        return makeText(str, 14f, Gravity.LEFT);
    }

    private String getText(int resId) {
        return m_context.getString(resId);
    }
}
