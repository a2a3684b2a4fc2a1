/*
 * Builds a two-column black results table: a pattern row, an answer header, the overall success
 * rate and rows for each finger sign. The training constructor shows the pattern as finger-sign
 * text, or a random label when randomFlag is set, and always writes four finger rows. The quiz
 * constructor shows a given name and writes finger rows only when exactly four counts are given,
 * else a spacer. Rates come from allProb and oneProb as a percentage with the raw counts, and
 * getView returns the finished table.
 */
package xwd.GuitarT;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;

//====================================================================================================
// 結果
//====================================================================================================

public class ResultLayout {
	//===================================================
	// メンバ
	//===================================================
	private Context m_context;
	/**
	 * Root of the table built by either constructor.
	 */
	private TableLayout m_layout;
	
	
	
	//===================================================
	// メソッド
	//===================================================
	
    //////////////////////////////
	// コンストラクタ(訓練)
    //////////////////////////////
	public ResultLayout( Context context, int[] pattarn, int[] trainingNum, int[] successNum, boolean randomFlag ) {
		// trainingNum and successNum need at least four entries each here; a shorter array throws,
		// and the catch leaves the rows built so far.
		try {
			m_context = context;
			m_layout = new TableLayout( context );
			m_layout.setBackgroundColor( Color.rgb( 0, 0, 0) );
			m_layout.setKeepScreenOn( true );
			
			//1段目(ﾊﾟﾀｰﾝ)
			TableRow tr = new TableRow( m_context );
			tr.addView( makeText( getText(R.string.pattarn)+"  ", 14, Gravity.CENTER ) );
			String patStr = "";
			// A random pattern ignores the pattern array.
			if( randomFlag )	patStr = "\""+getText(R.string.random)+"\"";
			else				patStr = pattarnStr(pattarn);
			tr.addView( makeText( patStr, 14 ) );
			m_layout.addView( tr );
			
			//2段目(訓練回答)
			tr = new TableRow( m_context );
			// The empty first cell puts the answer header in the second column.
			tr.addView( makeText( "" ) );
			tr.addView( makeText( getText(R.string.trainAnswer), 14 ) );
			m_layout.addView( tr );
			
			//3段目(総合)
			tr = new TableRow( m_context );
			tr.addView( makeText( getText(R.string.all), 14, Gravity.CENTER ) );
			tr.addView( makeText( allProb( trainingNum, successNum ), 14 ) );
			m_layout.addView( tr );
			
			//4-7段目(指サイン)
			tr = new TableRow( m_context );
			tr.addView( makeText( getText(R.string.fingerSign1), 14, Gravity.CENTER ) );
			tr.addView( makeText( oneProb( trainingNum[0], successNum[0] ), 14 ) );
			m_layout.addView( tr );
			tr = new TableRow( m_context );
			tr.addView( makeText( getText(R.string.fingerSign2), 14, Gravity.CENTER ) );
			tr.addView( makeText( oneProb( trainingNum[1], successNum[1] ), 14 ) );
			m_layout.addView( tr );
			tr = new TableRow( m_context );
			tr.addView( makeText( getText(R.string.fingerSign3), 14, Gravity.CENTER ) );
			tr.addView( makeText( oneProb( trainingNum[2], successNum[2] ), 14 ) );
			m_layout.addView( tr );
			tr = new TableRow( m_context );
			tr.addView( makeText( getText(R.string.fingerSign4), 14, Gravity.CENTER ) );
			tr.addView( makeText( oneProb( trainingNum[3], successNum[3] ), 14 ) );
			m_layout.addView( tr );
			
		} catch( Exception e ) {
		}
	}	
	
	
    //////////////////////////////
	// コンストラクタ(ｸｲｽﾞ)
    //////////////////////////////
	public ResultLayout( Context context, String nameStr, int[] trainingNum, int[] successNum ) {
		try {
			m_context = context;
			m_layout = new TableLayout( context );
			m_layout.setBackgroundColor( Color.rgb( 0, 0, 0) );
			m_layout.setKeepScreenOn( true );
			
			TableRow.LayoutParams lp = new TableRow.LayoutParams();
			// Span of 2 lets single-cell spacer rows stretch over both columns.
			lp.span = 2;
			
			//1段目(ﾊﾟﾀｰﾝ名)
			TableRow tr = new TableRow( m_context );
			tr.addView( makeText( getText(R.string.pattarn)+"  ", 14, Gravity.CENTER ) );
			tr.addView( makeText( nameStr, 14 ) );
			m_layout.addView( tr );
			
			//2段目
			tr = new TableRow( m_context );
			tr.addView( makeText( "" ), lp );
			m_layout.addView( tr );
			
			//3段目(訓練回答)
			tr = new TableRow( m_context );
			// The padding spaces widen both columns.
			tr.addView( makeText( "                       " ) );
			tr.addView( makeText( getText(R.string.trainAnswer)+"               ", 14 ) );
			m_layout.addView( tr );
			
			//4段目(総合)
			tr = new TableRow( m_context );
			tr.addView( makeText( getText(R.string.all), 14, Gravity.CENTER ) );
			tr.addView( makeText( allProb( trainingNum, successNum ), 14 ) );
			m_layout.addView( tr );
			
			//5-8段目(指サイン)
			if( trainingNum.length == 4 ) {
				tr = new TableRow( m_context );
				tr.addView( makeText( getText(R.string.fingerSign1), 14, Gravity.CENTER ) );
				tr.addView( makeText( oneProb( trainingNum[0], successNum[0] ), 14 ) );
				m_layout.addView( tr );
				tr = new TableRow( m_context );
				tr.addView( makeText( getText(R.string.fingerSign2), 14, Gravity.CENTER ) );
				tr.addView( makeText( oneProb( trainingNum[1], successNum[1] ), 14 ) );
				m_layout.addView( tr );
				tr = new TableRow( m_context );
				tr.addView( makeText( getText(R.string.fingerSign3), 14, Gravity.CENTER ) );
				tr.addView( makeText( oneProb( trainingNum[2], successNum[2] ), 14 ) );
				m_layout.addView( tr );
				tr = new TableRow( m_context );
				tr.addView( makeText( getText(R.string.fingerSign4), 14, Gravity.CENTER ) );
				tr.addView( makeText( oneProb( trainingNum[3], successNum[3] ), 14 ) );
				m_layout.addView( tr );
			}
			else {
				tr = new TableRow( m_context );
				tr.addView( makeText( "" ), lp );
				m_layout.addView( tr );
			}
			
		} catch( Exception e ) {
		}
	}
	
    //////////////////////////////
	// ﾊﾟﾀｰﾝ文字列作成
    //////////////////////////////
	public static String pattarnStr( int[] pattarn ) {
		String str = "";
		try {
			// An empty array throws, and the catch returns "" with no quotes.
			if( pattarn.length <= 0 )	throw new Exception("length \"0\"");
			// Builds a quoted, dash-joined list; e.g. {10, 21} gives the first sign, a dash, then
			// the second sign between bars, all in quotes.
			str += '\"' + fingerText(pattarn[0]);
			for( int i=1; i < pattarn.length; i++ ) {
				str += "-" + fingerText(pattarn[i]);
			}
			str += '\"';
			
		} catch( Exception e ) {
		}
		return str;
	}
	
    //////////////////////////////
	// 指サイン文字列取得
    //////////////////////////////
	private static String fingerText( int value ) {
		String str="";
		switch( value ) {
		// Codes 10-13 give plain finger-sign labels, and codes 20-23 give the same labels between
		// bars; any other value gives "".
		case 10:	str = GuitarTrainingBase.getInstance().getString(R.string.fingerSign1);	break;
		case 11:	str = GuitarTrainingBase.getInstance().getString(R.string.fingerSign2);	break;
		case 12:	str = GuitarTrainingBase.getInstance().getString(R.string.fingerSign3);	break;
		case 13:	str = GuitarTrainingBase.getInstance().getString(R.string.fingerSign4);	break;
		case 20:	str = "|" + GuitarTrainingBase.getInstance().getString(R.string.fingerSign1) + "|";	break;
		case 21:	str = "|" + GuitarTrainingBase.getInstance().getString(R.string.fingerSign2) + "|";	break;
		case 22:	str = "|" + GuitarTrainingBase.getInstance().getString(R.string.fingerSign3) + "|";	break;
		case 23:	str = "|" + GuitarTrainingBase.getInstance().getString(R.string.fingerSign4) + "|";	break;
		}
		return str;
	}
	
    //////////////////////////////
	// 総合正解率文字列作成
    //////////////////////////////
	private String allProb( int[] trainingNum, int[] successNum ) {
		String str = "Err";
		try {
			//形式
			DecimalFormat formatP = new DecimalFormat();
			// The percent pattern multiplies by 100 and keeps at most one decimal; e.g. 7/9 gives
			// "77.8%".
			formatP.applyPattern("##0.#%");
			DecimalFormat formatS = new DecimalFormat();
			formatS.applyPattern("0");
			
			float trainNum = 0.0f;
			float successSum = 0.0f;
			// Sums over trainingNum's length, so successNum must be at least as long.
			for( int i=0; i < trainingNum.length; i++ ) {
				trainNum += trainingNum[i];
				successSum += successNum[i];
			}
			
			float temp = trainNum;
			// A zero total is divided by 1 instead, giving "0%(0/0)" rather than NaN.
			if( temp == 0 )	temp = 1.0f;
			str = formatP.format( successSum/temp )
			+ "(" + formatS.format( successSum ) + "/" + formatS.format( trainNum ) + ")";
			
		} catch( Exception e ) {
		}
		return str;
	}
	
    //////////////////////////////
	// 1つの正解率文字列作成
    //////////////////////////////
	private String oneProb( float trainNum, float successNum ) {
		String str = "Err";
		try {
			//形式
			DecimalFormat formatP = new DecimalFormat();
			formatP.applyPattern("##0.#%");
			DecimalFormat formatS = new DecimalFormat();
			formatS.applyPattern("0");
			
			float temp = trainNum;
			if( temp == 0 )	temp = 1.0f;
			// e.g. 3 of 4 gives "75%(3/4)".
			str = formatP.format( successNum/temp )
			+ "(" + formatS.format( successNum ) + "/" + formatS.format( trainNum ) + ")";
			
		} catch( Exception e ) {
		}
		return str;
	}
	
	
    //////////////////////////////
	// 確認画面取得
    //////////////////////////////
	public View getView() {
		return m_layout;
	}

    //////////////////////////////
	// テキスト
    //////////////////////////////
	private TextView makeText( String str, float fontSize, int grav ) {
		
		TextView text = new TextView( m_context );
		text.setText( str );
		text.setTextSize( fontSize );
		text.setTextColor( Color.rgb( 218, 218, 218) );
		text.setGravity( grav );
		return text;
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
		// toString drops any styling from the resource text.
		return m_context.getText( id ).toString();
	}

}
