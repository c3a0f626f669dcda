/*
 * Launches the app from its launcher, follows it into toyshotglo, and checks that the game
 * received the profile bundle with the component name and built its layout. That layout has the GL
 * surface, the live button, news address views in slots 1078 to 1080 of GvViewController, and the
 * offer button in slot 1 with the English free-button background.
 */
package com.rentevo.toyshot.glo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

import com.rentevo.lib.views.GvNewsAddressView;
import com.rentevo.lib.views.GvViewController;
import com.rentevo.nexus2.live.RentevoLiveButton;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherStartsTheGameWithItsProfileAndLayout() throws Exception
	{
		toyshotglo game = AppHost.startGame().get();

		assertEquals("toyshotglo", game.getIntent().getBundleExtra("profileBundle").getString("activityUri"));
		assertNotNull(game.findViewById(R.id.game_gl_surfaceview));
		assertNotNull((RentevoLiveButton) game.findViewById(R.id.buttonLive));
		// Each cast fails with ClassCastException if a slot holds a view of another class;
		// assertNotNull catches empty slots.
		for(int slot : new int[] {1078, 1079, 1080})
		{
			assertNotNull((GvNewsAddressView) GvViewController.shared().getView(slot));
		}
		ImageButton offer = (ImageButton) GvViewController.shared().getView(1);
		// The shadow records which resource the background drawable was loaded from.
		assertEquals(R.drawable.freebutton_eng, shadowOf(offer.getBackground()).getCreatedFromResId());
	}
}
