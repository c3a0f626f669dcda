package com.rentevo.toyshot.glo;

import android.os.Bundle;

import com.rentevo.lib.GvDrmActivity;
import com.rentevo.lib.profile.GvProfileData;

/**
 * The launcher: fills the profile of this game, then starts it through the terms check.
 */
public class DRMLicensing extends GvDrmActivity
{
	/** The host of the rentevo:// link that the manifest gives toyshotglo. */
	private static final String COMPONENT_NAME = "toyshotglo";

	@Override
	public void onCreate(Bundle icicle)
	{
		// Order matters: the profile is filled first, then the bundle is built from it, and only
		// then is the game started with that bundle.
		super.onCreate(icicle);

		GvProfileData.setComponentName(COMPONENT_NAME);
		GvProfileData.setGid(21698);
		GvProfileData.setSale_cd(GvProfileData.SALE_CODE_ANDROID_FREE);
		GvProfileData.setCompany(GvProfileData.CARRIER_ANDROID);
		GvProfileData.setFlurryApiKey("YOUR_FLURRY_API_KEY");
		GvProfileData.setGvEmbers("YOUR_CHECK_KEY");
		// Built from the values set above, so any value set after this is not in the bundle.
		GvProfileData.makeProfileBundleData();

		startGameActivity();
	}
}
