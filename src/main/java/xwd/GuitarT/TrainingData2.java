package xwd.GuitarT;

/** training-data */
public class TrainingData2 {

	/**
	 * 音階練習・メジャースケール
	 */
	public final static int[][] SCALE_7_PATTARN_C_MAJOR = {
		{7, 9, 11, 29, 31, 48, 49, 51, 68, 69, 71, 87, 89, 91, 107, 109, 111},
		{9, 11, 12, 29, 31, 32, 49, 51, 69, 71, 73, 89, 91, 93, 109, 111, 112},
		{11, 12, 14, 31, 32, 34, 51, 53, 71, 73, 74, 91, 93, 94, 111, 112, 114},
		{0, 2, 4, 22, 24, 41, 43, 44, 61, 62, 64, 81, 82, 84, 100, 102, 104},
		{2, 4, 6, 24, 25, 43, 44, 46, 62, 64, 66, 82, 84, 86, 102, 104, 106},
		{4, 6, 7, 24, 25, 27, 44, 46, 64, 66, 68, 84, 86, 87, 104, 106, 107},
		{6, 7, 9, 27, 29, 46, 48, 49, 66, 68, 69, 86, 87, 89, 106, 107, 109},
	};

	/**
	 * 音階練習・メロディック・マイナースケール
	 */
	public final static int[][] SCALE_7_PATTARN_MELODIC_MINOR = {
		{3, 4, 6, 7, 24, 26, 43, 44, 46, 65, 66, 84, 86, 88, 104, 106, 107},
		{6, 7, 9, 26, 28, 29, 46, 48, 65, 66, 68, 69, 86, 88, 106, 107, 109},
		{7, 9, 11, 28, 29, 31, 48, 50, 68, 69, 71, 88, 90, 91, 107, 109, 111},
		{9, 11, 13, 29, 31, 32, 50, 52, 69, 71, 73, 90, 91, 93, 109, 111, 113},
		{11, 13, 15, 31, 32, 34, 50, 52, 53, 71, 73, 90, 91, 93, 94, 111, 113},
		{1, 3, 4, 22, 24, 40, 41, 43, 44, 61, 63, 81, 82, 84, 101, 103, 104},
		{3, 4, 6, 24, 26, 43, 44, 46, 63, 65, 66, 82, 84, 86, 103, 104, 106},
	};

	/**
	 * 音階練習・ハーモニック・マイナースケール
	 */
	public final static int[][] SCALE_7_PATTARN_HARMONIC_MINOR = {
		{3, 4, 6, 7, 24, 25, 43, 44, 46, 65, 66, 84, 86, 87, 104, 106, 107},
		{6, 7, 9, 28, 29, 46, 48, 49, 65, 66, 68, 69, 86, 87, 106, 107, 109},
		{7, 9, 11, 28, 29, 31, 48, 49, 68, 69, 71, 87, 90, 91, 107, 109, 111},
		{9, 11, 12, 29, 31, 32, 49, 52, 69, 71, 73, 90, 91, 93, 109, 111, 112},
		{11, 12, 15, 31, 32, 34, 52, 53, 71, 73, 74, 90, 91, 93, 94, 111, 112},
		{0, 3, 4, 22, 24, 40, 41, 43, 44, 61, 62, 81, 82, 84, 100, 103, 104},
		{3, 4, 6, 24, 25, 43, 44, 46, 62, 65, 66, 82, 84, 86, 103, 104, 106},
	};

	/**
	 * This returns one row of the scale table chosen by gridid, with the row picked by
	 * pattarn_num.
	 */
	public  static int[] getScaleFret(int gridid, int pattarn_num){
		int[] pat;
		// A gridid of 1 picks melodic minor, 2 picks harmonic minor, and any other value picks C
		// major.
		switch (gridid){
		case  1:
			// The bound 7 matches the row count of each table, and anything out of range falls
			// back to row 0.
			if (pattarn_num<7 && pattarn_num>=0){
				pat = SCALE_7_PATTARN_MELODIC_MINOR[pattarn_num];
			}else{
				pat = SCALE_7_PATTARN_MELODIC_MINOR[0];
			}
			break;			
		case  2:
			if (pattarn_num<7 && pattarn_num>=0){
				pat = SCALE_7_PATTARN_HARMONIC_MINOR[pattarn_num];
			}else{
				pat = SCALE_7_PATTARN_HARMONIC_MINOR[0];
			}
			break;			
		default:
			if (pattarn_num<7 && pattarn_num>=0){
				pat = SCALE_7_PATTARN_C_MAJOR[pattarn_num];
			}else{
				pat = SCALE_7_PATTARN_C_MAJOR[0];
			}
			break;			
		}
		// The table row itself is returned rather than a copy, so writing into it changes the
		// table for every caller.
		return pat;
	}
	
}
