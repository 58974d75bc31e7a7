/*
 * On each Firebase instance ID token refresh, clears the token kept through AppHelpers for the
 * application context, then asks FirebaseInstanceId for the current token.
 */
package org.bramerel.card_maker.services;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.bramerel.card_maker.utils.AppHelpers;

public class CardMakerFirebaseInstanceIDService extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {

		Context applicationContext = this.getApplicationContext();
		
		AppHelpers.clearFirebaseToken(applicationContext);
		
		// Get updated InstanceID token.
		String registeringToken = FirebaseInstanceId.getInstance().getToken();
	}

}
