/*
 * Checks the note streams TrainingData builds for each training kind, without starting the
 * activity. Each stream is a flat short array. A block header has bit 0x80 with the pattern number
 * in its low bits, and a step marker has bit 0x40. Each note packs its string as note / 8 and its
 * fret column as note % 8, both offset by 1. The expected strings, columns, frets and pitches are
 * rebuilt from the app's own tables: TRAINING_PATTARN, SCALE_START_FRET, getScaleFret and
 * Fret.SOUND_ID.
 */
package xwd.GuitarT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the training data rests on, as the players read it. */
@RunWith(RobolectricTestRunner.class)
public class TrainingDataTest {
	/**
	 * The string row for each group of four steps, from row 5 down to row 0 and back up: 12 groups
	 * for the 48 steps of a block.
	 */
	private static final int[] WALK = {5, 4, 3, 2, 1, 0, 0, 1, 2, 3, 4, 5};

	@Test
	public void mechanicalBlocksWalkTheStringsInTheFingerOrder() {
		// index finger normal (rows 0..5), then ring finger reversed (rows 17..12)
		short[] d = TrainingData.getTraining1(new int[] {10, 22}, false);
		// Each block is 97 shorts, a header plus 48 steps of a marker and one note; this pattern
		// yields 12 blocks.
		assertEquals(12 * 97, d.length);
		int[] rows = {0, 1, 2, 3, 4, 5, 17, 16, 15, 14, 13, 12};
		for (int b = 0; b < rows.length; b++) {
			int p = rows[b];
			// The header carries the row plus one, for example 0x80 | 18 for row 17.
			assertEquals(0x80 | (p + 1), d[b * 97]);
			for (int s = 0; s < 48; s++) {
				assertEquals(0x40 | (p + 1), d[b * 97 + 1 + 2 * s]);
				int note = d[b * 97 + 2 + 2 * s];
				assertEquals(WALK[s / 4], note / 8 - 1);
				// The column follows the row's four-entry finger order, repeating every four
				// steps.
				assertEquals(TrainingLayoutFree.TRAINING_PATTARN[p][s % 4], note % 8 - 1);
			}
		}
		// no pattern, or random: every one of the 24 orders once
		for (short[] r : new short[][] {TrainingData.getTraining1(null, false),
				TrainingData.getTraining1(new int[] {10}, true)}) {
			Set<Integer> seen = new HashSet<Integer>();
			for (int b = 0; b < 24; b++) {
				// The low five bits of a header are the row plus one, so 24 distinct values means
				// each row appears exactly once.
				seen.add(r[b * 97] & 0x1f);
			}
			assertEquals(24 * 97, r.length);
			assertEquals(24, seen.size());
		}
	}

	@Test
	public void fingerPairsPressTwoStringsTogether() {
		short[] six5 = TrainingData.getTraining2(0);
		short[] six4 = TrainingData.getTraining2(1);
		assertEquals(0x81, six5[0]);
		// index on string 6 with ring on string 5, then middle with pinky
		assertArrayEquals(new short[] {0x41, 6 * 8 + 1, 5 * 8 + 3, 0x41, 6 * 8 + 2, 5 * 8 + 4},
				java.util.Arrays.copyOfRange(six5, 1, 7));
		assertArrayEquals(new short[] {0x42, 6 * 8 + 1, 4 * 8 + 3},
				java.util.Arrays.copyOfRange(six4, 1, 4));
		// up to the top string and back: the last pair is on strings 6 and 5 (or 4) again
		assertEquals(1 + 10 * 6, six5.length);
		assertEquals(1 + 8 * 6, six4.length);
		assertEquals(6 * 8 + 2, six5[six5.length - 2]);
		assertEquals(4 * 8 + 4, six4[six4.length - 1]);
	}

	@Test
	public void melodyStepsPlayOneNotePerTick() {
		short[] d = TrainingData.getTraining3();
		assertEquals(0x81, d[0]);
		int notes = 0;
		for (int i = 1; i < d.length; i++) {
			// A marker (top bits 01) in this stream always has bit 0x20 set; any other value is a
			// note with both top bits clear.
			if ((d[i] & 0xC0) == 0x40) {
				assertEquals(0x20, d[i] & 0x20);
			} else {
				assertEquals(0, d[i] & 0xC0);
				// within four frets
				assertTrue(d[i] % 8 >= 1 && d[i] % 8 <= 4);
				notes++;
			}
		}
		assertEquals(16, notes);
	}

	@Test
	public void scaleBlocksGoUpAndDownInsideTheirWindow() {
		for (int type = 0; type < 3; type++) {
			int window = type == 0 ? 5 : 6;
			short[] all = type == 0 ? TrainingData.get7PattarnCMajorScale(7)
					: type == 1 ? TrainingData.get7PattarnMelodicMinorScale(7)
					: TrainingData.get7PattarnHarmonicMinorScale(7);
			// Pattern 7 gives all seven patterns back to back, each 69 shorts: a header and 34
			// steps of marker and note.
			assertEquals(7 * 69, all.length);
			// The start-fret table has an eighth entry equal to the first.
			assertEquals(TrainingData.SCALE_START_FRET[type][0], TrainingData.SCALE_START_FRET[type][7]);
			for (int p = 0; p < 7; p++) {
				short[] one = type == 0 ? TrainingData.get7PattarnCMajorScale(p)
						: type == 1 ? TrainingData.get7PattarnMelodicMinorScale(p)
						: TrainingData.get7PattarnHarmonicMinorScale(p);
				assertArrayEquals(one, java.util.Arrays.copyOfRange(all, p * 69, p * 69 + 69));
				assertEquals(0x80 | (p + 1), one[0]);
				Set<Integer> frets = new HashSet<Integer>();
				int last = -1;
				for (int s = 0; s < 34; s++) {
					assertEquals(0x40 | (p + 1), one[1 + 2 * s]);
					int note = one[2 + 2 * s];
					int col = note % 8 - 1;
					assertTrue(col >= 0 && col < window);
					// Maps row and column to an index in Fret.SOUND_ID, with 20 entries per
					// string. For example, note 9 (row 0, column 0) with start fret 7 gives 0 * 20
					// + 0 + 7 - 1 = 6.
					int fret = (note / 8 - 1) * 20 + col + TrainingData.SCALE_START_FRET[type][p] - 1;
					frets.add(fret);
					int pitch = Fret.SOUND_ID[fret];
					// up in pitch for 17 steps, then back down
					if (s > 0 && s != 17) {
						assertTrue(s < 17 ? pitch > last : pitch < last);
					}
					last = pitch;
				}
				Set<Integer> table = new HashSet<Integer>();
				for (int f : TrainingData.getScaleFret(type, p)) {
					table.add(f);
				}
				// The frets played are exactly the scale table's frets for that type and pattern,
				// with none missing or extra.
				assertEquals(table, frets);
			}
		}
	}
}
