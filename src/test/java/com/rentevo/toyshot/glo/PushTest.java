/*
 * Drives the game's push handling by sending broadcasts to the application, each followed by
 * AppHost.drain. Results are read from ProfileServer uploads, GvDataManager's stored registration
 * state, Robolectric's latest toast and the shadow notification manager.
 */
package com.rentevo.toyshot.glo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.rentevo.lib.GvC2dmReceiver;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.profile.GvProfileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import servers.ProfileServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theRegistrationIsUploadedAndAPushOpensTheLauncherWithItsExtras() throws Exception
	{
		AppHost.device("push-on");
		toyshotglo game = AppHost.startGame().get();
		// Starting the game asks for a C2DM registration by starting a service, which is checked
		// by its action.
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
		broadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-on"));
		// The REGISTRATION broadcast adds a second upload, of type "3", after the start's "2", and
		// that upload carries the id as REG_ID.
		assertEquals(asList("2", "3"), ProfileServer.receivedTypes("push-on"));
		assertEquals("reg-on", ProfileServer.profileOf("push-on").get("REG_ID"));
		assertTrue(GvDataManager.shared().isRegisrationIdSent(app));

		broadcast(push("com.google.android.c2dm.intent.RECEIVE").putExtra("addressId", "1079"));
		// The toast joins title, sender and message, one per line.
		assertEquals("Sale\nToy Shot\n50% off\n", ShadowToast.getTextOfLatestToast());
		// Sending the notification's PendingIntent and following it to the game hands the push's
		// addressId over as the GvNews parameter.
		lastNotification().contentIntent.send();
		AppHost.follow(game);
		assertEquals("1079", GvProfileData.getGvNewsParam());

		// A LOCAL push uses its callback as the data of the notification's intent.
		broadcast(push("com.rentevo.push.intent.LOCAL").putExtra("callback", "http://news.example/event.html"));
		assertEquals("http://news.example/event.html", shadowOf(lastNotification().contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void noticesOffSendsTheUnregistrationOnceAndStopsPushes() throws Exception
	{
		AppHost.device("push-off");
		AppHost.startGame();
		broadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-off"));
		// After notices are turned off, the next two starts add only one "4" upload. The stored
		// registration id is cleared, while the uploaded profile still names reg-off.
		toyshotglo.changeNotiState(0);
		assertEquals(0, toyshotglo.getNotiState());
		AppHost.startGame();
		AppHost.startGame();
		assertEquals(asList("2", "3", "4"), ProfileServer.receivedTypes("push-off"));
		assertEquals("reg-off", ProfileServer.profileOf("push-off").get("REG_ID"));
		assertTrue(GvDataManager.shared().isUnregisrationSent(app));
		assertNull(GvDataManager.shared().loadRegistrationId(app));

		// With notices off, a received push adds no toast and no notification.
		int notifications = shadowOf(app.getSystemService(NotificationManager.class)).size();
		broadcast(push("com.google.android.c2dm.intent.RECEIVE"));
		assertNull(ShadowToast.getLatestToast());
		assertEquals(notifications, shadowOf(app.getSystemService(NotificationManager.class)).size());
	}

	private static Intent push(String _action)
	{
		return new Intent(_action).putExtra("title", "Sale").putExtra("sender", "Toy Shot").putExtra("msg", "50% off");
	}

	private void broadcast(Intent _intent)
	{
		app.sendBroadcast(_intent);
		AppHost.drain();
	}

	private Notification lastNotification()
	{
		// Reads the newest notification at index notifyCount - 1.
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(GvC2dmReceiver.notifyCount - 1);
	}
}
