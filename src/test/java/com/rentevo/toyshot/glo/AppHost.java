package com.rentevo.toyshot.glo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import servers.StubServers;

/**
 * The host's part: starts the stand-in servers, launches the app from its launcher and follows the
 * activities that it starts as the system would. Background tasks run when drain() is called.
 */
public class AppHost {

	private static PausedExecutorService background;

	/** Starts the servers and DRMLicensing, and runs what its start set going. */
	public static ActivityController<DRMLicensing> launch() throws Exception
	{
		StubServers.startAll();
		// Holds every AsyncTask until drain, so a test decides when the background work runs.
		background = new PausedExecutorService();
		// Must be set before the activity is built, or tasks started in onCreate would bypass the
		// paused executor.
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<DRMLicensing> controller = Robolectric.buildActivity(DRMLicensing.class).setup();
		// Runs the tasks that the launch queued, such as profile sends.
		drain();
		return controller;
	}

	/** Starts the activity that the given one asked for, resolved through the package manager. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> follow(Activity _from) throws Exception
	{
		// getNextStartedActivity removes the intent, so a second follow for the same start returns
		// null.
		Intent intent = shadowOf(_from).getNextStartedActivity();
		if(intent == null)
		{
			return null;
		}
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		Class<T> activityClass = (Class<T>) Class.forName(info.activityInfo.name);
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		drain();
		return controller;
	}

	/** Plays the app on a device with this Android id (the UUID by which the servers keep their state). */
	public static void device(String _androidId)
	{
		// The servers key their state by this id, so each test uses its own id and shares no state
		// with the others.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, _androidId);
	}

	/** Launches the app and follows it into the game. */
	public static ActivityController<toyshotglo> startGame() throws Exception
	{
		return follow(launch().get());
	}

	/** A finger's tap on the middle of the view: it goes to whatever is on top there. */
	public static void tap(View _view)
	{
		int[] at = new int[2];
		_view.getLocationInWindow(at);
		// The middle in window coordinates. For example, a view at (100, 40) sized 80×30 gives
		// (140, 55).
		float x = at[0] + _view.getWidth() / 2f;
		float y = at[1] + _view.getHeight() / 2f;
		View root = _view.getRootView();
		// Dispatched at the root, so the touch reaches the topmost view at that point. A covered
		// view does not get it.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// UP comes 50 ms after DOWN, well short of a long press.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		drain();
	}

	/** Runs the queued background tasks and the main looper until both are quiet. */
	public static void drain()
	{
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// At most 200 rounds of 150 ms, that is 30 s of looper time, so a repeating timer cannot
		// keep it running forever.
		for(int i = 0; i < 200; i++)
		{
			main.idleFor(Duration.ofMillis(150));
			// runAll returns the number of tasks run. 0 tasks with an idle main looper means
			// nothing is ready now.
			if(background.runAll() == 0 && main.isIdle())
			{
				long next = main.getNextScheduledTaskTime().toMillis();
				// 0 means nothing is scheduled. A task more than 150 ms away is left for later, so
				// repeating timers do not hold the drain.
				if(next == 0 || next > SystemClock.uptimeMillis() + 150)
				{
					return;
				}
			}
		}
	}
}
