/*
 * Stand-in for the offerwall SDK's reward callback.
 */
package com.rentevo.nexus2.cpi;

import org.json.JSONArray;

public interface RentevoGiftListener {

	void onGetGift(JSONArray gifts);

	void onGetGiftFailed(String reason);
}
