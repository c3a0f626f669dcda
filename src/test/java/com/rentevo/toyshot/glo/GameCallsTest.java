/*
 * Drives the static calls that the game makes on toyshotglo, with the game started from the
 * launcher as the app starts it. Each test plays a fresh Android id, so the gem total that
 * GameServer keeps per UUID starts at zero and tests cannot see each other's gems. Gem changes are
 * checked both in toyshotglo and on the server. The tests cover spending, presents, the buy
 * sequence, loading at start, billing and store results, gifts, offer and live buttons, the review
 * dialog, and pausing behind the keyguard.
 */
package com.rentevo.toyshot.glo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentevo.lib.views.GvViewController;
import com.rentevo.nexus2.cpi.RentevoGift;
import com.rentevo.nexus2.live.RentevoLive;
import com.rentevo.toyshot.glo.dungeons.BillingService;
import com.rentevo.toyshot.glo.dungeons.Consts;

import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import servers.GameServer;

/** The game's calls on toyshotglo, started as the app starts it; each test plays its own player. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

	@Test
	public void gemsPresentsAndBuySequenceGoThroughTheGameServer() throws Exception
	{
		toyshotglo game = start("gems").get();
		// A return of 0 and purState 0 mean the server accepted the change; both totals are then
		// 30.
		assertEquals(0, toyshotglo.setTotalGem(30, 2));
		assertEquals(0, toyshotglo.purState());
		assertEquals(30, toyshotglo.getTotalGem());
		assertEquals(30, GameServer.gemsOf("gems"));

		// The first present call gives state 0 with 150 gems; a second call right after reports
		// state 1.
		toyshotglo.getPresent();
		assertEquals(0, toyshotglo.getPresentState());
		assertEquals(150, toyshotglo.getPresentGemCount());
		toyshotglo.getPresent();
		assertEquals(1, toyshotglo.getPresentState());

		// A successful sendItemData returns 1 and moves last_buy_seq on by exactly one.
		int seq = toyshotglo.last_buy_seq;
		assertEquals(1, game.sendItemData());
		assertEquals(seq + 1, toyshotglo.last_buy_seq);
	}

	@Test
	public void theStartLoadsTheGemTotalInTheBackgroundNotOnTheUiThread() throws Exception
	{
		start("total");
		toyshotglo.setTotalGem(30, 2);
		// The local total is cleared and the app relaunched; idling only the main looper for a
		// second leaves it at 0, so the load does not run there. drain then runs the background
		// task and the server's 30 comes back.
		toyshotglo.totalGem = 0;
		Intent intent = shadowOf(AppHost.launch().get()).getNextStartedActivity();
		Robolectric.buildActivity(toyshotglo.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, toyshotglo.getTotalGem());
		AppHost.drain();
		assertEquals(30, toyshotglo.getTotalGem());
	}

	@Test
	public void serverRefusesSpendingBelowZero() throws Exception
	{
		start("refused");
		toyshotglo.setTotalGem(20, 2);
		// Spending 21 of 20 would leave -1; the call returns 1, purState is 1, and both totals
		// stay at 20.
		assertEquals(1, toyshotglo.setTotalGem(-21, 0));
		assertEquals(1, toyshotglo.purState());
		assertEquals(20, toyshotglo.getTotalGem());
		assertEquals(20, GameServer.gemsOf("refused"));
	}

	@Test
	public void paidPurchaseAddsTheItemsGems() throws Exception
	{
		start("paid");
		// Primes the next billing answer as paid; purchase(1, 4) then brings the total to 700 on
		// both sides after drain.
		BillingService.answerNextPurchase(Consts.ResponseCode.RESULT_OK);
		toyshotglo.purchase(1, 4);
		AppHost.drain();
		assertEquals(0, toyshotglo.purState());
		assertEquals(700, toyshotglo.getTotalGem());
		assertEquals(700, GameServer.gemsOf("paid"));
	}

	@Test
	public void purchaseNotPaidOrCancelledAddsNothing() throws Exception
	{
		start("unpaid");
		// With no answer primed, purchase(2) ends with purState 1; a primed user cancel through
		// testMessage(0) also gives 1, and the server stays at 0.
		toyshotglo.purchase(2);
		AppHost.drain();
		assertEquals(1, toyshotglo.purState());
		BillingService.answerNextPurchase(Consts.ResponseCode.RESULT_USER_CANCELED);
		toyshotglo.testMessage(0);
		AppHost.drain();
		assertEquals(1, toyshotglo.purState());
		assertEquals(0, GameServer.gemsOf("unpaid"));
	}

	@Test
	public void storeResultCancelAddsNothingAndOkAddsTheGems() throws Exception
	{
		toyshotglo game = start("result").get();
		// A cancelled store result carrying err_code 3 adds nothing; the OK result adds 200 and
		// saves last_buy_seq under "prefMy".
		game.onActivityResult(1, Activity.RESULT_CANCELED, new Intent().putExtra("err_code", 3));
		AppHost.drain();
		assertEquals(1, toyshotglo.purState());
		assertEquals(0, GameServer.gemsOf("result"));

		game.onActivityResult(1, Activity.RESULT_OK, null);
		AppHost.drain();
		assertEquals(0, toyshotglo.purState());
		assertEquals(200, toyshotglo.getTotalGem());
		assertEquals(200, GameServer.gemsOf("result"));
		assertEquals(toyshotglo.last_buy_seq, game.getSharedPreferences("prefMy", 0).getInt("last_buy_seq", -1));
	}

	@Test
	public void billingUnsupportedShowsItsDialog() throws Exception
	{
		// Billing support is static, so finally restores it even if start throws, keeping later
		// tests unaffected.
		BillingService.setBillingSupported(false);
		try {
			start("nobilling");
		} finally {
			BillingService.setBillingSupported(true);
		}
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.billing_not_supported_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void giftGemsGoToTheGameServerAndTheOfferButtonMoves() throws Exception
	{
		start("gift");
		// The queued gift of 40 is credited once; a second getGift with nothing queued still
		// reports state 0 and adds nothing.
		RentevoGift.queueGift("VC1", 40);
		toyshotglo.getGift();
		assertEquals(0, toyshotglo.getGiftState());
		assertEquals(40, toyshotglo.getTotalGem());
		assertEquals(40, GameServer.gemsOf("gift"));
		toyshotglo.getGift();
		assertEquals(0, toyshotglo.getGiftState());
		assertEquals(40, GameServer.gemsOf("gift"));

		View offer = GvViewController.shared().getView(1);
		toyshotglo.showCPI();
		assertEquals(View.VISIBLE, offer.getVisibility());
		toyshotglo.hideCPI();
		assertEquals(View.INVISIBLE, offer.getVisibility());
		// The move to the shop is applied only after drain; it shows the button top-left, and
		// setGiftInMain puts it back top-right, where GvCpiOfferButton starts.
		toyshotglo.setGiftIntShop();
		AppHost.drain();
		assertEquals(View.VISIBLE, offer.getVisibility());
		assertEquals(Gravity.LEFT | Gravity.TOP, ((FrameLayout.LayoutParams) offer.getLayoutParams()).gravity);
		toyshotglo.setGiftInMain();
		assertEquals(Gravity.RIGHT | Gravity.TOP, ((FrameLayout.LayoutParams) offer.getLayoutParams()).gravity);
	}

	@Test
	public void liveButtonShownHiddenAndSignsIn() throws Exception
	{
		View live = start("live").get().findViewById(R.id.buttonLive);
		toyshotglo.hideGv();
		// showGv(1) leaves the live button hidden; only showGv(0) shows it.
		toyshotglo.showGv(1);
		assertEquals(View.INVISIBLE, live.getVisibility());
		toyshotglo.showGv(0);
		assertEquals(View.VISIBLE, live.getVisibility());
		AppHost.drain();
		// the full banner (1078) lies over the whole screen until its close button is pressed
		ViewGroup full = (ViewGroup) ((ViewGroup) GvViewController.shared().getView(1078)).getChildAt(0);
		((ViewGroup) full.getChildAt(0)).getChildAt(2).performClick();
		// tap goes to the top view at the button's centre, so it reaches the live button only
		// after the banner is closed, and then signs in.
		AppHost.tap(live);
		assertTrue(RentevoLive.shared().isLoggedIn());
	}

	@Test
	public void reviewYesOpensTheStoreNoIsKeptAndPolicyOpens() throws Exception
	{
		toyshotglo game = start("review").get();
		// Clears the activities started during launch, so answerReview sees only what the review
		// buttons open.
		shadowOf(game).clearNextStartedActivities();
		// Yes opens the store page and sets the flag to 1; no opens nothing and sets it to 0.
		assertEquals("market://details?id=com.rentevo.toyshot.glo", answerReview(game, AlertDialog.BUTTON_POSITIVE));
		assertEquals(1, toyshotglo.getIsReveiwOk());
		assertNull(answerReview(game, AlertDialog.BUTTON_NEGATIVE));
		assertEquals(0, toyshotglo.getIsReveiwOk());

		// policyShow opens the publisher's policy page once drained.
		toyshotglo.policyShow();
		AppHost.drain();
		assertEquals("http://publisher.example/news.php?m=policy", shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void pauseAndResumeWaitingForTheKeyguardUnlock() throws Exception
	{
		ActivityController<toyshotglo> controller = start("lifecycle");
		toyshotglo game = controller.get();
		Cocos2dxGLSurfaceView gl = game.findViewById(R.id.game_gl_surfaceview);
		// Pausing stops both the GL view and the background music.
		controller.pause();
		assertTrue(gl.isPaused());
		assertFalse(game.isBackgroundMusicPlaying());

		KeyguardManager keyguard = (KeyguardManager) game.getSystemService(Context.KEYGUARD_SERVICE);
		// While the keyguard restricts input, resume leaves the game paused; only
		// ACTION_USER_PRESENT after unlocking resumes the GL view and the music.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		controller.resume();
		AppHost.drain();
		assertTrue(gl.isPaused());
		shadowOf(keyguard).setinRestrictedInputMode(false);
		game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		AppHost.drain();
		assertFalse(gl.isPaused());
		assertTrue(game.isBackgroundMusicPlaying());
	}

	/** Starts the app as a player with its own Android id (the UUID the game server keys by). */
	private static ActivityController<toyshotglo> start(String _androidId) throws Exception
	{
		AppHost.device(_androidId);
		return AppHost.startGame();
	}

	/** Shows the review question, presses the button and gives the page it opened, if any. */
	private static String answerReview(toyshotglo _game, int _button)
	{
		toyshotglo.showReviewDialog();
		AppHost.drain();
		// The latest alert is the review dialog that showReviewDialog opened and drain let appear.
		ShadowAlertDialog.getLatestAlertDialog().getButton(_button).performClick();
		AppHost.drain();
		// getNextStartedActivity consumes the intent, so each call to this helper sees only what
		// its own button started.
		Intent opened = shadowOf(_game).getNextStartedActivity();
		return opened == null ? null : opened.getDataString();
	}
}
