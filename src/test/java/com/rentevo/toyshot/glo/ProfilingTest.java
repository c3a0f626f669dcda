/*
 * Checks on which starts the game uploads its device profile, using the same label for
 * AppHost.device and for ProfileServer's lookups; each entry of receivedTypes is one upload, here
 * always of type "2".
 */
package com.rentevo.toyshot.glo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.rentevo.lib.profile.GvProfileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.ProfileServer;

@RunWith(RobolectricTestRunner.class)
public class ProfilingTest {

	@Test
	public void theFirstStartAndANewVersionSendTheProfileOthersNothing() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		AppHost.device("profiling");
		AppHost.startGame();
		assertEquals(asList("2"), ProfileServer.receivedTypes("profiling"));
		assertTrue(GvProfileData.isProfileSaved(app));

		AppHost.startGame();
		assertEquals(asList("2"), ProfileServer.receivedTypes("profiling"));

		// Changing the package's versionName makes the next start upload the profile again with
		// the new APP_VER; the move from 1.9.0 to 1.10.0 also counts as a new version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
		AppHost.startGame();
		assertEquals(asList("2", "2"), ProfileServer.receivedTypes("profiling"));
		assertEquals("1.9.0", ProfileServer.profileOf("profiling").get("APP_VER"));

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10.0";
		AppHost.startGame();
		assertEquals(asList("2", "2", "2"), ProfileServer.receivedTypes("profiling"));
	}
}
