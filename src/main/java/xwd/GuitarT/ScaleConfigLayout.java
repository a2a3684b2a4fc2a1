/*
 * Builds a scale-training settings screen: a title, a repeat-count spinner with values 1 to 10, a
 * graph-save checkbox and a blank row. The table sits inside a full-size, centered LinearLayout,
 * and getView returns that outer layout. The set and get methods turn between counts or flags and
 * the widgets' state; they fall back to defaults when the widgets failed to build.
 */
package xwd.GuitarT;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

//====================================================================================================
// スケール設定画面
//====================================================================================================

public class ScaleConfigLayout {
	//===================================================
	// 定数
	//===================================================
	private static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	
	private static final int FONT_COLOR = Color.rgb( 0, 0, 0);
	private static final int BACK_COLOR = Color.rgb( 240, 240, 240);
	/**
	 * Grey used only for the repeat-count label.
	 */
	private static final int BAN_COLOR = Color.rgb( 128, 128, 128);
	

	//===================================================
	// メンバ
	//===================================================
	private Context m_context;
	/**
	 * Outer container that centers the table and keeps the screen on; this is what getView
	 * returns.
	 */
	private LinearLayout m_layout2;
	private TableLayout m_layout;
	private Spinner m_loopCountSpinner;
	private CheckBox m_scaleSaveBox;
	
	
	
	//===================================================
	// メソッド
	//===================================================
	
    //////////////////////////////
	// コンストラクタ
    //////////////////////////////
	public ScaleConfigLayout( Context context ) {
		try {
			m_context = context;
			makeLayout();
			
		} catch( Exception e ) {
		}
	}
	
    //////////////////////////////
	// レイアウト作成
    //////////////////////////////
	private void makeLayout() {
		try {
			m_layout = new TableLayout( m_context );
			m_layout2 = new LinearLayout( m_context );
			m_layout2.setBackgroundColor( BACK_COLOR );
			m_layout2.setKeepScreenOn( true );
			// Fills its parent in both directions, so centering places the table in the middle of
			// the screen.
			m_layout2.setLayoutParams(new LinearLayout.LayoutParams(FP, FP));
			m_layout2.setGravity( Gravity.CENTER );
			m_layout.setBackgroundColor( BACK_COLOR );
			m_layout2.addView( m_layout );
			
			
			TableRow.LayoutParams lp = new TableRow.LayoutParams();
			// Span of 2 lets the title and blank rows stretch over both columns.
			lp.span = 2;
			
			
			//1段目(訓練設定)
			TableRow tr = new TableRow( m_context );
			tr.addView( makeText( getText(R.string.trainingScale), 24, Gravity.CENTER ), lp );
			m_layout.addView( tr );
			
			//2段目(ﾙｰﾌﾟ回数)
			tr = new TableRow( m_context );
			// The label begins with a newline before its text.
			String str = "\n" + getText(R.string.repeatNum);
			tr.addView( makeText( str, 14, Gravity.LEFT, BAN_COLOR ) );					//ﾙｰﾌﾟ回数
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>( m_context, android.R.layout.simple_spinner_item );
			adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
			// Spinner position i stands for a count of i+1, a mapping that setLoopCount and
			// getLoopCount both rely on.
			String[] str1 = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", };
			for( int i=0; i < str1.length; i++ ) {
				adapter.add( str1[i] );
			}
			m_loopCountSpinner = new Spinner( m_context );
			m_loopCountSpinner.setAdapter( adapter );
			m_loopCountSpinner.setSelection( 0 );
			m_loopCountSpinner.setClickable( false );
			// The wrapper layout right-aligns the spinner within its cell.
			LinearLayout tempLayout = new LinearLayout( m_context );
			tempLayout.setGravity( Gravity.RIGHT );
			tempLayout.addView( m_loopCountSpinner );
			tr.addView( tempLayout );
			m_layout.addView( tr );
			
			//3段目(ｸﾞﾗﾌ保存)
			tr = new TableRow( m_context );
			str = "\n" + getText(R.string.trainingScaleViewSave);
			tr.addView( makeText( str ) );
			m_scaleSaveBox = new CheckBox( m_context );
			m_scaleSaveBox.setChecked( false );
			m_scaleSaveBox.setTextColor( FONT_COLOR );
			m_scaleSaveBox.setGravity( Gravity.RIGHT );
			// Same right-aligning wrapper, this time for the checkbox.
			tempLayout = new LinearLayout( m_context );
			tempLayout.setGravity( Gravity.RIGHT );
			tempLayout.addView( m_scaleSaveBox );
			tr.addView( tempLayout );
			m_layout.addView( tr );
			
			//4段目(空白)
			tr = new TableRow( m_context );
			tr.addView( makeText( "" ), lp );
			m_layout.addView( tr );
			
			
		} catch( Exception e ) {
		}
	}
	
	
    //////////////////////////////
	// 画面取得
    //////////////////////////////
	public View getView() {
		return m_layout2;
	}

    //////////////////////////////
	// 繰り返し回数指定
    //////////////////////////////
	public void setLoopCount( int value ) {
		try {
			// Out-of-range values select a count of 1; e.g. 0 or 11 both make getLoopCount return
			// 1.
			if( value > 10 || value < 1 )	m_loopCountSpinner.setSelection( 0 );
			else							m_loopCountSpinner.setSelection( value-1 );
		} catch( Exception e ) {
		}
	}
	public int getLoopCount() {
		int retValue=0;
		try {
			// Turns position back into a count; if the spinner was never built, the catch leaves
			// the result at 0.
			retValue = m_loopCountSpinner.getSelectedItemPosition() + 1;
		} catch( Exception e ) {
		}
		return retValue;
	}
	
    //////////////////////////////
	// スケールのｸﾞﾗﾌ保存
    //////////////////////////////
	public void setGraficSave( boolean value ) {
		try {
			m_scaleSaveBox.setChecked( value );
		} catch( Exception e ) {
		}
	}
	public boolean getGraficSave() {
		boolean retValue=false;
		try {
			// Stays false if the checkbox was never built.
			retValue = m_scaleSaveBox.isChecked();
		} catch( Exception e ) {
		}
		return retValue;
	}
	
    //////////////////////////////
	// テキスト作成
    //////////////////////////////
	private TextView makeText( String str, float fontSize, int grav, int color ) {
		TextView text = new TextView( m_context );
		text.setText( str );
		text.setTextSize( fontSize );
		text.setTextColor( color );
		text.setGravity( grav );
		return text;
	}
	private TextView makeText( String str, float fontSize, int grav ) {
		return makeText( str, fontSize, grav, FONT_COLOR );
	}
	private TextView makeText( String str, float fontSize ) {
		return makeText( str, fontSize, Gravity.LEFT );
	}
	private TextView makeText( String str ) {
		return makeText( str, 14, Gravity.LEFT );
	}


    //////////////////////////////
	// 文字列取得
    //////////////////////////////
	private String getText( int id ) {
		// Returns the plain string for the resource ID.
		return m_context.getString( id );
	}

}
