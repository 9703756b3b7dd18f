// Stand-in for Dropbox's Sync SDK: no Dropbox server or sign-in can be reached here.
// The linked state is kept in the app's own preferences.
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class DbxAccountManager {
	static final String ACTION_LINK = "com.dropbox.sync.android.LINK";

	private final Context context;
	private final SharedPreferences prefs;

	private DbxAccountManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("dropbox_standin", Context.MODE_PRIVATE);
	}

	public static DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
		return new DbxAccountManager(context.getApplicationContext());
	}

	// Stands in for the sign-in: links, then asks the host for a result with this request code
	public void startLink(Activity activity, int requestCode) {
		prefs.edit().putBoolean("linked", true).commit();
		activity.startActivityForResult(new Intent(ACTION_LINK), requestCode);
	}

	public void unlink() {
		prefs.edit().putBoolean("linked", false).commit();
	}

	public boolean hasLinkedAccount() {
		return prefs.getBoolean("linked", false);
	}

	public DbxAccount getLinkedAccount() {
		return hasLinkedAccount() ? new DbxAccount(context.getDir("dropbox", Context.MODE_PRIVATE)) : null;
	}
}
