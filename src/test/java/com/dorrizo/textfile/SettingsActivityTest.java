/*
 * Drives the settings screen's two switches: the Dropbox link and showing local files. Turning the
 * link on calls DbxAccountManager.startLink, which marks the account linked and starts a sign-in
 * activity for a result. The link helper answers that result, so tests can check what success or
 * cancellation does to the preferences, the switches and the private "dropbox" folder. Other tests
 * cover copying local files on linking, unlinking and the home item.
 */
package com.dorrizo.textfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Switch;

import com.dropbox.sync.android.DbxAccountManager;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	/**
	 * Static because the static link helper, also called from FilesActivityTest, needs it.
	 */
	private static Switch dropboxSwitch(Activity activity) {
		return (Switch) activity.findViewById(R.id.switch_dropbox_link);
	}

	private Switch localSwitch(Activity activity) {
		return (Switch) activity.findViewById(R.id.switch_show_local_files);
	}

	// Turns the Dropbox switch on and answers the sign-in with resultCode
	static SettingsActivity link(int resultCode) {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		// Turning the switch on calls startLink, which starts an activity for a result.
		dropboxSwitch(activity).performClick();
		// receiveResult matches the answer to this intent's request code, so onActivityResult sees
		// the code the screen asked with.
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(signIn, resultCode, null);
		return activity;
	}

	@Test
	public void openingShowsStoredSwitches() {
		// commit writes synchronously, so the screen built next reads these values.
		prefs.edit().putBoolean("settings_dropbox_link", true).putBoolean("settings_show_local_files", false).commit();
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		assertTrue(dropboxSwitch(activity).isChecked());
		assertFalse(localSwitch(activity).isChecked());
	}

	@Test
	public void linkCopiesLocalFilesToDropbox() throws Exception {
		FileUtils.writeStringToFile(new File(context.getFilesDir(), "notes.txt"), "first line", "UTF-8");
		// Sits next to notes.txt, and the test expects it not to be copied.
		FileUtils.writeStringToFile(new File(context.getFilesDir(), "gaClientId"), "id", "UTF-8");
		SettingsActivity activity = link(Activity.RESULT_OK);

		assertTrue(prefs.getBoolean("settings_dropbox_link", false));
		// A successful link turns showing local files off, in the preferences and on the switch.
		assertFalse(prefs.getBoolean("settings_show_local_files", true));
		assertTrue(dropboxSwitch(activity).isChecked());
		assertFalse(localSwitch(activity).isChecked());
		// This is the same private folder that DbxAccountManager.getLinkedAccount uses as the
		// account root.
		File dropbox = context.getDir("dropbox", Context.MODE_PRIVATE);
		assertEquals("first line", FileUtils.readFileToString(new File(dropbox, "notes.txt"), "UTF-8"));
		assertFalse(new File(dropbox, "gaClientId").exists());
	}

	@Test
	public void linkWhenDropboxCannotOpenToastsWithoutCrash() throws Exception {
		FileUtils.writeStringToFile(new File(context.getFilesDir(), "notes.txt"), "first line", "UTF-8");
		File dropbox = context.getDir("dropbox", Context.MODE_PRIVATE);
		// getDir has already made the folder; replacing it with a plain file makes
		// DbxFileSystem.forAccount throw, since the path is not a directory and mkdirs cannot
		// create one.
		dropbox.delete();
		dropbox.createNewFile();
		link(Activity.RESULT_OK);
		assertEquals("Copying local files to Dropbox failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fileAlreadyInDropboxIsKeptAndReported() throws Exception {
		FileUtils.writeStringToFile(new File(context.getFilesDir(), "notes.txt"), "local", "UTF-8");
		// DbxFileSystem.create refuses a path that already exists, so copying notes.txt fails.
		File remote = new File(context.getDir("dropbox", Context.MODE_PRIVATE), "notes.txt");
		FileUtils.writeStringToFile(remote, "remote", "UTF-8");
		link(Activity.RESULT_OK);
		// The Dropbox copy is kept, and the toast names the file that could not be copied.
		assertEquals("remote", FileUtils.readFileToString(remote, "UTF-8"));
		assertEquals("Copying notes.txt to Dropbox failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelledLinkToastsAndShowsOff() {
		SettingsActivity activity = link(Activity.RESULT_CANCELED);
		assertEquals("Link to dropbox failed. Make sure you are online or try again later.", ShadowToast.getTextOfLatestToast());
		// A cancelled sign-in leaves the switch and the link preference off.
		assertFalse(dropboxSwitch(activity).isChecked());
		assertFalse(prefs.getBoolean("settings_dropbox_link", false));
	}

	@Test
	public void unlinkResetsSettings() {
		SettingsActivity activity = link(Activity.RESULT_OK);
		// A folder below the root is stored so that the reset to "/" on unlinking can be seen.
		prefs.edit().putString("setting_current_dbx_path", "/Drafts").commit();
		// A second click turns the switch off, which unlinks the account.
		dropboxSwitch(activity).performClick();

		assertFalse(DbxAccountManager.getInstance(context, SettingsActivity.APP_KEY, SettingsActivity.APP_SECRET).hasLinkedAccount());
		assertFalse(prefs.getBoolean("settings_dropbox_link", true));
		// Unlinking restores the defaults: link off, local files shown and the path at the root.
		assertTrue(prefs.getBoolean("settings_show_local_files", false));
		assertEquals("/", prefs.getString("setting_current_dbx_path", null));
		assertFalse(dropboxSwitch(activity).isChecked());
		assertTrue(localSwitch(activity).isChecked());
	}

	@Test
	public void showLocalFilesSwitchIsStored() {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		// Local files are shown by default, so the first click turns the preference off and the
		// second turns it back on.
		localSwitch(activity).performClick();
		assertFalse(prefs.getBoolean("settings_show_local_files", true));
		localSwitch(activity).performClick();
		assertTrue(prefs.getBoolean("settings_show_local_files", false));
	}

	@Test
	public void homeGoesBackToFiles() {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FilesActivity.class.getName(), started.getComponent().getClassName());
		// CLEAR_TOP brings an existing files screen to the front and closes the screens above it,
		// instead of stacking a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
