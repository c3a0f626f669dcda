/*
 * Exercises the game's news banners under Robolectric. Tests start the game through AppHost and
 * show a banner type with showGv followed by a drain. They then inspect the banner views held by
 * GvViewController, the "GvNews" preferences, the activities Robolectric recorded as started and
 * NewsServer's counters. The private helpers reach views by fixed child positions, so a change in
 * the banner layout's child order breaks them. Tests that change NewsServer call reset in a
 * finally block so that later tests get the default news.
 */
package com.rentevo.toyshot.glo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.news.GvInterstitialActivity;
import com.rentevo.lib.views.GvViewController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import servers.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsBannersTest {

	@Test
	public void bannersShowCountAndLogTheirImpressions() throws Exception
	{
		ActivityController<toyshotglo> game = loading(AppHost.startGame());
		show(0);
		// show(0) makes both slot 1078 and slot 1080 visible; the web view in 1078 gets banner
		// 3101's page, and a top margin of 0 means the bar in 1080 starts open.
		assertEquals(View.VISIBLE, slot(1078).getVisibility());
		assertEquals("http://news.example/page/3101.html", shadowOf(page(1078)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, slot(1080).getVisibility());
		assertEquals(0, margin(slot(1080)));
		// Banner 3001's image is saved in the app's files directory, with the banner id as the
		// file name.
		assertTrue(new File(game.get().getFilesDir(), "3001").exists());

		((ViewFlipper) slot(1080).findViewById(565)).getCurrentView().performClick();
		String click = browsed();
		assertTrue(click, click.startsWith("http://news.example/click/3001?APP_ID=YOUR_GVNEWS_APP_ID&") && click.endsWith("&BANNER_ID=3001"));

		toyshotglo.hideGv();
		AppHost.drain();
		assertEquals(View.INVISIBLE, slot(1078).getVisibility());
		assertEquals(View.INVISIBLE, slot(1080).getVisibility());
		game.pause().stop();
		// The log lists every known banner as id:count, each entry ending in a bar, so "3001:1"
		// records the single show of 3001 and "3102:0" a banner never shown.
		String log = news().getString("totalImpressions", null);
		assertEquals("3001:1|3002:0|3101:1|3102:0|3201:0|3202:0|3203:0|", log);
		show(0);
		assertEquals(1, news().getInt("3101ImpressionCount", -1));

		// The next start uploads the stored log to NewsServer and then removes totalImpressions
		// from the preferences.
		AppHost.startGame();
		assertTrue(NewsServer.receivedImpressions().contains(log));
		assertNull(news().getString("totalImpressions", null));
	}

	@Test
	public void savedNewsIsUsedUntilItChangesAndGoneImagesAreDeleted() throws Exception
	{
		File files = AppHost.startGame().get().getFilesDir();
		// The request count is taken after the first start, so the second start, which reuses the
		// saved news, is expected to add no request.
		int requests = NewsServer.dataRequests();
		loading(AppHost.startGame());
		assertEquals(requests, NewsServer.dataRequests());
		show(0);
		assertEquals(0, margin(slot(1080)));

		// Removing a banner changes the served news, so the next start fetches it (one more
		// request), keeps the image of a banner still listed and deletes the dropped banner's
		// file, which the saved GvNewsData no longer names.
		NewsServer.removeBanner("3002");
		try
		{
			AppHost.startGame();
			assertEquals(requests + 1, NewsServer.dataRequests());
			assertTrue(new File(files, "3001").exists());
			assertFalse(new File(files, "3002").exists());
			assertFalse(news().getString("GvNewsData", "").contains("3002"));
		}
		finally
		{
			// Restores the served banners for the later tests, even when an assertion above fails.
			NewsServer.reset();
		}
	}

	@Test
	public void horizontalBannerTogglesClosesReopensOnItsTimerAndRolls() throws Exception
	{
		loading(AppHost.startGame());
		show(0);
		ViewGroup bar = slot(1080);
		ViewFlipper flipper = (ViewFlipper) bar.findViewById(565);
		// Five seconds of main-looper time move the flipper from its first child to its second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, flipper.getDisplayedChild());

		// The bar's last child closes it: the top margin turns negative, shifting the bar upward,
		// and the flipper stops flipping.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		AppHost.drain();
		assertTrue(margin(bar) < 0);
		assertFalse(flipper.isFlipping());
		// NEWS_TEXT_IMAGE toggles the bar, so the first click reopens it to margin 0 and the
		// second closes it again.
		bar.findViewById(GvViewController.NEWS_TEXT_IMAGE).performClick();
		AppHost.drain();
		assertEquals(0, margin(bar));
		bar.findViewById(GvViewController.NEWS_TEXT_IMAGE).performClick();
		AppHost.drain();
		assertTrue(margin(bar) < 0);

		// A hide followed by two shows adds no flipper children and leaves the closed bar closed;
		// the closed state survives hideGv.
		toyshotglo.hideGv();
		show(0);
		show(0);
		assertEquals(2, flipper.getChildCount());
		assertTrue(margin(bar) < 0);
		// The reopen timer fires within sixty seconds of looper time and brings the margin back to
		// 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		AppHost.drain();
		assertEquals(0, margin(bar));
	}

	@Test
	public void fullBannerSwitchesPagesFollowsLinksAndCloses() throws Exception
	{
		ActivityController<toyshotglo> game = loading(AppHost.startGame());
		show(1);
		WebView web = page(1079);
		assertEquals("http://news.example/page/3201.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(4, news().getInt("3201VolumeCount", -1));
		assertEquals(1, news().getInt("3201ImpressionCount", -1));
		// The first page button switches the same web view to banner 3203's page.
		ViewGroup pageButtons = (ViewGroup) panel(1079).getChildAt(3);
		pageButtons.getChildAt(0).performClick();
		assertEquals("http://news.example/page/3203.html", shadowOf(web).getLastLoadedUrl());

		String event = "http://news.example/go?eventId=3203";
		// The event link is not loaded; it is posted to GvActivity's private mHandler (read by
		// reflection) as message 70 with the URL as its object, and the full banner closes.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, event);
		Field handler = GvActivity.class.getDeclaredField("mHandler");
		handler.setAccessible(true);
		assertTrue(((Handler) handler.get(game.get())).hasMessages(70, event));
		assertEquals(View.INVISIBLE, slot(1079).getVisibility());

		show(1);
		// A click link opens in a view intent with BANNER_ID and APP_ID appended after the link's
		// own query.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/click/3201?to=store");
		assertTrue(browsed().startsWith("http://news.example/click/3201?to=store&BANNER_ID=3201&APP_ID=YOUR_GVNEWS_APP_ID&"));
		show(1);
		// Child 2 of the panel closes the banner directly; hideGv below closes it as well.
		panel(1079).getChildAt(2).performClick();
		assertEquals(View.INVISIBLE, slot(1079).getVisibility());
		show(1);
		toyshotglo.hideGv();
		AppHost.drain();
		assertEquals(View.INVISIBLE, slot(1079).getVisibility());
	}

	@Test
	public void pushedBannerComesFirstAndSpentBannersLast() throws Exception
	{
		Activity plain = AppHost.launch().get();
		// Consumes the launch's own started activity so that later checks see only new starts.
		shadowOf(plain).getNextStartedActivity();
		Intent push = new Intent(plain, DRMLicensing.class).putExtra("addressId", "P3202");
		loading(AppHost.follow(Robolectric.buildActivity(DRMLicensing.class, push).setup().get()));
		show(1);
		// The banner named in the push's addressId, 3202, comes first on show(1) instead of 3201,
		// which is shown first without a push.
		assertEquals("http://news.example/page/3202.html", shadowOf(page(1079)).getLastLoadedUrl());

		loading(AppHost.startGame());
		// After five show/hide rounds banner 3101 is put behind 3102, so the sixth show(0) loads
		// 3102's page.
		for(int i = 0; i < 5; i++)
		{
			show(0);
			toyshotglo.hideGv();
		}
		show(0);
		assertEquals("http://news.example/page/3102.html", shadowOf(page(1078)).getLastLoadedUrl());
	}

	@Test
	public void oldVersionGetsTheUpdatePopupAndTheGameCloses() throws Exception
	{
		// A minimum version above the app's 1.0.3 makes the start open the update popup, which is
		// followed from the game activity.
		NewsServer.setMinVersion("2.0.0");
		try
		{
			ActivityController<toyshotglo> game = AppHost.startGame();
			Activity popup = AppHost.follow(game.get()).get();
			String texts = texts(popup.getWindow().getDecorView());
			assertTrue(texts, texts.contains("Toy Shot 2.0.0") && texts.contains("Version 1.0.3 is no longer served"));
			// The first button finishes the popup and opens the app package's store page.
			buttons(popup).getChildAt(0).performClick();
			assertTrue(popup.isFinishing());
			assertEquals("market://details?id=com.rentevo.toyshot.glo", browsed());

			// The popup is rebuilt from the same intent to test the second button, which finishes
			// it and starts nothing; the game then finishes on its next resume.
			popup = Robolectric.buildActivity(GvInterstitialActivity.class, popup.getIntent()).setup().get();
			buttons(popup).getChildAt(1).performClick();
			assertTrue(popup.isFinishing());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			game.pause().resume();
			assertTrue(game.get().isFinishing());
		}
		finally
		{
			NewsServer.reset();
		}
	}

	/**
	 * From here on the full banners' web views report each page load as started and finished, as
	 * a browser would for the stand-in's pages (without it their spinners never stop).
	 */
	private static <T> T loading(T _game)
	{
		shadowOf(page(1078)).performSuccessfulPageLoadClientCallbacks();
		shadowOf(page(1079)).performSuccessfulPageLoadClientCallbacks();
		return _game;
	}

	private static void show(int _bannerType)
	{
		toyshotglo.showGv(_bannerType);
		AppHost.drain();
	}

	private static ViewGroup slot(int _id)
	{
		// Looks a slot up by id in the shared GvViewController; the cast requires every slot to be
		// a ViewGroup.
		return (ViewGroup) GvViewController.shared().getView(_id);
	}

	/** The full banner's panel: web view, progress, close button, page buttons. */
	private static ViewGroup panel(int _id)
	{
		// The panel sits two levels below the slot, at child 0 each time.
		return (ViewGroup) ((ViewGroup) slot(_id).getChildAt(0)).getChildAt(0);
	}

	private static WebView page(int _id)
	{
		return (WebView) panel(_id).getChildAt(0);
	}

	private static int margin(View _view)
	{
		// The bar's open or closed state is read from its top margin (0 open, negative closed);
		// the cast requires FrameLayout parameters.
		return ((FrameLayout.LayoutParams) _view.getLayoutParams()).topMargin;
	}

	private static SharedPreferences news()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("GvNews", 0);
	}

	private static String browsed()
	{
		// Takes the next recorded activity start and checks it is an ACTION_VIEW; if nothing was
		// started the intent is null and getAction throws a NullPointerException.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private static ViewGroup buttons(Activity _popup)
	{
		ViewGroup content = (ViewGroup) ((ViewGroup) _popup.findViewById(android.R.id.content)).getChildAt(0);
		// The popup's buttons are the third child of the first child below the content root's
		// first view.
		return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(2);
	}

	private static String texts(View _view)
	{
		// Collects the text of every TextView in the tree, depth first and one per line, so
		// callers can search a whole window with contains.
		String text = _view instanceof TextView ? ((TextView) _view).getText() + "\n" : "";
		for(int i = 0; _view instanceof ViewGroup && i < ((ViewGroup) _view).getChildCount(); i++)
		{
			text += texts(((ViewGroup) _view).getChildAt(i));
		}
		return text;
	}
}
