/*
 * Holds app-wide flags and the maximum recording time, 60000 milliseconds.
 */
package xwd.GuitarT;

public class GuitarTSystem {
	// デバッグ関係改変フラグ
	public final static boolean DEBUG	= false;
	// 制限フラグ
	public final static boolean LIMIT = true;
	
	/*
	 * 最大の録音時間（ミリ秒）
	 */
	public final static long MAX_RECORD_TIME = 1000 * 60 * 1;
	
}
