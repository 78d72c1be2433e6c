package com.cyterex.funny;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.cyterex.funny.activity.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): Android's part, done by Robolectric. It opens the launcher activity that the
 * manifest names, in the manifest's Application, waits for the first page of the feed, writes
 * target/main-screen.png and prints the titles it shows. Run with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
		waitUntil("the first page of the feed", () -> {
			View list = main.findViewById(R.id.lv_contain);
			View pager = main.findViewById(R.id.pager);
			return list != null ? ((ListView) list).getChildCount() > 0 && texts(list, R.id.tv_title).size() > 0
					: pager != null && texts(pager, R.id.tv_title).size() > 0;
		});
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(app.getClass().getSimpleName() + " started " + launcher.getSimpleName() + "; it shows:");
		for (String title : texts(screen, R.id.tv_title))
			System.out.println("  " + title);
		System.out.println("screenshot: target/main-screen.png");
	}
}
