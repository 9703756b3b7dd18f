/*
 * Shows a single list of files, rebuilt from the default shared preferences each time the screen
 * resumes. With Dropbox linking switched on and an account linked, it lists the Dropbox folder
 * stored as the current path. Otherwise, if local files are to be shown, it lists the names in the
 * app's internal files directory. Failing both, the list is left empty. The options menu opens the
 * settings and upgrade screens.
 */
package com.dorrizo.textfile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxFileInfo;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import java.io.IOException;
import java.util.ArrayList;

public class FilesActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_files);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Settings may have changed while away, so list the files again
		showFiles();
	}
	
	public void showFiles() {
		// Get preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		DbxAccountManager dbxAcctMgr = DbxAccountManager.getInstance(getApplicationContext(), SettingsActivity.APP_KEY, SettingsActivity.APP_SECRET);
		// Stays null when neither source applies or the Dropbox listing throws, so setting it
		// clears the list rather than leaving old rows.
		ListAdapter filesAdapter = null;
		
		// Dropbox takes precedence: with both preferences on, only the Dropbox folder is listed.
		if (prefs.getBoolean("settings_dropbox_link", false) && dbxAcctMgr.hasLinkedAccount()) {
			try {
				// List the current dropbox folder
				DbxFileSystem dbxFs = DbxFileSystem.forAccount(dbxAcctMgr.getLinkedAccount());
				// With no stored path this is "/", the Dropbox root.
				DbxPath currentPath = new DbxPath(prefs.getString("setting_current_dbx_path", "/"));
				filesAdapter = new FilesDropboxArrayAdapter(this, R.layout.list_row_files, new ArrayList<DbxFileInfo>(dbxFs.listFolder(currentPath)));
			} catch (IOException e) {
				// The failure is only logged; the adapter stays null and the list shows empty.
				e.printStackTrace();
			}
		} else if (prefs.getBoolean("settings_show_local_files", true)) {
			// List the files in the internal files directory
			filesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getFilesDir().list());
		}
		((ListView) findViewById(R.id.list_files)).setAdapter(filesAdapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_files, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case R.id.action_upgrade:
			startActivity(new Intent(this, PurchaseActivity.class));
			break;
		// Unknown items go to the superclass, and its answer is returned.
		default: handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
