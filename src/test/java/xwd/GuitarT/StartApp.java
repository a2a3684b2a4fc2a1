package xwd.GuitarT;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start here (README): launches GuitarTraining through Robolectric, prints what the
 * user sees, first the splash, then the main screen's views, and saves each screen as a PNG under
 * target/. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws IOException {
		ActivityController<GuitarTraining> controller =
				Robolectric.buildActivity(GuitarTraining.class).setup();
		GuitarTraining activity = controller.get();

		System.out.println("== splash");
		print(Host.content(activity), "  ");
		save(Host.draw(activity), "splash.png");

		Host.awaitMain(activity);
		System.out.println("== main screen");
		print(Host.content(activity).getRootView().findViewById(android.R.id.content), "  ");
		save(board(activity), "main.png");
		Host.stop(controller);
	}

	/**
	 * The board is a SurfaceView: a device shows what it draws on its surface under the other
	 * views. Robolectric has no surface, so its drawing goes to a bitmap and the overlays on top.
	 */
	private static Bitmap board(GuitarTraining activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		MainLayout layout = (MainLayout) content.getChildAt(0);
		final Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(),
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
				SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
		SurfaceHolder own = ReflectionHelpers.getField(layout, "m_holder");
		ReflectionHelpers.setField(layout, "m_holder", holder);
		layout.draw();
		ReflectionHelpers.setField(layout, "m_holder", own);
		for (int i = 1; i < content.getChildCount(); i++) {
			content.getChildAt(i).draw(canvas);
		}
		return bitmap;
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x"
				+ view.getHeight());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	private static void save(Bitmap bitmap, String name) throws IOException {
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file.getAbsolutePath());
	}
}
