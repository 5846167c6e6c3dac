package com.evdedex.internal;

import android.content.SharedPreferences;
import android.text.TextUtils;

public class AccountSettings {
	private static final String TAG = "dbo";

	public String host;
	public ContactInfo brandManager;
	public String accountToken;
	public ConnectionState tokenStore;
	public CsdsDomains domains;
	private LpPreferences prefs;
	private String accountId;

	public AccountSettings(String accId) {
		prefs = LpPreferences.getInstance();
		// accId must not be null. Ids with these prefixes get a fixed host instead of the resource
		// value.
		if (accId.startsWith("qa") || accId.startsWith("le")) {
			host = "hc1n.dev.example";
		} else {
			// SdkCore.instance and its appContext must already be set. A csds_url in the default
			// preferences overrides the resource.
			host = android.preference.PreferenceManager.getDefaultSharedPreferences(SdkCore.instance.appContext).getString("csds_url",
					SdkCore.instance.appContext.getResources().getString(AppResources.Strings.csds_url));
		}
		accountId = accId;

		// The encrypted token is preferred. If it is absent, the plain token is migrated below.
		String accountTokenEnc = LpPreferences.getString("account_token_enc", accountId, null);

		if (!TextUtils.isEmpty(accountTokenEnc)) {
			accountToken = FieldCrypto.decryptIfEncrypted(EncryptionVersion.VALUE_TWO, accountTokenEnc);
		} else {
			// Migration runs in this order: read the plain token, delete its key, then store it
			// encrypted. The value may be null.
			accountToken = LpPreferences.getString("account_token", accountId, null);
			SharedPreferences.Editor editor = LpPreferences.preferences.edit();
			editor.remove(LpPreferences.buildKey("account_token", accountId));
			editor.apply();
			saveToken();
		}
        tokenStore = new AccountSettingsStore(accountId);
        domains = new CsdsDomains(accountId);

	}


	/** set account token in memory and persistence */
	public final void setAccountToken(String token) {
		accountToken = token;

		Logger.debug(TAG);
		saveToken();

	}

	// Stores the token encrypted in the preferences.
    private void saveToken() {
		String val = FieldCrypto.encryptIfNeeded(EncryptionVersion.VALUE_TWO, accountToken);
		LpPreferences.putString("account_token_enc", accountId, val);
	}


	/** A single point of access to sign the nonce. */
	public final String getSignedValue(String nonce) {
		//If you have key - sign the nonce
		return domains.containsKey(nonce) ? domains.get(nonce) : null;

	}


}
