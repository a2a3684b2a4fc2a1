package xwd.GuitarT;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Drives the app as its user does: touches, keys, menu items, dialogs, and reads the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected ActivityController<GuitarTraining> controller;
	protected GuitarTraining app;

	protected void start() {
		// a new process: the board's window starts at its left end
		Fret.setLocatX(0);
		Fret.setScapeXMin(0);
		controller = Host.start();
		app = controller.get();
	}

	/** Leaves the app (onStop saves the settings) and starts it again. */
	protected void restart() {
		Host.stop(controller);
		start();
	}

	@After
	public void leave() {
		if (controller != null) {
			Host.stop(controller);
			controller = null;
		}
	}

	protected MainLayout board() {
		return (MainLayout) Host.content(app);
	}

	/** The screen centre of a fret cell: column from the window's left, row on screen. */
	protected int[] cell(int column, int row) {
		View v = board();
		return new int[] {v.getWidth() * (2 * column + 1) / (2 * board().getFretNum()),
				v.getHeight() * (2 * row + 1) / (2 * board().getStringsNum())};
	}

	protected void touch(int action, int... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		app.dispatchTouchEvent(e);
		e.recycle();
	}

	protected void tap(int[] xy) {
		touch(MotionEvent.ACTION_DOWN, xy);
		touch(MotionEvent.ACTION_UP, xy);
	}

	/** Presses and releases a key; returns whether the app took the press. */
	protected boolean key(int code) {
		boolean taken = app.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		app.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		Host.idle(0);
		return taken;
	}

	protected void menu(int id) {
		shadowOf(app).clickMenuItem(id);
		Host.idle(0);
	}

	protected AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		return (AlertDialog) d;
	}

	protected void button(int which) {
		dialog().getButton(which).performClick();
		Host.idle(0);
	}

	/** The first spinner of the latest dialog. */
	protected android.widget.Spinner dialogSpinner() {
		return find(dialog().getWindow().getDecorView(), android.widget.Spinner.class).get(0);
	}

	/** Chooses an entry of a list dialog. */
	protected void item(int position) {
		AlertDialog d = dialog();
		shadowOf(d).clickOnItem(position);
		Host.idle(0);
	}

	/** Waits, running the UI thread, until the latest dialog is a new one. */
	protected AlertDialog nextDialog(long millis) {
		Dialog old = ShadowDialog.getLatestDialog();
		long end = System.currentTimeMillis() + millis;
		while (ShadowDialog.getLatestDialog() == old) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no new dialog");
			}
			Host.idle(20);
		}
		return dialog();
	}

	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	protected static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(view)) {
			out.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return out;
	}

	/** The screen as drawn now: the overlays above the board (Robolectric has no surface). */
	protected Bitmap screen() {
		return Host.draw(app);
	}

	/** A pixel under a touch light. */
	protected static boolean lit(int pixel) {
		return android.graphics.Color.red(pixel) > 150 && android.graphics.Color.green(pixel) < 100;
	}

	/** The fret id a string (screen row 0..5 for six) plays now on the board, -1 for none. */
	protected int sounding(MainLayout layout, int row) {
		return sounding(layout, row, "m_sndrun");
	}

	/** The same for one of the board's players: m_sndrun for touches, m_recSndrun for replays. */
	protected int sounding(MainLayout layout, int row, String player) {
		Object snd = ReflectionHelpers.getField(layout, player);
		return ReflectionHelpers.callInstanceMethod(snd, "getPlayFretId",
				ClassParameter.from(int.class, row));
	}

	/** The first control of a type in the settings row whose label reads label. */
	protected <T extends View> T control(String label, Class<T> type) {
		for (android.widget.TableRow row : find(Host.content(app), android.widget.TableRow.class)) {
			boolean labelled = false;
			for (TextView t : find(row, TextView.class)) {
				labelled |= !(t instanceof android.widget.Button)
						&& t.getText().toString().trim().equals(label);
			}
			List<T> found = find(row, type);
			if (labelled && !found.isEmpty()) {
				return found.get(0);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " for " + label);
	}

	/** A tap on a control, which only a clickable control takes. */
	protected void click(View v) {
		if (!v.isClickable()) {
			throw new AssertionError("not clickable: " + v);
		}
		v.performClick();
		Host.idle(0);
	}

	/** Chooses the radio button of a settings row by its text. */
	protected void option(String label, String text) {
		for (android.widget.RadioButton r : find(control(label, android.widget.RadioGroup.class),
				android.widget.RadioButton.class)) {
			if (r.getText().toString().equals(text)) {
				click(r);
				return;
			}
		}
		throw new AssertionError("no option " + text + " for " + label);
	}

	/** Picks an entry of a spinner, which only a clickable spinner lets the user do. */
	protected void choose(android.widget.Spinner spinner, int position) {
		if (!spinner.isClickable()) {
			throw new AssertionError("not clickable: " + spinner);
		}
		spinner.setSelection(position);
		Host.idle(0);
	}

	/** Opens the settings from the menu, as the form is once it has scrolled. */
	protected void settings() {
		menu(103);
		Host.idle(200);
	}

	/** Presses a button of the screen by its text. */
	protected void press(String text) {
		for (android.widget.Button b : find(Host.content(app).getRootView(), android.widget.Button.class)) {
			if (b.getText().toString().equals(text)) {
				click(b);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** The settings screen's OK button. */
	protected void ok() {
		press("OK");
	}

	protected String string(int id) {
		return app.getString(id);
	}
}
