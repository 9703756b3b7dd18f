/*
 * Drives the files screen through Robolectric. Each test seeds files or settings, starts whichever
 * activity the manifest names as launcher, then checks the list rows or the activities the menu
 * starts. Linking goes through SettingsActivityTest.link, so the Dropbox test also depends on the
 * settings screen's link flow.
 */
package com.dorrizo.textfile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	// Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity
	@SuppressWarnings("unchecked")
	private Activity launch() throws Exception {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class name is read from the manifest's launch intent, so these tests fail if the
		// files screen stops being the entry point.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start and resume, so onResume has already filled the list when the
		// activity is returned.
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	private ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list_files);
	}

	private View row(Activity activity, int position) {
		// Passes no view to recycle, so each call inflates and binds a new row for that position.
		return list(activity).getAdapter().getView(position, null, list(activity));
	}

	@Test
	public void linkedDropboxListsItsRoot() throws Exception {
		// Made before linking so the link step copies it into the Dropbox folder, which is why it
		// appears as a Dropbox row.
		new File(context.getFilesDir(), "notes.txt").createNewFile();
		SettingsActivityTest.link(Activity.RESULT_OK);
		// Added after linking, directly in the private "dropbox" folder that the linked account
		// lists.
		new File(context.getDir("dropbox", Context.MODE_PRIVATE), "Drafts").mkdir();

		Activity activity = launch();
		// Two rows: the Dropbox listing replaces the local one, so notes.txt is counted only once.
		assertEquals(2, list(activity).getAdapter().getCount());
		// Drafts comes first because listFolder sorts its entries and "D" orders before "n".
		assertEquals("Drafts", ((TextView) row(activity, 0).findViewById(R.id.files_row_name)).getText().toString());
		assertEquals(R.drawable.folder, shadowOf(((ImageView) row(activity, 0).findViewById(R.id.files_row_icon)).getDrawable()).getCreatedFromResId());
		// The test expects the row name without the .txt extension.
		assertEquals("notes", ((TextView) row(activity, 1).findViewById(R.id.files_row_name)).getText().toString());
		assertEquals(R.drawable.file, shadowOf(((ImageView) row(activity, 1).findViewById(R.id.files_row_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void launcherListsLocalFiles() throws Exception {
		new File(context.getFilesDir(), "a.txt").createNewFile();
		new File(context.getFilesDir(), "b.txt").createNewFile();

		ListAdapter files = list(launch()).getAdapter();
		assertEquals(2, files.getCount());
		// Compared as sets because the files directory listing has no fixed order.
		assertEquals(new HashSet<Object>(Arrays.asList("a.txt", "b.txt")), new HashSet<Object>(Arrays.asList(files.getItem(0), files.getItem(1))));
	}

	@Test
	public void menuStartsSettingsAndUpgrade() throws Exception {
		Activity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		// getNextStartedActivity hands back started intents one at a time, so each check sees the
		// intent from the click just before it.
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.action_upgrade);
		assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
