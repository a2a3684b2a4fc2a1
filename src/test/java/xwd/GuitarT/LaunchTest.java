package xwd.GuitarT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The splash, then the fretboard with its overlays and the default settings. */
public class LaunchTest extends AppTest {
	@Test
	public void splashThenMainScreenWithOverlays() {
		controller = Robolectric.buildActivity(GuitarTraining.class).setup();
		app = controller.get();
		assertTrue(Host.content(app) instanceof StartLayout);
		// the splash: the placeholder picture stretched over the screen
		Bitmap splash = Host.draw(app);
		assertEquals(Color.rgb(20, 40, 90), splash.getPixel(5, 5));

		// the splash stays up for its time while the UI thread keeps taking work
		long start = System.currentTimeMillis();
		long longest = Host.awaitMain(app);
		assertTrue(System.currentTimeMillis() - start >= 4000);
		assertTrue(longest + " ms", longest < 2000);
		ViewGroup content = app.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof MainLayout);
		// colour mode 2 (keyboard) by default: the keyboard shadow, 20 touch lights, the two
		// training layers and the record mark
		assertTrue(content.getChildAt(1) instanceof PianoShadowView);
		for (int i = 2; i < 22; i++) {
			assertTrue(content.getChildAt(i) instanceof ImageLayout);
		}
		assertTrue(content.getChildAt(22) instanceof TrainingLayoutFree);
		assertTrue(content.getChildAt(23) instanceof TrainingLayoutScale);
		assertTrue(content.getChildAt(24) instanceof RecordStateLayout);
		assertEquals(25, content.getChildCount());
		// defaults of a first run
		assertEquals(6, board().getStringsNum());
		assertEquals(4, board().getFretNum());
		assertEquals(2, Fret.getColorConf());
		assertEquals("Guitar Training", string(R.string.app_name));
	}
}
