// Stand-in for Google Play services' sign-in: tokens come from the device's AccountManager. An
// account of type com.google with no token for the scope yet needs the user's consent, given through
// the intent of the UserRecoverableAuthException thrown here.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public final class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	public static final String ACTION_GRANT = "com.google.android.gms.auth.GRANT_TOKEN";

	private GoogleAuthUtil() {
	}

	/**
	 * No main-thread check here, unlike Play services, which throws IllegalStateException when
	 * called on the main thread.
	 */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, GoogleAuthException {
		AccountManager manager = AccountManager.get(context.getApplicationContext());
		Account account = new Account(accountName, GOOGLE_ACCOUNT_TYPE);
		for (Account known : manager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (known.equals(account)) {
				String token = manager.peekAuthToken(account, scope);
				if (token == null) {
					Intent grant = new Intent(ACTION_GRANT);
					grant.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
					grant.putExtra(AccountManager.KEY_AUTH_TOKEN_LABEL, scope);
					throw new UserRecoverableAuthException("NeedPermission", grant);
				}
				return token;
			}
		}
		throw new GoogleAuthException("BadUsername");
	}

	public static void clearToken(Context context, String token) {
		AccountManager.get(context.getApplicationContext()).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
	}
}
