package xwd.GuitarT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules recordings rest on: their saved form and their replay. */
@RunWith(RobolectricTestRunner.class)
public class RecordControlTest {
	private final List<String> events = new ArrayList<String>();
	private final RecordControl control = new RecordControl(new RecordControl.OnRecordControlListener() {
		public void onPlayTouch(int x, int y, int id, boolean down) {
			events.add(x + "," + y + "," + id + "," + down);
		}

		public void onPlayFinish() {
			events.add("finish");
		}

		public void onRecordFinish() {
		}
	});

	@Test
	public void eventsSurviveTheirSavedFormAndBadEntriesAreRefused() {
		String saved = "30,120,195,0,1;245,0,0,0,0;445,-1,-1,-1,0";
		assertTrue(control.loadRecordData(saved));
		assertEquals(saved, control.recordDataConversion());
		// reading stops at the first bad entry and keeps what came before
		assertTrue(control.loadRecordData("10,1,2,0,1;1,2,3;20,1,2,0,0"));
		assertEquals("10,1,2,0,1", control.recordDataConversion());
		assertFalse(control.loadRecordData(null));
		assertFalse(control.loadRecordData(""));
		assertFalse(control.loadRecordData("a,1,2,0,1"));
	}

	@Test
	public void aReplayDeliversTouchesInOrderAtTheirTimes() {
		control.loadRecordData("0,5,6,1,1;700,5,6,1,0;1200,-1,-1,-1,0");
		control.playStart();
		Host.idle(600);
		// the first tick comes after 500 ms; the end marker is never passed on
		assertEquals(List.of("5,6,1,true"), events);
		Host.idle(300);
		assertEquals(List.of("5,6,1,true", "5,6,1,false"), events);
		Host.idle(200);
		assertEquals(2, events.size());
		Host.idle(300);
		assertEquals(List.of("5,6,1,true", "5,6,1,false", "finish"), events);
	}
}
