/*
 * Drives the app's recorder end to end through the AppTest helpers. Each test starts recording
 * from the menu, touches board cells and ends with Back. It then picks Check, Save or a load from
 * the choice and list dialogs that follow. Screen state is read from screenshot pixels and from
 * the fret id each string is sounding. The tests that depend on the shared recordings folder empty
 * it first. Toasts confirm each outcome, from "finish" at a replay's end to the error texts of
 * damaged or unwritable files.
 */
package xwd.GuitarT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Recording, checking, saving and playing a recording. */
public class RecordTest extends AppTest {
	/**
	 * Colour of the corner mark while recording; PLAY is its colour during a replay, and any other
	 * value means neither is running.
	 */
	private static final int REC = Color.rgb(220, 0, 0);
	private static final int PLAY = Color.rgb(0, 170, 0);

	/**
	 * Samples the screenshot 24 pixels in from the bottom-right corner, where the recording or
	 * replay mark is drawn.
	 */
	private int mark() {
		android.graphics.Bitmap s = screen();
		return s.getPixel(s.getWidth() - 24, s.getHeight() - 24);
	}

	/** The fret id a string plays in a replay, -1 for none. */
	private int replaying(int row) {
		return sounding(board(), row, "m_recSndrun");
	}

	/**
	 * Deletes every entry in the recordings folder and then the folder itself, so listing and
	 * saving start from nothing; listFiles gives null when the folder does not exist, and that
	 * case is skipped.
	 */
	private void clearRecordings() {
		File dir = new File(RecordControl.SAVE_PATH);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		dir.delete();
	}

	/**
	 * Starts a recording through the menu's first item and checks that the red mark appeared, so
	 * the touches that follow are captured.
	 */
	private void record() {
		menu(106);
		item(0);
		assertEquals(REC, mark());
	}

	/** Waits for the replay to end: the "finish" toast, then the Check/Save choice. */
	private void awaitReplayEnd() {
		nextDialog(5000);
		assertEquals("finish", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordCheckSaveAndPlayBack() throws IOException {
		clearRecordings();
		start();
		record();
		// (a replay's first 500 ms come at once)
		Host.idle(600);
		int[] a = cell(1, 2);
		touch(MotionEvent.ACTION_DOWN, a);
		// While recording, the touch still sounds at once: string 2 plays fret id 41.
		assertEquals(41, sounding(board(), 2));
		Host.idle(300);
		touch(MotionEvent.ACTION_UP, a);
		int[] b = cell(2, 4);
		touch(MotionEvent.ACTION_DOWN, b);
		Host.idle(300);
		touch(MotionEvent.ACTION_UP, b);
		// Back is consumed (returns true), ends the recording and brings up the end choice.
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		AlertDialog choice = dialog();
		assertEquals(string(R.string.recordEndSelect), org.robolectric.Shadows.shadowOf(choice).getTitle().toString());
		assertFalse(mark() == REC);

		// Check: the touches come back at their times, with their notes and lights
		item(0);
		assertEquals(PLAY, mark());
		List<Integer> heard = new ArrayList<Integer>();
		long end = System.currentTimeMillis() + 4000;
		// Polls every 10 ms for up to 4 s of wall time, noting each new fret id heard on string 2,
		// or else on string 4, and checking that the touched cell is lit at that moment; the list
		// order proves the two touches replay in the order they were made.
		while (heard.size() < 2 && System.currentTimeMillis() < end) {
			Host.idle(10);
			int f = replaying(2) != -1 ? replaying(2) : replaying(4);
			if (f != -1 && !heard.contains(f)) {
				heard.add(f);
				int[] at = f == 41 ? a : b;
				assertTrue(lit(screen().getPixel(at[0], at[1])));
			}
		}
		assertEquals(List.of(41, 82), heard);
		awaitReplayEnd();

		// Save: an empty name asks again, then the file is written
		item(1);
		EditText name = find(dialog().getWindow().getDecorView(), EditText.class).get(0);
		// The name field is prefilled with record_data.
		assertEquals("record_data", name.getText().toString());
		name.setText("");
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("no name!", ShadowToast.getTextOfLatestToast());
		name = find(dialog().getWindow().getDecorView(), EditText.class).get(0);
		name.setText("song");
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.SuccessSave), ShadowToast.getTextOfLatestToast());
		// The chosen name gets the .gtrd extension inside the recordings folder.
		File saved = new File(RecordControl.SAVE_PATH + "song.gtrd");
		String[] lines = new String(Files.readAllBytes(saved.toPath())).split("\n");
		// The first line is a header and the second holds the events, separated by semicolons; the
		// two touches give five parts here.
		assertEquals("6,4,0", lines[0]);
		assertEquals(5, lines[1].split(";").length);

		// Play: files that are not recordings stay off the list; the saved strings, frets and
		// window come back, then it plays
		try (FileOutputStream out = new FileOutputStream(RecordControl.SAVE_PATH + "notes.txt")) {
			out.write("not a recording".getBytes());
		}
		new File(RecordControl.SAVE_PATH + "old").mkdir();
		// Switching the board to four strings first lets the load show that the file's own string
		// count, six, is restored.
		settings();
		choose(control(string(R.string.stringNumConf), android.widget.Spinner.class), 0);
		ok();
		assertEquals(4, board().getStringsNum());
		menu(106);
		item(1);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < dialog().getListView().getCount(); i++) {
			names.add(dialog().getListView().getItemAtPosition(i).toString());
		}
		// Only the .gtrd file shows, without its extension, followed by the cancel entry; the text
		// file and the subfolder are left out.
		assertEquals(List.of("song", string(R.string.cancel)), names);
		item(0);
		assertEquals(6, board().getStringsNum());
		assertEquals(PLAY, mark());
		awaitReplayEnd();

		// Cancel, the last item, plays nothing
		menu(106);
		item(1);
		// With song the only recording, the second list entry is cancel.
		item(1);
		Host.idle(600);
		assertFalse(mark() == PLAY);
		// No new toast has replaced the one from the previous replay's end.
		assertEquals("finish", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReplayEndingWithAFingerDownReleasesIt() {
		start();
		record();
		Host.idle(600);
		// The finger goes down and Back ends the recording before it is lifted, so the recording
		// ends with string 2 held.
		touch(MotionEvent.ACTION_DOWN, cell(1, 2));
		Host.idle(100);
		key(KeyEvent.KEYCODE_BACK);
		item(0);
		awaitReplayEnd();
		// Once the replay ends, string 2 is silent.
		assertEquals(-1, replaying(2));
		// so the next check sounds the same fret again
		item(0);
		long end = System.currentTimeMillis() + 2000;
		// Polls for up to 2 s until the second check sounds fret 41 on string 2 again.
		while (replaying(2) != 41 && System.currentTimeMillis() < end) {
			Host.idle(10);
		}
		assertEquals(41, replaying(2));
		awaitReplayEnd();
	}

	@Test
	public void aSaveThatCannotWriteSaysSo() throws IOException {
		clearRecordings();
		// a file where the folder should be
		new File(RecordControl.SAVE_PATH).getParentFile().mkdirs();
		new File(RecordControl.SAVE_PATH).createNewFile();
		start();
		record();
		tap(cell(0, 0));
		key(KeyEvent.KEYCODE_BACK);
		item(1);
		// Confirms the save with the default name; the folder cannot be created over the plain
		// file, so the error toast shows.
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.CantSaveData), ShadowToast.getTextOfLatestToast());
		// Removes the blocking file so that later tests can create the folder.
		new File(RecordControl.SAVE_PATH).delete();
	}

	@Test
	public void damagedFilesAndAMissingFolderAreReported() throws IOException {
		clearRecordings();
		start();
		menu(106);
		item(1);
		// With no folder at all, the load item reports that there is no record data instead of
		// opening a list.
		assertEquals("no record data", ShadowToast.getTextOfLatestToast());
		File dir = new File(RecordControl.SAVE_PATH);
		dir.mkdirs();
		// Each damaged file fails a different check: three lines instead of two give data[1], a
		// two-field header gives data[2], and an unreadable event line gives data[3].
		String[][] files = {{"lines", "6,4,0\n0,1,1,0,1\n0,1,1,0,0"}, {"header", "6,4\n0,1,1,0,1"},
				{"events", "6,4,0\nbad"}};
		for (String[] f : files) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, f[0] + ".gtrd"))) {
				out.write(f[1].getBytes());
			}
		}
		String[] expected = {"java.lang.Exception: injustice data[1]",
				"java.lang.Exception: injustice data[2]", "java.lang.Exception: injustice data[3]"};
		for (int i = 0; i < files.length; i++) {
			menu(106);
			item(1);
			int at = -1;
			// Finds each file's position in the list by name, so the test does not depend on
			// listing order.
			for (int j = 0; j < dialog().getListView().getCount(); j++) {
				if (files[i][0].equals(dialog().getListView().getItemAtPosition(j))) {
					at = j;
				}
			}
			item(at);
			assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
			// A failed load starts no replay.
			assertFalse(mark() == PLAY);
		}
	}

	@Test
	public void recordingEndsByItselfAfterAMinute() {
		start();
		record();
		touch(MotionEvent.ACTION_DOWN, cell(0, 0));
		touch(MotionEvent.ACTION_UP, cell(0, 0));
		// Waits up to 65 s for the one-minute limit to end the recording and show the end choice.
		nextDialog(65000);
		assertEquals(string(R.string.recordFinish), ShadowToast.getTextOfLatestToast());
		assertFalse(mark() == REC);
		// back in free play
		touch(MotionEvent.ACTION_DOWN, cell(1, 2));
		// Touches sound again at once, so the board is back in free play.
		assertEquals(41, sounding(board(), 2));
	}
}
