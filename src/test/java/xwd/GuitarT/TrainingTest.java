package xwd.GuitarT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToneGenerator;

/** The trainings from the app's menu to their result. */
public class TrainingTest extends AppTest {
	private static final int MOLE = Color.rgb(140, 90, 40);
	private static final int HIT = Color.rgb(40, 200, 60);
	private static final int MISS = Color.rgb(90, 110, 160);

	/** Picks 120 bpm in the metronome dialog; cancel keeps the choice. */
	private void fastTempo() {
		menu(102);
		choose(dialogSpinner(), 6);
		button(AlertDialog.BUTTON_NEGATIVE);
	}

	/** Hits the moles on screen until count hits are made; returns the hits made. */
	private int hitMoles(int count, int columns, int rows) {
		return hitMoles(count, columns, rows, false);
	}

	/** The same, first touching beside a mole (a miss) when missFirst. */
	private int hitMoles(int count, int columns, int rows, boolean missFirst) {
		int hits = 0;
		long end = System.currentTimeMillis() + 30000;
		while (hits < count && System.currentTimeMillis() < end) {
			Bitmap s = screen();
			for (int col = 0; col < columns; col++) {
				for (int row = 0; row < rows; row++) {
					int[] xy = new int[] {s.getWidth() * (2 * col + 1) / (2 * columns),
							s.getHeight() * (2 * row + 1) / (2 * rows)};
					if (s.getPixel(xy[0], xy[1]) == MOLE && hits < count) {
						if (missFirst) {
							tap(new int[] {xy[0], (xy[1] + s.getHeight() / 2) % s.getHeight()});
							assertEquals(MISS, screen().getPixel(xy[0], xy[1]));
						}
						tap(xy);
						assertEquals(HIT, screen().getPixel(xy[0], xy[1]));
						hits++;
					}
				}
			}
			Host.idle(30);
		}
		return hits;
	}

	private List<String> result(AlertDialog d) {
		assertEquals(string(R.string.trainingResult), org.robolectric.Shadows.shadowOf(d).getTitle().toString());
		return texts(d.getWindow().getDecorView());
	}

	@Test
	public void mechanicalTrainingScoresHitsAndEndsWithBack() {
		start();
		fastTempo();
		menu(101);
		button(AlertDialog.BUTTON_POSITIVE);
		// the first lead-in beat sounds a tone
		Host.idle(600);
		assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());
		// a touch beside the mole marks it missed; it still counts once hit
		assertEquals(2, hitMoles(2, 4, 6, true));
		key(KeyEvent.KEYCODE_BACK);
		List<String> r = result(dialog());
		assertTrue(r.toString(), r.contains("\"" + string(R.string.fingerSign1) + "\""));
		assertTrue(r.toString(), r.get(r.indexOf(string(R.string.all)) + 1).contains("(2/"));
		// the walk starts on the bottom string with index, middle, ...: both hits were 1 and 2
		assertTrue(r.get(r.indexOf(string(R.string.fingerSign1)) + 1).endsWith("(1/1)"));
		assertTrue(r.get(r.indexOf(string(R.string.fingerSign2)) + 1).endsWith("(1/1)"));

		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, hitMoles(1, 4, 6));
		key(KeyEvent.KEYCODE_BACK);
		button(AlertDialog.BUTTON_NEGATIVE);
		touch(MotionEvent.ACTION_DOWN, cell(1, 2));
		assertEquals(41, sounding(board(), 2));
	}

	@Test
	public void trainingOffersToSwitchToFourFrets() {
		start();
		settings();
		choose(control(string(R.string.fretNumConf), Spinner.class), 3);
		ok();
		assertEquals(5, board().getFretNum());
		menu(101);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(string(R.string.trainingWarning)));
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(4, board().getFretNum());
		assertEquals(string(R.string.trainingMechanical),
				dialogSpinner().getSelectedItem());
	}

	/** Runs the training at position kind to its result, hitting count moles. */
	private List<String> playThrough(int kind, int count) {
		start();
		fastTempo();
		menu(101);
		choose(dialogSpinner(), kind);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(count, hitMoles(count, 4, 6));
		return result(nextDialog(20000));
	}

	@Test
	public void fingerPairTrainingPlaysThroughToItsResult() {
		List<String> r = playThrough(1, 2);
		// 20 steps of two notes
		assertTrue(r.toString(), r.get(r.indexOf(string(R.string.all)) + 1).endsWith("(2/40)"));
	}

	@Test
	@Config(qualifiers = "de")
	public void melodyTrainingPlaysThroughToItsResult() {
		List<String> r = playThrough(2, 3);
		assertTrue(r.toString(), r.contains(string(R.string.trainingMarioPattarn)));
		// the rate in the device's own number format
		assertEquals("18,8%(3/16)", r.get(r.indexOf(string(R.string.all)) + 1));
	}

	@Test
	public void aTrainingWithNoStepOnTheStringsEndsWithItsResult() {
		start();
		TrainingLayoutFree training = ReflectionHelpers.getField(app, "m_trainingLayout");
		// one step on the top string of six, which four strings lack, to be trained twice
		training.start(4, 4, 120, false, "top", 2, 0, new short[] {0x81, 0x41, 9},
				TrainingLayoutFree.TM_MECHANICAL);
		List<String> r = result(nextDialog(20000));
		assertTrue(r.toString(), r.get(r.indexOf(string(R.string.all)) + 1).endsWith("(0/0)"));
	}

	/** The frets the board marks as scale positions. */
	private int marked() {
		int n = 0;
		for (Fret f : (Fret[]) ReflectionHelpers.getField(board(), "fret")) {
			n += f.getScale() ? 1 : 0;
		}
		return n;
	}

	@Test
	public void scaleTrainingShowsPositionsAndMovesTheWindowWithEachPattern() {
		// all seven patterns in turn (a stored setting)
		RuntimeEnvironment.getApplication().getSharedPreferences("GuitarTraining", 0).edit()
				.putInt("sclPattarn", 7).commit();
		start();
		fastTempo();
		menu(105);
		assertEquals(5, board().getFretNum());
		assertEquals(7, Fret.getScapeXMin());
		assertEquals(17, marked());
		Spinner type = dialogSpinner();
		choose(type, 1);
		assertEquals(6, board().getFretNum());
		assertEquals(3, Fret.getScapeXMin());
		choose(type, 0);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, hitMoles(1, 5, 6));
		// after the first pattern's 34 steps the window moves to the second pattern
		long end = System.currentTimeMillis() + 25000;
		while (Fret.getScapeXMin() != 9 && System.currentTimeMillis() < end) {
			Host.idle(50);
		}
		assertEquals(9, Fret.getScapeXMin());
		key(KeyEvent.KEYCODE_BACK);
		List<String> r = result(dialog());
		assertTrue(r.contains(string(R.string.sevenPattarnCMajorScale)));
		assertTrue(r.toString(), r.get(r.indexOf(string(R.string.all)) + 1).contains("(1/"));
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(7, Fret.getScapeXMin());
		Host.idle(6000);
		key(KeyEvent.KEYCODE_BACK);
		button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, marked());

		menu(105);
		assertEquals(17, marked());
		button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, marked());
		// unless the settings keep them
		settings();
		click(control(string(R.string.trainingScaleViewSave), android.widget.CheckBox.class));
		ok();
		menu(105);
		button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(17, marked());
	}
}
