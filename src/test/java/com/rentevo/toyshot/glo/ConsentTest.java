/*
 * Runs the terms and consent screens of DRMLicensing under a Korean locale, tapping DrmView panels
 * through child-index paths found by part(). Each test sets its own Android id, so ProfileServer
 * keeps a separate list of received types per device. The tests cover acceptance with push
 * consent, acceptance after the box is ticked and unticked, skipping for an accepted or foreign
 * user, a blocked device, and an unreachable server.
 */
package com.rentevo.toyshot.glo;

import static com.rentevo.toyshot.glo.AppHost.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvLoadingDialog;
import com.rentevo.lib.views.DrmView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import servers.ProfileServer;
import servers.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class ConsentTest {

	@Test
	@Config(qualifiers = "+xhdpi")
	public void acceptedTermsAndPushConsentAreSentAndTheGameStarts() throws Exception
	{
		// This id is the UUID the profile request carries, and the key that receivedTypes reads
		// back.
		AppHost.device("consent-yes");
		DRMLicensing drm = AppHost.launch().get();
		View terms = drm.findViewById(DrmView.CERTIFIY_SELECT_LAYOUT);
		assertTrue(terms.isShown());
		// 8dp of text at density 2
		assertEquals(16f, ((TextView) part(drm, DrmView.CERTIFIY_SELECT_LAYOUT, 1)).getTextSize(), 0f);

		// Accepting sends type "0"; tap drains the background task, so the reply has already been
		// handled.
		accept(drm);
		assertEquals(1, GvProfileData.isTermsAccepted(drm));
		// The spinner was shown for type "0" and hidden when the reply came, so it is the latest
		// dialog but no longer showing.
		assertTrue(ShadowDialog.getLatestDialog() instanceof GvLoadingDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(terms.isShown());
		assertTrue(drm.findViewById(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT).isShown());

		// Yes on the consent panel sends type "1", so the server has seen "0" then "1", and the
		// thank-you panel follows.
		tap(part(drm, DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT, 2, 1));
		assertEquals(asList("0", "1"), ProfileServer.receivedTypes("consent-yes"));
		assertTrue(drm.findViewById(DrmView.CERTIFIY_MESSAGE_OK_LAYOUT).isShown());
		tap(part(drm, DrmView.CERTIFIY_MESSAGE_OK_LAYOUT, 2, 0));
		// OK on the thank-you panel starts the game, and follow runs the activity that was asked
		// for.
		toyshotglo game = AppHost.<toyshotglo>follow(drm).get();
		assertEquals("toyshotglo", game.getIntent().getBundleExtra("profileBundle").getString("activityUri"));
	}

	@Test
	public void acceptAsksToAgreeUntilTheBoxIsTickedAndNoStartsTheGame() throws Exception
	{
		AppHost.device("consent-no");
		DRMLicensing drm = AppHost.launch().get();
		View check = part(drm, DrmView.CERTIFIY_SELECT_LAYOUT, 3);
		View accept = part(drm, DrmView.CERTIFIY_SELECT_LAYOUT, 4, 0);
		// Accept with the box unticked raises an alert and sends nothing.
		tap(accept);
		assertEquals("개인정보 수집 및 이용안내에 동의해 주세요", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.drain();
		// Two taps tick and then untick the box, so accept must still alert and the terms stay
		// unaccepted.
		tap(check);
		tap(check);
		tap(accept);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, GvProfileData.isTermsAccepted(drm));
		assertEquals(asList(), ProfileServer.receivedTypes("consent-no"));

		tap(check);
		tap(accept);
		// No on the consent panel sends no type "1", yet the game still starts.
		tap(part(drm, DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT, 2, 0));
		assertEquals(asList("0"), ProfileServer.receivedTypes("consent-no"));
		assertStartsGame(drm);
	}

	@Test
	public void anAcceptedOrForeignUserGoesStraightToTheGame() throws Exception
	{
		// Stored acceptance skips the panel; after clearing it, an en-US locale makes the user
		// foreign, and the game starts directly too.
		GvProfileData.setAcceptTerms(RuntimeEnvironment.getApplication(), true);
		assertStartsGame(AppHost.launch().get());
		GvProfileData.setAcceptTerms(RuntimeEnvironment.getApplication(), false);
		RuntimeEnvironment.setQualifiers("en-rUS");
		assertStartsGame(AppHost.launch().get());
	}

	@Test
	public void aBlockedDeviceGetsTheServersMessageAndOkFinishes() throws Exception
	{
		// The server blocks this id and answers RESULT "1" with a message naming it; its OK
		// finishes the activity without starting the game.
		AppHost.device("blocked-android-id");
		DRMLicensing drm = AppHost.launch().get();
		accept(drm);
		AlertDialog block = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(block).getMessage().toString().contains("blocked-android-id"));
		block.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.drain();
		assertTrue(drm.isFinishing());
		assertNull(shadowOf(drm).getNextStartedActivity());
	}

	@Test
	public void noAnswerShowsTheErrorWhoseOkStartsTheGame() throws Exception
	{
		AppHost.device("consent-no-answer");
		DRMLicensing drm = AppHost.launch().get();
		// With HTTP stopped, the reply is null and the error branch runs; finally restarts the
		// servers even if accept throws, so later tests still have them.
		StubServers.stopHttp();
		try
		{
			accept(drm);
		}
		finally
		{
			StubServers.startAll();
		}
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		// The Korean error text is used because the ko-rKR qualifier makes the locale string
		// "ko_KR".
		assertTrue(shadowOf(error).getMessage().toString().startsWith("서버와 통신하지 못했습니다."));
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.drain();
		assertStartsGame(drm);
	}

	/** Ticks the box and taps accept. */
	private static void accept(Activity _drm)
	{
		tap(part(_drm, DrmView.CERTIFIY_SELECT_LAYOUT, 3));
		tap(part(_drm, DrmView.CERTIFIY_SELECT_LAYOUT, 4, 0));
	}

	private static void assertStartsGame(Activity _drm)
	{
		Intent intent = shadowOf(_drm).getNextStartedActivity();
		// The data URI uses the host that DRMLicensing set as its component name.
		assertEquals("rentevo://toyshotglo", intent.getDataString());
		assertEquals("toyshotglo", intent.getBundleExtra("profileBundle").getString("activityUri"));
		assertTrue(_drm.isFinishing());
	}

	/** The child of a DrmView panel at the given indexes. */
	private static View part(Activity _drm, int _panel, int... _path)
	{
		View view = _drm.findViewById(_panel);
		for(int index : _path)
		{
			// Each index steps one level down; the cast throws if the path passes through a view
			// that is not a ViewGroup.
			view = ((ViewGroup) view).getChildAt(index);
		}
		return view;
	}
}
