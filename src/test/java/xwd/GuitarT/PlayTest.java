/*
 * Tests the play jobs end to end: each test calls start() to bring up a fresh app with its window
 * at the neck's left end, then acts as the user with touches, keys, menu items, settings rows and
 * sensor events. Results are read from the board's sound player through reflection, from the
 * vibrator and toast shadows, and from the drawn screen. An expected fret id is the string row
 * times 20, plus the column, plus the window's left fret; for example row 2, column 1 at window 0
 * gives 41.
 */
package xwd.GuitarT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The play jobs from the app's start. */
public class PlayTest extends AppTest {
	/**
	 * Added to ACTION_POINTER_DOWN or ACTION_POINTER_UP, this marks pointer index 1, the second
	 * finger, as the one going down or up while pointer 0 stays held.
	 */
	private static final int POINTER_1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	@Test
	public void freePlaySoundsTheTouchedFretAndFollowsTheFinger() {
		start();
		MainLayout b = board();
		int[] a = cell(1, 2);
		touch(MotionEvent.ACTION_DOWN, a);
		// string 3 (row 2), fret 2 (column 1)
		assertEquals(41, sounding(b, 2));
		Vibrator vib = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(40, shadowOf(vib).getMilliseconds());
		Bitmap s = screen();
		assertTrue(lit(s.getPixel(a[0], a[1])));
		// the keyboard shadow lights the pressed key (A, a white key)
		assertEquals(Color.rgb(255, 225, 80), s.getPixel(a[0] - 30, a[1] - 30));

		int[] c = cell(2, 2);
		touch(MotionEvent.ACTION_MOVE, c);
		assertEquals(42, sounding(b, 2));
		int[] d = cell(0, 5);
		// Both pointers are listed, so the first finger's string must keep sounding 42 while the
		// second adds row 5, column 0, which is 100.
		touch(MotionEvent.ACTION_POINTER_DOWN | POINTER_1, c[0], c[1], d[0], d[1]);
		assertEquals(42, sounding(b, 2));
		assertEquals(100, sounding(b, 5));
		touch(MotionEvent.ACTION_POINTER_UP | POINTER_1, c[0], c[1], d[0], d[1]);
		assertEquals(-1, sounding(b, 5));
		assertEquals(42, sounding(b, 2));
		touch(MotionEvent.ACTION_UP, c);
		assertEquals(-1, sounding(b, 2));
		assertFalse(b.isSoundPlaying());
		assertFalse(lit(screen().getPixel(c[0], c[1])));
	}

	@Test
	public void muteSilencesTouches() {
		start();
		menu(103);
		// The text keeps its trailing space because option() compares the radio button's text
		// exactly.
		option(string(R.string.mute), "ON ");
		ok();
		assertTrue(board().getMute());
		touch(MotionEvent.ACTION_DOWN, cell(1, 2));
		assertFalse(board().isSoundPlaying());
	}

	/** Rows in the order their string got a new track while the stroke ran. */
	private List<Integer> strokeOrder(MainLayout b, int releasedKey) {
		// getField hands back the player's own array, not a copy, so the polling loop sees each
		// new track as it is set; the clone keeps the starting values to compare against.
		Object snd = ReflectionHelpers.getField(b, "m_sndrun");
		int[] tracks = ReflectionHelpers.getField(snd, "audioTrackIndex");
		int[] before = tracks.clone();
		// The stroke starts on the focus key's press, and the key released picks its direction:
		// focus runs top to bottom, camera runs bottom to top.
		app.onKeyDown(KeyEvent.KEYCODE_FOCUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS));
		app.onKeyUp(releasedKey, new KeyEvent(KeyEvent.ACTION_UP, releasedKey));
		List<Integer> order = new ArrayList<Integer>();
		// Polling every 2 ms for 900 ms records each row once, at the first change of its track
		// index.
		long end = System.currentTimeMillis() + 900;
		while (System.currentTimeMillis() < end) {
			for (int row = 0; row < 6; row++) {
				if (tracks[row] != before[row] && !order.contains(row)) {
					order.add(row);
				}
			}
			Host.idle(2);
		}
		return order;
	}

	@Test
	public void strumSoundsEachStringInTurn() {
		start();
		MainLayout b = board();
		touch(MotionEvent.ACTION_DOWN, cell(2, 1));
		// focus key: from the top string down
		assertEquals(List.of(0, 1, 2, 3, 4, 5), strokeOrder(b, KeyEvent.KEYCODE_FOCUS));
		// the held string sounds its fret, the others sound open
		assertEquals(22, sounding(b, 1));
		assertEquals(-1, sounding(b, 0));
		assertTrue(b.isSoundPlaying());
		// camera key: from the bottom string up
		assertEquals(List.of(5, 4, 3, 2, 1, 0), strokeOrder(b, KeyEvent.KEYCODE_CAMERA));
	}

	@Test
	public void shakingBendsASoundingNote() {
		// The accelerometer is registered with the shadow before start(), so it is present when
		// the app starts.
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);
		start();
		Object snd = ReflectionHelpers.getField(board(), "m_sndrun");
		// This is the player's live array, so each shake's effect on row 2 shows here without
		// reading it again.
		int[] bend = ReflectionHelpers.getField(snd, "sAddTime");
		// no note sounds: nothing bends
		shake(sm, accel, 15f);
		assertEquals(0, bend[2]);
		// vibrato off: nothing bends either
		settings();
		option(string(R.string.vibrato), "OFF ");
		ok();
		touch(MotionEvent.ACTION_DOWN, cell(1, 2));
		shake(sm, accel, 30f);
		assertEquals(0, bend[2]);
		settings();
		option(string(R.string.vibrato), "ON ");
		ok();
		shake(sm, accel, 45f);
		assertNotEquals(0, bend[2]);
	}

	private static void shake(SensorManager sm, Sensor accel, float x) {
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accel).setValues(new float[] {x, 0f, 0f}).build());
	}

	@Test
	public void volumeKeysShiftTheWindowOnlyWhenSet() {
		start();
		// With volume scrolling off, key() returns false because the app does not take the press,
		// and the window stays where it was.
		assertFalse(key(KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0, Fret.getScapeXMin());
		menu(103);
		click(control(string(R.string.volumeScroll), CheckBox.class));
		ok();
		assertTrue(key(KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(1, Fret.getScapeXMin());
		assertTrue(key(KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(2, Fret.getScapeXMin());
		assertTrue(key(KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(1, Fret.getScapeXMin());
		// a touch now plays one fret further up the neck
		touch(MotionEvent.ACTION_DOWN, cell(0, 5));
		// Row 5, column 0 at window 1 gives 5 * 20 + 0 + 1 = 101.
		assertEquals(101, sounding(board(), 5));
	}

	@Test
	public void fretScrollDragsTheWindowUntilALongPress() {
		start();
		settings();
		press(string(R.string.fretScrollStart));
		assertTrue(Host.content(app) instanceof MainLayout);
		// A leftward drag from x 300 to x 100 moves the window up the neck; the 300 ms idle lets
		// the scroll settle before the window is read.
		touch(MotionEvent.ACTION_DOWN, 300, 100);
		touch(MotionEvent.ACTION_MOVE, 250, 100);
		touch(MotionEvent.ACTION_MOVE, 100, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);
		Host.idle(300);
		assertEquals(2, Fret.getScapeXMin());
		// touches only scroll: nothing sounds
		assertFalse(board().isSoundPlaying());
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// Only the looper clock advances here, with no sleep, so the held touch counts as a long
		// press and ends fret scroll with a toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(string(R.string.fretScrollStopMove), ShadowToast.getTextOfLatestToast());
		touch(MotionEvent.ACTION_UP, 100, 100);
		Host.idle(300);
		int window = Fret.getScapeXMin();
		touch(MotionEvent.ACTION_DOWN, cell(0, 5));
		// Once fret scroll has stopped, a touch sounds again, offset by wherever the drag left the
		// window.
		assertEquals(100 + window, sounding(board(), 5));
	}

	@Test
	public void backStopsFretScroll() {
		start();
		app.scrollStart();
		// BACK must be taken and end scroll mode, so the next touch plays the fret, 41, instead of
		// scrolling.
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		touch(MotionEvent.ACTION_DOWN, cell(1, 2));
		assertEquals(41, sounding(board(), 2));
	}

	@Test
	public void metronomeClicksAtTheChosenTempoUntilStopped() {
		start();
		AtomicInteger clicks = new AtomicInteger();
		List<Long> beats = java.util.Collections.synchronizedList(new ArrayList<Long>());
		// Each AudioTrack write is counted as one click and timed, since the metronome is heard
		// only through its writes.
		ShadowAudioTrack.OnAudioDataWrittenListener l = (t, data, f) -> {
			clicks.incrementAndGet();
			beats.add(System.currentTimeMillis());
		};
		ShadowAudioTrack.addAudioDataListener(l);
		try {
			menu(102);
			Spinner tempo = dialogSpinner();
			assertEquals(2, tempo.getSelectedItemPosition());
			// Tempo position 6 is 120 bpm; in 4300 ms that gives 8 clicks, give or take one
			// depending on where the first lands.
			choose(tempo, 6);
			button(AlertDialog.BUTTON_POSITIVE);
			Host.idle(4300);
			// 120 bpm: a click every 500 ms, with no time lost from one click to the next
			assertEquals(8, clicks.get(), 1);
			// Comparing the first-to-last span with 500 ms per interval, within 50 ms, shows the
			// delay between clicks does not build up.
			assertEquals(500.0 * (beats.size() - 1), beats.get(beats.size() - 1) - beats.get(0), 50);
			RoboMenu m = new RoboMenu(app);
			app.onPrepareOptionsMenu(m);
			assertEquals(string(R.string.tempoStop), m.findItem(102).getTitle().toString());
			menu(102);
			int n = clicks.get();
			Host.idle(1200);
			// No further writes over 1200 ms after the second menu press shows the metronome has
			// really stopped.
			assertEquals(n, clicks.get());
			m = new RoboMenu(app);
			app.onPrepareOptionsMenu(m);
			assertEquals(string(R.string.tempoPlay), m.findItem(102).getTitle().toString());
		} finally {
			// The listener is registered with ShadowAudioTrack statically, so it is removed even
			// on failure to keep it out of later tests.
			ShadowAudioTrack.removeAudioDataListener(l);
		}
	}

	@Test
	public void helpShowsItsTextsAndPictures() {
		start();
		menu(9);
		AlertDialog d = dialog();
		assertTrue(d.isShowing());
		List<String> t = texts(d.getWindow().getDecorView());
		assertTrue(t.contains(string(R.string.helpRecordPlay3)));
		// The stroke help text appears with a leading line break, so the match includes it.
		assertTrue(t.contains("\n" + string(R.string.helpStroke)));
		int pictures = 0;
		for (ImageView v : find(d.getWindow().getDecorView(), ImageView.class)) {
			// Only image views that have a picture set are counted toward the 16.
			if (v.getDrawable() != null) {
				pictures++;
			}
		}
		assertEquals(16, pictures);
	}
}
