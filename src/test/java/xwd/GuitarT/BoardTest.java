package xwd.GuitarT;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the play jobs rest on: fret ids from touch points and the window's bounds. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {
	private final MainLayout board =
			new MainLayout(Robolectric.buildActivity(Activity.class).setup().get());

	@After
	public void release() {
		board.releaseSound();
	}

	@Test
	public void aTouchPointGivesTheFretUnderIt() {
		Fret.setScapeXMin(0);
		// 320 x 470: 80 px frets, 78 px strings
		assertEquals(0, board.getFretIndex(0, 0));
		assertEquals(2 * 20 + 1, board.getFretIndex(100, 170));
		// past the last fret or string: the last one
		assertEquals(5 * 20 + 3, board.getFretIndex(500, 600));
		// the window's left fret counts
		Fret.setScapeXMin(5);
		assertEquals(2 * 20 + 6, board.getFretIndex(100, 170));
		// with four strings the screen shows the four lowest
		Fret.setScapeXMin(0);
		board.changeStrings(4);
		assertEquals(2 * 20, board.getFretIndex(0, 0));
		assertEquals(5 * 20, board.getFretIndex(0, 469));
	}

	@Test
	public void theWindowStaysOnTheNeck() {
		board.scaleFretChange(1);
		assertEquals(0, Fret.getScapeXMin());
		// 4 frets: 17 shows the last four, 18 and 0 are refused
		board.scaleFretChange(17);
		assertEquals(16, Fret.getScapeXMin());
		board.scaleFretChange(18);
		assertEquals(16, Fret.getScapeXMin());
		board.scaleFretChange(0);
		assertEquals(16, Fret.getScapeXMin());
		// scrolling stops at both ends of the neck
		Fret.setLocatX(0);
		Fret.scroll(-50);
		assertEquals(0, Fret.getLocatX());
		Fret.scroll(100000);
		assertEquals(Fret.getEndX(), Fret.getLocatX());
		assertEquals(16 * 80, Fret.getEndX());
	}
}
