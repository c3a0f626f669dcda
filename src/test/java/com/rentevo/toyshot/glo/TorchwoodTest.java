/*
 * Each test starts the game and then changes what the check will find: the shadow
 * ActivityManager's processes or tasks, the "checkerData" preferences, CheckServer's behaviour,
 * the SIM flag or connectivity. It then pauses and resumes the game and asserts on the latest
 * AlertDialog's title and buttons. The stored list is kept under taskData, with its stamp under
 * xmlDataModifed. A test that stops or fails a server restores it in finally so that later tests
 * run against working servers.
 */
package com.rentevo.toyshot.glo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.Base64Nexus2;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import servers.CheckServer;
import servers.StubServers;

/** The anti-cheat check (GvTorchwood) on the game's start and every resume. */
@RunWith(RobolectricTestRunner.class)
public class TorchwoodTest {

	private static final String WARNING = "Warning: Unlawful activity";

	@Test
	public void resumeWarnsOfAListedProcessAndTheWarningEndsTheGame() throws Exception
	{
		ActivityController<toyshotglo> game = AppHost.startGame();
		// With nothing listed running, a resume shows no dialog.
		assertNull(resume(game));
		// A running process whose package is listed triggers the warning, and the warning's
		// positive button finishes the game.
		ActivityManager.RunningAppProcessInfo cheat = new ActivityManager.RunningAppProcessInfo(
				"cheat", 1, new String[] {"com.example.speedcheat"});
		shadowOf(activities(game)).setProcesses(Collections.singletonList(cheat));

		AlertDialog warning = resume(game);
		assertEquals(WARNING, title(warning));
		click(warning, AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.get().isFinishing());
	}

	@Test
	public void listedTaskGetsTheWarning() throws Exception
	{
		ActivityController<toyshotglo> game = AppHost.startGame();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The top activity's package of a running task is matched against the list too.
		task.topActivity = new ComponentName("com.example.gemhacker", "com.example.gemhacker.Main");
		shadowOf(activities(game)).setTasks(Collections.singletonList(task));

		assertEquals(WARNING, title(resume(game)));
	}

	@Test
	public void unchangedStampReusesTheStoredListAndAnotherFetchesIt() throws Exception
	{
		ActivityController<toyshotglo> game = AppHost.startGame();
		int fetched = CheckServer.listRequests();
		assertNull(resume(game));
		assertEquals(fetched, CheckServer.listRequests());

		// The first resume made no request because the stamp was unchanged; changing the stamp and
		// dropping the list makes the next check fetch the list once.
		checkerData(game).edit().putString("xmlDataModifed", "19990101000000").remove("taskData").commit();
		assertNull(resume(game));
		assertEquals(fetched + 1, CheckServer.listRequests());
	}

	@Test
	public void aNewListThatFailsToArriveKeepsTheStoredOneAndIsFetchedOnTheNextCheck() throws Exception
	{
		ActivityController<toyshotglo> game = AppHost.startGame();
		String list = checkerData(game).getString("taskData", null);
		// A stale stamp with a failing fetch still passes the check on the old list, which stays
		// stored, and the next check tries the fetch again.
		checkerData(game).edit().putString("xmlDataModifed", "19990101000000").commit();
		CheckServer.failList(true);
		try {
			assertNull(resume(game));
		} finally {
			CheckServer.failList(false);
		}
		assertEquals(list, checkerData(game).getString("taskData", null));
		int fetched = CheckServer.listRequests();
		assertNull(resume(game));
		assertEquals(fetched + 1, CheckServer.listRequests());
	}

	@Test
	public void storedListFailingItsMd5GetsTheErrorDialogWhoseRetryFetchesTheList() throws Exception
	{
		ActivityController<toyshotglo> game = AppHost.startGame();
		String list = checkerData(game).getString("taskData", null);
		// A list for another package no longer matches its stored MD5, so the Network Error dialog
		// appears. Its positive button fetches the list again, the stored data equals the original
		// list again, no new dialog follows and the game keeps running.
		checkerData(game).edit().putString("taskData", Base64Nexus2.encode("com.example.other".getBytes())).commit();
		int fetched = CheckServer.listRequests();

		AlertDialog error = resume(game);
		assertEquals("Network Error", title(error));
		click(error, AlertDialog.BUTTON_POSITIVE);
		assertEquals(fetched + 1, CheckServer.listRequests());
		assertEquals(list, checkerData(game).getString("taskData", null));
		assertSame(error, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(game.get().isFinishing());
	}

	@Test
	public void noListAndNoServerGetTheErrorDialogWhoseRetryChecksAgainAndWhoseEndFinishes() throws Exception
	{
		ActivityController<toyshotglo> game = AppHost.startGame();
		// With nothing stored and HTTP stopped, the check gets no list. Retry runs the check again
		// and shows a new dialog, and the negative button finishes the game.
		checkerData(game).edit().clear().commit();
		StubServers.stopHttp();
		try {
			AlertDialog error = resume(game);
			assertEquals("Network Error", title(error));
			click(error, AlertDialog.BUTTON_POSITIVE);
			AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(error, again);
			assertFalse(game.get().isFinishing());

			click(again, AlertDialog.BUTTON_NEGATIVE);
			assertTrue(game.get().isFinishing());
		} finally {
			StubServers.startAll();
		}
	}

	@Test
	public void noSimWhenCheckedAndNoNetworkGetTheirDialogs() throws Exception
	{
		ActivityController<toyshotglo> game = AppHost.startGame();
		// The SIM check runs only while this flag is set; finally clears it so that it does not
		// carry into the network check or other tests.
		GvProfileData.setNeedToCheckSIM(true);
		try {
			assertEquals("Notice", title(resume(game)));
		} finally {
			GvProfileData.setNeedToCheckSIM(false);
		}
		// A null active network gives the Network Not Available dialog.
		shadowOf((ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("Network Not Available", title(resume(game)));
	}

	/** Pauses and resumes the game, runs the check and gives the latest dialog. */
	private AlertDialog resume(ActivityController<toyshotglo> _game)
	{
		_game.pause().resume();
		AppHost.drain();
		// Within one test a dialog from an earlier check stays the latest until another is shown,
		// so null means none has been shown yet in this test.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog _dialog, int _button)
	{
		_dialog.getButton(_button).performClick();
		AppHost.drain();
	}

	private String title(AlertDialog _dialog)
	{
		// The title is read through the shadow because AlertDialog has no public getter for it.
		return shadowOf(_dialog).getTitle().toString();
	}

	private ActivityManager activities(ActivityController<toyshotglo> _game)
	{
		return (ActivityManager) _game.get().getSystemService(Context.ACTIVITY_SERVICE);
	}

	private SharedPreferences checkerData(ActivityController<toyshotglo> _game)
	{
		return _game.get().getSharedPreferences("checkerData", 0);
	}
}
