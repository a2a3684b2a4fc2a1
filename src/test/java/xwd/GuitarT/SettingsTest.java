/*
 * Checks the settings form and the settings that persist across restarts, driving the real
 * activity under Robolectric. Each test opens the form from the menu or from a training dialog,
 * sets spinners, radio groups and checkboxes by their labels, and leaves with OK, Cancel or Back.
 * Results are read from the board's getters, Fret's static settings, the view hierarchy, screen
 * pixels and the GuitarTraining shared preferences. restart() proves that stored values are
 * reloaded. Sound packs are faked by registering streams with Robolectric's content resolver, so
 * the app's own loading path reads generated WAV files. The private pattern helpers are called by
 * reflection.
 */
package xwd.GuitarT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The settings form, settings that persist, and sound sets. */
public class SettingsTest extends AppTest {
	/**
	 * Opens the app's GuitarTraining preferences in private mode (0), the same file the scale
	 * training test writes to.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("GuitarTraining", 0);
	}

	/**
	 * Returns the id of the checked radio button in the group labelled label; the tests compare it
	 * with small indices.
	 */
	private int checked(String label) {
		return control(label, RadioGroup.class).getCheckedRadioButtonId();
	}

	private int position(String label) {
		return control(label, Spinner.class).getSelectedItemPosition();
	}

	@Test
	public void settingsFormLoadsAppliesAndDiscards() {
		start();
		settings();
		// filled from the current values
		assertEquals(2, position(string(R.string.stringNumConf)));
		assertEquals(2, position(string(R.string.fretNumConf)));
		assertEquals(5, position(string(R.string.strokeTime)));
		assertEquals(2, checked(string(R.string.codeColor)));
		// the free edition's greyed controls take no taps
		assertFalse(control(string(R.string.fingerSpeed), RadioButton.class).isClickable());
		for (CheckBox c : find(Host.content(app), CheckBox.class)) {
			if (c.getCurrentTextColor() == Color.rgb(128, 128, 128)) {
				assertFalse(c.isClickable());
			}
		}
		assertFalse(control(string(R.string.trn2Strings), RadioButton.class).isClickable());
		assertFalse(control(string(R.string.repeatNum), Spinner.class).isClickable());

		// Cancel, and back, leave the values as they were
		choose(control(string(R.string.stringNumConf), Spinner.class), 0);
		press(string(R.string.cancel));
		// Cancel left the board at six strings even though four was picked.
		assertEquals(6, board().getStringsNum());
		settings();
		assertEquals(2, position(string(R.string.stringNumConf)));
		choose(control(string(R.string.stringNumConf), Spinner.class), 0);
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		assertEquals(6, board().getStringsNum());
		// Back closes the form and puts the main layout back as the content view.
		assertTrue(Host.content(app) instanceof MainLayout);

		// OK applies: 4 strings, 5 frets, real colours with the string shadow and string view
		settings();
		choose(control(string(R.string.stringNumConf), Spinner.class), 0);
		choose(control(string(R.string.fretNumConf), Spinner.class), 3);
		option(string(R.string.codeColor), string(R.string.realColor));
		ok();
		assertEquals(4, board().getStringsNum());
		assertEquals(5, board().getFretNum());
		ViewGroup content = app.findViewById(android.R.id.content);
		// Real colours stack two overlays above the board, the shadow view at child 1 and the
		// string view at child 2.
		assertTrue(content.getChildAt(1) instanceof StringsShadowView);
		assertTrue(content.getChildAt(2) instanceof StringView2);
		// the string view draws string 6 across the bottom row, string 3 across the top one
		int[] bottom = cell(0, 3);
		assertEquals(Color.rgb(200, 200, 200), screen().getPixel(bottom[0], bottom[1]));
		touch(android.view.MotionEvent.ACTION_DOWN, bottom);
		// The touch turns the pixel 28 px right of the touched point from the string's grey to
		// orange.
		assertEquals(Color.rgb(255, 200, 0), screen().getPixel(bottom[0] + 28, bottom[1]));
	}

	@Test
	public void settingsOpenedFromADialogReturnToIt() {
		start();
		menu(101);
		button(AlertDialog.BUTTON_NEUTRAL);
		Host.idle(200);
		// The neutral button opened the settings form in place of the main layout.
		assertFalse(Host.content(app) instanceof MainLayout);
		ok();
		// OK returns to the training dialog it came from, not to the bare board.
		assertEquals(string(R.string.training), shadowOf(dialog()).getTitle().toString());
		assertTrue(Host.content(app) instanceof MainLayout);

		menu(105);
		AlertDialog scale = dialog();
		button(AlertDialog.BUTTON_NEUTRAL);
		Host.idle(200);
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		// Back from the form reopens the scale dialog as a new dialog with the same title.
		assertTrue(dialog() != scale);
		assertEquals(string(R.string.trainingScale), shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void everySettingComesBackOnTheNextStart() {
		start();
		// The scale dialog's own spinner choice, kept by its negative button, is one more value
		// that must survive the restart.
		menu(105);
		choose(dialogSpinner(), 2);
		button(AlertDialog.BUTTON_NEGATIVE);
		settings();
		choose(control(string(R.string.tempo), Spinner.class), 5);
		option(string(R.string.trainingNotice), string(R.string.tNoticeNext));
		click(control(string(R.string.trainingScaleViewSave), CheckBox.class));
		choose(control(string(R.string.stringNumConf), Spinner.class), 1);
		choose(control(string(R.string.fretNumConf), Spinner.class), 1);
		choose(control(string(R.string.strokeTime), Spinner.class), 2);
		click(control(string(R.string.volumeScroll), CheckBox.class));
		option(string(R.string.mute), "ON ");
		option(string(R.string.vibration), "OFF ");
		option(string(R.string.vibrato), "OFF ");
		option(string(R.string.codeView), "OFF ");
		option(string(R.string.codeMark), "OFF ");
		option(string(R.string.codeColor), string(R.string.colorGuitarPiano));
		ok();
		Host.idle(500);
		// The volume-down key shifts the visible fret window, and its new start is saved to
		// compare after the restart.
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		int window = Fret.getScapeXMin();

		restart();
		// Spinner positions map to values: strings position 1 gives 5 strings, frets position 1
		// gives 3 frets, and stroke position 2 gives 2.
		assertEquals(5, board().getStringsNum());
		assertEquals(3, board().getFretNum());
		assertEquals(window, Fret.getScapeXMin());
		assertEquals(2, board().getStrokeTime());
		assertTrue(board().getMute());
		assertFalse(board().getVib());
		assertFalse(app.m_vibrato);
		assertFalse(Fret.getCodeConf());
		assertFalse(Fret.getMarkConf());
		// The guitar-and-piano colour choice is stored as 4.
		assertEquals(4, Fret.getColorConf());
		settings();
		assertEquals(5, position(string(R.string.tempo)));
		assertEquals(1, checked(string(R.string.trainingNotice)));
		assertTrue(control(string(R.string.trainingScaleViewSave), CheckBox.class).isChecked());
		assertTrue(control(string(R.string.volumeScroll), CheckBox.class).isChecked());
		press(string(R.string.cancel));
		menu(105);
		assertEquals(2, dialogSpinner()
				.getSelectedItemPosition());
	}

	/**
	 * Builds a 44-byte little-endian RIFF/WAVE header for 16-bit mono PCM at 8000 Hz (byte rate
	 * 16000, block align 2), followed by silent samples. For samples 3007 the array is 44 + 6014 =
	 * 6058 bytes and the RIFF size field is 36 + 6014.
	 */
	private static byte[] wav(int samples) {
		ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes())
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
				.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
		return b.array();
	}

	/** Installs (or, with name null, removes) sound pack n as the content resolver serves it. */
	private static void pack(int n, String name) {
		// The pack's base URI comes from the app's own table; name.txt and s0.wav to s44.wav are
		// registered beneath it.
		String base = GuitarTrainingBase.PSOUND_URI_LIST[n];
		org.robolectric.shadows.ShadowContentResolver r =
				shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		// With name null, each supplier yields null instead of a stream.
		r.registerInputStreamSupplier(Uri.parse(base + "name.txt"),
				() -> name == null ? null : new ByteArrayInputStream(name.getBytes()));
		for (int i = 0; i < 45; i++) {
			// Each sound has 3000 + n samples, so the loaded length tells which pack was read.
			r.registerInputStreamSupplier(Uri.parse(base + "s" + i + ".wav"),
					() -> name == null ? null : new ByteArrayInputStream(wav(3000 + n)) {
						// another app's stream tells only what has come through so far
						@Override
						public synchronized int available() {
							return Math.min(super.available(), 1024);
						}
					});
		}
	}

	/**
	 * Picks the sound-set spinner among the form's spinners by its first entry, the built-in set;
	 * an AssertionError fails the test when no spinner matches.
	 */
	private Spinner soundSets() {
		for (Spinner s : find(Host.content(app), Spinner.class)) {
			if ("Guitar(default)".equals(s.getItemAtPosition(0))) {
				return s;
			}
		}
		throw new AssertionError("no sound set list");
	}

	private int loadedSamples() {
		// Reads the board's private audioData by reflection; the first sound's length stands for
		// the whole loaded set.
		short[][] audio = ReflectionHelpers.getField(board(), "audioData");
		return audio[0].length;
	}

	@Test
	public void aChosenSoundSetIsLoadedOnTheNextStartAndFallsBackWhenGone() {
		pack(3, "Nylon");
		pack(7, "Steel");
		start();
		int builtIn = loadedSamples();
		settings();
		Spinner sets = soundSets();
		// Two packs give three entries, the built-in set first and then the packs in index order,
		// so pack 7 sits at position 2.
		assertEquals(3, sets.getCount());
		assertEquals("Guitar(default)", sets.getItemAtPosition(0));
		assertEquals("Steel", sets.getItemAtPosition(2));
		choose(sets, 2);
		ok();
		restart();
		// the pack's id is stored, and its position in the list comes back
		assertEquals(7, prefs().getInt("useSoundId", -1));
		// The whole file, header included, comes back as shorts: (44 + 3007 * 2) / 2 = 3029.
		assertEquals((44 + (3000 + 7) * 2) / 2, loadedSamples());
		settings();
		assertEquals(2, soundSets().getSelectedItemPosition());
		press(string(R.string.cancel));

		// Removing pack 7 leaves the stored choice pointing at nothing for the next start.
		pack(7, null);
		restart();
		assertEquals("Change setting default sound", ShadowToast.getTextOfLatestToast());
		// The app falls back to the built-in sounds and says so in a toast.
		assertEquals(builtIn, loadedSamples());
	}

	@Test
	public void storedPatternsDecodeAndEncode() {
		start();
		// "2311" decodes to {10, 22}, and compPattarn encodes that array back to the same string.
		assertArrayEquals(new int[] {10, 22}, thaw("2311"));
		assertEquals("2311", ReflectionHelpers.callInstanceMethod(app, "compPattarn",
				ClassParameter.from(int[].class, new int[] {10, 22})));
		// an odd length drops the leading digit; a finger digit outside 1-4, a non-number and
		// more than 8 digits give no pattern, which trains in random order
		assertArrayEquals(new int[] {10}, thaw("311"));
		assertNull(thaw("15"));
		assertNull(thaw("1a"));
		assertNull(thaw("111111111"));
		assertNull(ReflectionHelpers.callInstanceMethod(app, "compPattarn",
				ClassParameter.from(int[].class, null)));
		// settings stored by version 0.95 get the "next only" notice
		app.versionCheck("1.0");
		assertEquals(0, (int) ReflectionHelpers.getField(app, "m_trnNoticeMode"));
		app.versionCheck("0.95");
		assertEquals(1, (int) ReflectionHelpers.getField(app, "m_trnNoticeMode"));
	}

	/**
	 * Calls the private thawPattarn by reflection; a null result means there is no usable pattern.
	 */
	private int[] thaw(String s) {
		return ReflectionHelpers.callInstanceMethod(app, "thawPattarn", ClassParameter.from(String.class, s));
	}
}
