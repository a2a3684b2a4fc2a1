/*
 * Builds a scrolling help page for the app entirely in code, with a white background. The
 * constructor first decodes drawable resources into ImageViews. makeLayout then appends rows of
 * headings, body text and pictures to one TableLayout, which is wrapped in the ScrollView that
 * getView hands out. All text comes from string resources through the getText helper and becomes
 * TextViews through the makeText overloads, which default to 14, left-aligned, black. The table
 * has two columns: nearly every row uses a shared span-2 parameter so that its single child fills
 * the width, and only two rows put one view in each column.
 */
package xwd.GuitarT;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Keeps no state beyond the view tree it builds, and nothing is rebuilt after construction. To
 * change the help content, edit makeLayout and the string and drawable resources; the finished
 * page can only be reached through getView.
 */
public class HelpLayout {

	/**
	 * Opaque black text on an opaque white background. Every makeText overload except the
	 * four-argument one passes FONT_COLOR, so only the lines that request a gray colour look
	 * different.
	 */
	private static final int FONT_COLOR = Color.rgb(0, 0, 0);
	/**
	 * Painted on the ScrollView, the outer table and the title's inner table, so the page stays
	 * white wherever no child view covers it.
	 */
	private static final int BACK_COLOR = Color.rgb(255, 255, 255);

	/**
	 * Used to construct every view and to look up resources. It is assigned before loadBitmap and
	 * makeLayout run because both depend on it.
	 */
	private Context m_context;
	/**
	 * Fourteen picture views addressed by slot, not by drawable name. loadBitmap fixes which
	 * drawable sits in which slot, and makeLayout refers to the slots by literal index.
	 */
	private ImageView m_imageViews[];
	/**
	 * Slot 0 holds the mole drawable and slot 1 the hit drawable; both are placed beside the title
	 * text.
	 */
	private ImageView m_moleView[];
	/**
	 * The single table that receives every help row, in the order makeLayout adds them from top to
	 * bottom.
	 */
	private TableLayout m_layout;
	/**
	 * The root view returned by getView; its only child is m_layout.
	 */
	private ScrollView m_scrollView;

	public HelpLayout(Context context) {
		m_context = context;

		// Must run before makeLayout, which reads m_imageViews and m_moleView by index and would
		// throw a NullPointerException if the arrays were not yet filled.
		loadBitmap();

		m_scrollView = new ScrollView(context);
		m_layout = new TableLayout(context);
		m_layout.setBackgroundColor(BACK_COLOR);
		// Keeps the device screen awake for as long as this table is attached and visible, so a
		// long read is not cut off by the display timeout.
		m_layout.setKeepScreenOn(true);
		makeLayout();
		m_scrollView.setBackgroundColor(BACK_COLOR);
		// A ScrollView accepts a single direct child, so every row goes into m_layout rather than
		// into the ScrollView itself.
		m_scrollView.addView(m_layout);
	}

	/**
	 * Returns the same instance on every call. An Android view can have only one parent, so the
	 * caller must detach it from one container before adding it to another; otherwise addView
	 * throws IllegalStateException.
	 */
	public ScrollView getView() {
		return m_scrollView;
	}

	/**
	 * Decodes every bitmap synchronously on the calling thread, at the size the resource decoder
	 * yields, so construction time and memory grow with each image added here.
	 */
	private void loadBitmap() {
		m_imageViews = new ImageView[14];
		Resources res = m_context.getResources();
		for (int i = 0; i < m_imageViews.length; i++) {
			m_imageViews[i] = new ImageView(m_context);
			// Padding is given in raw pixels (40 left and right, 5 top and bottom), not
			// density-independent units, so the margin looks relatively smaller on denser screens.
			m_imageViews[i].setPadding(40, 5, 40, 5);
		}
		// Slot numbers do not follow the drawable numbering. For example, slot 7 holds help1 and
		// is the first picture on the page, under the screen description. Adding a picture means
		// raising the array length of 14 and assigning the new slot here.
		m_imageViews[0]
				.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.help8));
		m_imageViews[1]
				.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.help18));
		m_imageViews[2]
				.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.help10));
		m_imageViews[3]
				.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.help11));
		m_imageViews[4]
				.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.help12));
		m_imageViews[5]
				.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.help13));
		m_imageViews[6]
				.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.help14));
		m_imageViews[7]
				.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.help1));
		m_imageViews[8]
				.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.help16));
		m_imageViews[9]
				.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.help17));
		m_imageViews[10]
				.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.help19));
		m_imageViews[11]
				.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.help21));
		m_imageViews[12]
				.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.help22));
		m_imageViews[13]
				.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.help23));

		// These two views are separate from m_imageViews: they have only 10-pixel side padding and
		// no vertical padding, which keeps the title row compact.
		m_moleView = new ImageView[2];
		m_moleView[0] = new ImageView(m_context);
		m_moleView[1] = new ImageView(m_context);
		m_moleView[0].setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.mole));
		m_moleView[1].setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.hit));
		m_moleView[0].setPadding(10, 0, 10, 0);
		m_moleView[1].setPadding(10, 0, 10, 0);
	}

	private void makeLayout() {
		TableRow row = null;
		TableRow rowT = null;
		TextView textView = null;
		// One LayoutParams object shared by nearly every row in the page. With span 2, a row's
		// single child covers both table columns. Sharing is possible only because nothing changes
		// this object after span is set; editing it later would affect every view that uses it.
		TableRow.LayoutParams row2 = new TableRow.LayoutParams();
		row2.span = 2;

		// タイトル行
		row = new TableRow(m_context);
		// The title gets its own nested table. Its three cells (image, text column, image)
		// therefore form columns inside that inner table, and the outer table keeps just the two
		// columns the rest of the rows are built for.
		TableLayout tableTemp = new TableLayout(m_context);
		tableTemp.setBackgroundColor(BACK_COLOR);

		rowT = new TableRow(m_context);
		LinearLayout linearTemp = new LinearLayout(m_context);
		// Stacks the app name, the version line and the link text vertically in the middle cell of
		// the title row.
		linearTemp.setOrientation(LinearLayout.VERTICAL);
		linearTemp.addView(makeText(getText(R.string.app_name), 20, Gravity.CENTER));
		// Builds the version line by concatenating strings; the resource text is placed between
		// literal "--version " and "--" markers.
		linearTemp.addView(makeText("--version " + getText(R.string.version) + "--",
				18, Gravity.CENTER));

		// The single space is only a placeholder; setText a few steps below replaces it with the
		// parsed HTML.
		textView = makeText(" ", 16, Gravity.CENTER);
		// LinkMovementMethod makes the link spans produced by Html.fromHtml react to taps. Without
		// it the links would be drawn but would not open.
		MovementMethod mMethod = LinkMovementMethod.getInstance();
		textView.setMovementMethod(mMethod);
		// The single-argument Html.fromHtml parses the resource string's markup into styled spans,
		// including clickable links. This is the only text in the page rendered from HTML; every
		// other line is plain text.
		CharSequence htmlChar = Html.fromHtml(getText(R.string.helpPayDL) + "\n");
		textView.setText(htmlChar);

		linearTemp.addView(textView);

		// Add order decides the left-to-right layout: the hit picture on the left, the text column
		// in the centre, the mole picture on the right.
		rowT.addView(m_moleView[1]);
		rowT.addView(linearTemp);
		rowT.addView(m_moleView[0]);
		rowT.setGravity(Gravity.CENTER);
		tableTemp.addView(rowT);
		row.setGravity(Gravity.CENTER);
		// row2 is applied to the inner table itself so the whole title block spans both outer
		// columns, and CENTER gravity on the row centres it horizontally.
		row.addView(tableTemp, row2);
		m_layout.addView(row);

		// 画面の説明
		row = new TableRow(m_context);
		// Heading pattern used throughout: a leading "\n" leaves a blank line above the heading.
		// Size 18 marks major sections, 16 marks subsections, and body lines fall back to 14.
		row.addView(makeText("\n" + getText(R.string.helpScreen), 18), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.setGravity(Gravity.CENTER);
		// Picture rows combine CENTER gravity with the span-2 parameter, so the image sits centred
		// across the full width instead of in the first column.
		row.addView(m_imageViews[7], row2);
		m_layout.addView(row);

		// 弾き方
		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpMovement), 18), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpMovement1)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.setGravity(Gravity.CENTER);
		row.addView(m_imageViews[0], row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		// Image captions use size 14 with CENTER gravity so they line up under the centred picture
		// above them.
		row.addView(makeText(getText(R.string.helpMovement2), 14, Gravity.CENTER), row2);
		m_layout.addView(row);

		// ストローク
		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpStroke), 18), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpStroke1), 14), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpStroke2), 14), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpStroke3), 14), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.setGravity(Gravity.CENTER);
		row.addView(m_imageViews[13], row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpStroke4), 14), row2);
		m_layout.addView(row);

		// ビブラート
		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpVibrato), 18), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpVibrato1), 14), row2);
		m_layout.addView(row);

		// トレーニング画面
		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpTraining), 18), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.setGravity(Gravity.CENTER);
		row.addView(m_imageViews[1], row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpTraining1), 14, Gravity.CENTER), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		// The four-argument overload is the only way to change the colour. Color.rgb(64, 64, 64)
		// gives dark gray, used here and in later sections to set notes apart from normal black
		// body text.
		row.addView(makeText("\n" + getText(R.string.helpTraining2), 14, Gravity.LEFT,
				Color.rgb(64, 64, 64)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpTraining3), 14, Gravity.LEFT,
				Color.rgb(64, 64, 64)), row2);
		m_layout.addView(row);

		// トレーニングの選択
		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpSelectTraining), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpSelectTraining1), 14), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpSelectTraining2), 14), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpSelectTraining3), 14), row2);
		m_layout.addView(row);

		// トレーニングの開始
		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpStartTrain), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpStartTrain1)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpMechanicalOnly)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.setGravity(Gravity.CENTER);
		row.addView(m_imageViews[2], row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpStartTrain2), 14, Gravity.CENTER),
				row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpStartTrain3)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.setGravity(Gravity.CENTER);
		row.addView(m_imageViews[3], row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpStartTrain4)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.setGravity(Gravity.CENTER);
		// One of only two rows without row2. Slots 4 and 5 each take one column, side by side, and
		// this layout is what gives the outer table its second column.
		row.addView(m_imageViews[4]);
		row.addView(m_imageViews[5]);
		m_layout.addView(row);
		row = new TableRow(m_context);
		// Each caption lands in the same column as the picture above it: caption 5 under slot 4,
		// caption 6 under slot 5.
		row.addView(makeText(getText(R.string.helpStartTrain5), 14, Gravity.CENTER));
		row.addView(makeText(getText(R.string.helpStartTrain6), 14, Gravity.CENTER));
		m_layout.addView(row);
		row = new TableRow(m_context);
		// A body line with a leading "\n" at the default size 14 adds paragraph spacing without
		// making the text a heading.
		row.addView(makeText("\n" + getText(R.string.helpStartTrain7)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.setGravity(Gravity.CENTER);
		row.addView(m_imageViews[6], row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpStartTrain8)), row2);
		m_layout.addView(row);

		// トレーニングの設定
		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpTrainingSetting0), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		// A size-16 subheading with no leading "\n" sits directly under the previous heading, with
		// no blank line between them.
		row.addView(makeText(getText(R.string.helpTrainTempo), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpTrainTempo1)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpTrainTempo2)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpFingerSpeed), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpFingerSpeed1)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpFingerSpeed2)), row2);
		m_layout.addView(row);

		row = new TableRow(m_context);
		// Starts a second group of training settings. Pattern and graph explanations follow as
		// plain 14-size lines until the next heading.
		row.addView(makeText("\n" + getText(R.string.helpTrainingSetting1), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpTrainPattarn), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpTrainPattarn1)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpTrainPattarn2)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpPattarnGraph)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpPattarnGraph1)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpPattarnGraph2)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpPattarnGraph3)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpPattarnGraph4)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpPattarnGraph5)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpPattarnGraph6)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpTrainPattarn3)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpTrainPattarn4)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpTrainPattarn5)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpTrainPattarn6)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpTryView), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpTryView1)), row2);
		m_layout.addView(row);

		// 個別のトレーニングの設定
		row = new TableRow(m_context);
		// Each per-training block follows the same sequence: heading, centred screenshot, size-14
		// description, then size-16 subheadings with their body lines.
		row.addView(makeText("\n" + getText(R.string.helpTrainingSetting2), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.setGravity(Gravity.CENTER);
		row.addView(m_imageViews[11], row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpKuppaInfo), 14), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpKuppaLoop), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpKuppaLoop1)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpKuppaLoop2)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpKuppaFirstStrings), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpKuppaFirstStrings1)), row2);
		m_layout.addView(row);

		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpTrainingSetting3), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.setGravity(Gravity.CENTER);
		row.addView(m_imageViews[12], row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpMarioInfo), 14), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpMarioLoop), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpMarioLoop1)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpMarioLoop2)), row2);
		m_layout.addView(row);

		// スケール
		row = new TableRow(m_context);
		// The scale section lists three types, each as a size-16 title followed by one body line,
		// and ends with a gray note.
		row.addView(makeText("\n" + getText(R.string.helpScale), 18), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpScaleType0), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpScale7PCM1)), row2);
		m_layout.addView(row);

		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpScaleType1), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpScaleMelodic)), row2);
		m_layout.addView(row);

		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpScaleType2), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpScaleHarmonic)), row2);
		m_layout.addView(row);

		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpScaleNote1), 14, Gravity.LEFT,
				Color.rgb(64, 64, 64)), row2);
		m_layout.addView(row);

		// テンポ
		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpTempo), 18), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.setGravity(Gravity.CENTER);
		// Slot 8 illustrates the tempo section. No other row adds this view, which matters because
		// adding one ImageView to a second row would throw IllegalStateException.
		row.addView(m_imageViews[8], row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		// These two strings also appear in the training-settings section. Text can repeat freely
		// because each makeText call creates a new TextView, whereas a picture view can have only
		// one parent.
		row.addView(makeText(getText(R.string.helpTrainTempo1)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpTrainTempo2)), row2);
		m_layout.addView(row);

		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpTempoStart), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpTempoStart1)), row2);
		m_layout.addView(row);

		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpTempoStop), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpTempoStop1)), row2);
		m_layout.addView(row);

		// フレットと弦の表示
		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpFretStrings), 18), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpStringNum), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpStringNum1), 14), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpStringNum2), 14), row2);
		m_layout.addView(row);

		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpFretNum), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpFretNum1)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpFretNum2)), row2);
		m_layout.addView(row);

		// ストロークの時間
		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpStrokeTime), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpStrokeTime1)), row2);
		m_layout.addView(row);

		// フレットスクロール
		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpFretScroll), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpFretScroll1)), row2);
		m_layout.addView(row);

		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpFretScroll2), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpFretScroll3)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpFretScroll4)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpFretScroll5)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpFretScroll6)), row2);
		m_layout.addView(row);

		// 音量スクロール
		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpVolumeScroll), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpVolumeScroll1)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpVolumeScroll2)), row2);
		m_layout.addView(row);

		row = new TableRow(m_context);
		// A size-18 heading that groups the mute, vibration, note-name and colour subsections that
		// follow it.
		row.addView(makeText("\n" + getText(R.string.helpSoundView), 18), row2);
		m_layout.addView(row);

		// ミュート
		row = new TableRow(m_context);
		// This subheading is the first line under the heading above, so it has no leading "\n".
		row.addView(makeText(getText(R.string.helpMute), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpMuteOn)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpMuteOff)), row2);
		m_layout.addView(row);

		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpVib), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpVibOn)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpVibOff)), row2);
		m_layout.addView(row);

		// 音名表示
		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpCode), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpCodeOn)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpCodeOff)), row2);
		m_layout.addView(row);

		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpCodeMark), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpCodeMarkOn)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpCodeMarkOff)), row2);
		m_layout.addView(row);

		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpCodeColor), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpCodeColor1)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpCodeColor2)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpCodeColor3)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpCodeColor4)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpCodeColor5)), row2);
		m_layout.addView(row);

		// 演奏の記録
		row = new TableRow(m_context);
		row.addView(makeText("\n" + getText(R.string.helpRecord), 18), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpRecordStart), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpRecordStart1)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpRecordStart2)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpRecordStart3)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpRecordStart4)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpRecordStart5)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		// The last two lines of the recording section use the gray note colour, matching the note
		// style of the training and scale sections.
		row.addView(makeText(getText(R.string.helpRecordStart6), 14, Gravity.LEFT,
				Color.rgb(64, 64, 64)), row2);
		m_layout.addView(row);

		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpRecordStart7), 14, Gravity.LEFT,
				Color.rgb(64, 64, 64)), row2);
		m_layout.addView(row);

		// 演奏の再生
		row = new TableRow(m_context);
		// The playback section is the last block added, so it appears at the bottom of the
		// scrolled page.
		row.addView(makeText("\n" + getText(R.string.helpRecordPlay), 16), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpRecordPlay1)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpRecordPlay2)), row2);
		m_layout.addView(row);
		row = new TableRow(m_context);
		row.addView(makeText(getText(R.string.helpRecordPlay3)), row2);
		m_layout.addView(row);
	}

	/**
	 * The base overload that every other one calls. setTextSize with a bare float uses scaled
	 * pixels, so the text follows the user's font-size setting. Gravity positions the text inside
	 * its own TextView, while row gravity positions the views within the row.
	 */
	private TextView makeText(String str, float size, int gravity, int color) {
		TextView text = new TextView(m_context);
		// The String is set as plain text, so markup inside it is shown literally; only the title
		// link goes through Html.fromHtml.
		text.setText(str);
		text.setTextSize(size);
		text.setTextColor(color);
		text.setGravity(gravity);
		return text;
	}

	private TextView makeText(String str, float size, int gravity) {
		// Fills in FONT_COLOR, giving black text with the caller's size and alignment.
		return makeText(str, size, gravity, FONT_COLOR);
	}

	private TextView makeText(String str, float size) {
		// Fills in left alignment and black text; used for headings and subheadings.
		return makeText(str, size, Gravity.LEFT, FONT_COLOR);
	}

	private TextView makeText(String str) {
		// Fills in every default: makeText(s) becomes makeText(s, 14, Gravity.LEFT, FONT_COLOR),
		// the body-text style.
		return makeText(str, 14, Gravity.LEFT, FONT_COLOR);
	}

	/**
	 * Context.getText returns a CharSequence that may carry styling spans; toString drops them, so
	 * any styling in a resource is lost. An unknown id makes the lookup throw
	 * Resources.NotFoundException.
	 */
	private String getText(int id) {
		return m_context.getText(id).toString();
	}
}
