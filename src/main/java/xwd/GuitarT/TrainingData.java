package xwd.GuitarT;

import java.util.Arrays;

/** training-data */
public class TrainingData {

	/**
	 * The two high bits of an entry give its kind (group marker, step header, or a note when both
	 * are clear); 0x20 in a header plays its notes one per tick instead of together.
	 */
	private static final short PATTARN_GROUP = 0x80;
	private static final short STRING_PATTARN = 0x40;
	private static final short ONE_PLAY = 0x20;

	/**
	 * 1-based start fret of the window, [scale type][pattern 0-6, 7 = ALL starts at pattern 0].
	 * Each window (5 frets for C major, 6 for the minors) holds every note of its pattern.
	 */
	public final static int[][] SCALE_START_FRET = {
		{8, 10, 12, 1, 3, 5, 7, 8},
		{4, 6, 8, 10, 11, 1, 3, 4},
		{4, 6, 8, 10, 11, 1, 3, 4},
	};

	/**
	 * Melody training: steps of (string row, column) played one note per tick.
	 */
	private static final int[][][] MELODY = {
		{{4, 2}, {3, 1}, {3, 2}, {3, 1}},
		{{2, 1}, {3, 2}, {3, 1}, {4, 2}},
		{{4, 1}, {4, 2}, {3, 1}, {5, 2}},
		{{5, 0}, {5, 2}, {4, 1}, {4, 2}},
	};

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

	/**
	 * A note entry: row 0 is the top string of six, the column counts from the window's left.
	 */
	private static short note(int row, int column) {
		return (short)((row + 1) * 8 + (column + 1));
	}

	/**
	 * Mechanical training: one 97-entry block per finger order (a TrainingLayoutFree
	 * TRAINING_PATTARN row), walking from the bottom string up to the top and back down, four
	 * notes a string. Codes 10-13 give six rows counting up from (code-10)*6, codes 20-23 six rows
	 * counting down; random (or no pattern) gives all 24 rows shuffled.
	 */
	public static short[] getTraining1(int[] pattarn, boolean random) {
		int[] order;
		if (random || pattarn == null) {
			order = new int[24];
			for (int i = 0; i < 24; i++) {
				int rand = (int) Math.floor(Math.random() * (i + 1));
				order[i] = order[rand];
				order[rand] = i;
			}
		} else {
			order = new int[pattarn.length * 6];
			for (int i = 0; i < pattarn.length; i++) {
				for (int j = 0; j < 6; j++) {
					if (pattarn[i] < 20) order[i * 6 + j] = (pattarn[i] - 10) * 6 + j;
					else order[i * 6 + j] = (pattarn[i] - 20) * 6 + 5 - j;
				}
			}
		}
		short[] data = new short[order.length * 97];
		int k = 0;
		for (int p : order) {
			data[k++] = (short)(PATTARN_GROUP | (p + 1));
			for (int s = 0; s < 12; s++) {
				int row = s < 6 ? 5 - s : s - 6;
				for (int c = 0; c < 4; c++) {
					data[k++] = (short)(STRING_PATTARN | (p + 1));
					data[k++] = note(row, TrainingLayoutFree.TRAINING_PATTARN[p][c]);
				}
			}
		}
		return data;
	}

	/**
	 * Finger pair training: index + ring, then middle + pinky, on string 6 with string 5 (even
	 * id) or string 4 (odd id), carried up the strings and back down.
	 */
	public static short[] getTraining2(int pattarn) {
		int gap = (pattarn % 2 == 0) ? 1 : 2;
		int n = 6 - gap;
		short[] data = new short[1 + n * 12];
		int k = 0;
		data[k++] = (short)(PATTARN_GROUP | 1);
		for (int s = 0; s < n * 2; s++) {
			int row = s < n ? 5 - s : s - n + gap;
			for (int f = 0; f < 2; f++) {
				data[k++] = (short)(STRING_PATTARN | (pattarn + 1));
				data[k++] = note(row, f);
				data[k++] = note(row - gap, f + 2);
			}
		}
		return data;
	}

	/**
	 * Melody training: one block of one-note-per-tick steps.
	 */
	public static short[] getTraining3() {
		short[] data = new short[1 + MELODY.length * 5];
		int k = 0;
		data[k++] = (short)(PATTARN_GROUP | 1);
		for (int[][] step : MELODY) {
			data[k++] = (short)(STRING_PATTARN | ONE_PLAY | 1);
			for (int[] n : step) {
				data[k++] = note(n[0], n[1]);
			}
		}
		return data;
	}

	public static short[] get7PattarnCMajorScale(int pattarn) {
		return getScale(0, pattarn);
	}

	public static short[] get7PattarnMelodicMinorScale(int pattarn) {
		return getScale(1, pattarn);
	}

	public static short[] get7PattarnHarmonicMinorScale(int pattarn) {
		return getScale(2, pattarn);
	}

	/**
	 * Pattern 0-6 gives one 69-entry block; 7 (ALL) gives the seven blocks in order.
	 */
	private static short[] getScale(int type, int pattarn) {
		if (pattarn != 7) {
			return scaleBlock(type, pattarn);
		}
		short[] data = new short[7 * 69];
		for (int i = 0; i < 7; i++) {
			System.arraycopy(scaleBlock(type, i), 0, data, i * 69, 69);
		}
		return data;
	}

	/**
	 * A group marker for the pattern, then its 17 positions up in pitch and back down, one note
	 * a step, columns counted from the pattern's start fret.
	 */
	private static short[] scaleBlock(int type, int pattarn) {
		int[] frets = getScaleFret(type, pattarn);
		// pitch in the high bits, fret id in the low byte, so sorting orders the frets by pitch
		long[] up = new long[frets.length];
		for (int i = 0; i < frets.length; i++) {
			up[i] = (long) Fret.SOUND_ID[frets[i]] << 8 | frets[i];
		}
		Arrays.sort(up);
		int start = SCALE_START_FRET[type][pattarn] - 1;
		short[] data = new short[1 + up.length * 4];
		int k = 0;
		data[k++] = (short)(PATTARN_GROUP | (pattarn + 1));
		for (int s = 0; s < up.length * 2; s++) {
			int f = (int) (s < up.length ? up[s] : up[up.length * 2 - 1 - s]) & 0xff;
			data[k++] = (short)(STRING_PATTARN | (pattarn + 1));
			data[k++] = note(f / 20, f % 20 - start);
		}
		return data;
	}
}
