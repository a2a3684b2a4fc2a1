package xwd.GuitarT;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Does the device's part for the app under Robolectric, and no more: starts the launcher
 * activity, draws its window once as a screen would (the app waits for the splash to be drawn),
 * runs the main looper until the main screen is up, and creates the board's surface.
 */
final class Host {
	private Host() {
	}

	static ActivityController<GuitarTraining> start() {
		ActivityController<GuitarTraining> controller =
				Robolectric.buildActivity(GuitarTraining.class).setup();
		awaitMain(controller.get());
		return controller;
	}

	/**
	 * Draws the splash as the screen would and waits until the main screen replaces it; returns
	 * the longest the UI thread took for one step of the wait.
	 */
	static long awaitMain(GuitarTrainingBase activity) {
		draw(activity);
		long end = System.currentTimeMillis() + 20000;
		long longest = 0;
		while (!(content(activity) instanceof MainLayout)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the main screen never came up");
			}
			long t = System.currentTimeMillis();
			idle(20);
			longest = Math.max(longest, System.currentTimeMillis() - t);
		}
		for (SurfaceHolder.Callback cb : surface(activity).getCallbacks()) {
			cb.surfaceCreated(surface(activity));
		}
		// the board's first drawing pass places its window
		idle(100);
		return longest;
	}

	/** Leaves the app as the system does: its surface goes, then the activity stops. */
	static void stop(ActivityController<GuitarTraining> controller) {
		View board = content(controller.get());
		if (board instanceof MainLayout) {
			for (SurfaceHolder.Callback cb : surface(controller.get()).getCallbacks()) {
				cb.surfaceDestroyed(surface(controller.get()));
			}
		}
		controller.pause().stop();
	}

	/** Draws the activity's window into a bitmap the size of the screen. */
	static Bitmap draw(GuitarTrainingBase activity) {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1),
				Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The first view of the activity's content. */
	static View content(GuitarTrainingBase activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return content.getChildCount() > 0 ? content.getChildAt(0) : null;
	}

	/**
	 * Lets time pass for the background threads and the UI thread alike (Robolectric's clock
	 * moves only when told), then runs what is due on the UI thread.
	 */
	static void idle(long millis) {
		long done = 0;
		do {
			long step = Math.min(10, millis - done);
			try {
				Thread.sleep(step);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			done += step;
		} while (done < millis);
	}

	private static ShadowSurfaceView.FakeSurfaceHolder surface(GuitarTrainingBase activity) {
		ShadowSurfaceView view = Shadow.extract(content(activity));
		return view.getFakeSurfaceHolder();
	}
}
