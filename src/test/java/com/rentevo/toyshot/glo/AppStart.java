package com.rentevo.toyshot.glo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The start: runs the app in its host from the launcher, follows each activity that it starts,
 * and saves a PNG of each screen under target/screens. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AppStart {

	@Test
	public void start() throws Exception
	{
		Activity current = AppHost.launch().get();
		// Stops after 9 screens, or when an activity starts nothing, so a loop of activities
		// cannot run forever.
		for(int screen = 1; current != null && screen < 10; screen++)
		{
			save(current, screen);
			ActivityController<Activity> next = AppHost.follow(current);
			// follow gives null when nothing was started, which ends the loop.
			current = next == null ? null : next.get();
		}
	}

	private static void save(Activity _activity, int _screen) throws Exception
	{
		View decor = _activity.getWindow().getDecorView();
		// The size comes from the 800×480 dp landscape qualifiers; setup has already laid the
		// views out.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// For example "1-DRMLicensing.png", then "2-toyshotglo.png". The number keeps the order of
		// the screens.
		File file = new File("target/screens/" + _screen + "-" + _activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved: " + file);
	}
}
