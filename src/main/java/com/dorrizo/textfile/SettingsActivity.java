/*
 * Runs the settings screen, where two switches mirror preference flags stored in the default
 * SharedPreferences. The Dropbox switch either starts linking or unlinks. After a successful link,
 * onActivityResult turns the link flag on and the local-files flag off, then copies the app's
 * internal files into the Dropbox root. Unlinking turns the link flag off, turns the local-files
 * flag back on and resets the stored Dropbox path to the root. After any of these preference
 * changes, restoreState redraws the switches from the stored values.
 */
package com.dorrizo.textfile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class SettingsActivity extends Activity {
	
	/**
	 * Fetched in onCreate and again in copyLocalToDropbox; used to start linking, to unlink and to
	 * reach the linked account.
	 */
	private DbxAccountManager mDbxAcctMgr;
	
	/**
	 * Assigned only in copyLocalToDropbox, once an account is linked, and used there to create the
	 * Dropbox copies.
	 */
	private DbxFileSystem dbxFs;
	
    static final String TAG = "TextFile";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mDbxAcctMgr = DbxAccountManager.getInstance(getApplicationContext(), APP_KEY, APP_SECRET);
		
		setContentView(R.layout.layout_settings);
		
		// Add action bar home/up navigation
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// restoreState finds the switches with findViewById, so it must run after setContentView
		// has loaded the layout.
		restoreState();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return true;
	}
	
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
		    boolean handled = true;
		    switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Go back to files activity
	        	launchFilesActivity();
	        	break;
	        default: handled = super.onOptionsItemSelected(item);
		    }
		    return handled;
		  }
	  
		public void launchFilesActivity() {
	        Intent launchFilesViaMenuItemIntent = new Intent(this, FilesActivity.class);
	        launchFilesViaMenuItemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(launchFilesViaMenuItemIntent);
	        overridePendingTransition(0,0);
		}

    /**
     * Request code given to startLink; onActivityResult matches on it to pick out the link result
     * from any other result.
     */
    private static final int REQUEST_LINK_TO_DBX = 0;
    static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches call restoreState, so the link switch always follows the stored flag: if
        // linking is cancelled or fails, the flag stays false and the switch is turned back off.
        if (requestCode == REQUEST_LINK_TO_DBX) {
            if (resultCode == Activity.RESULT_OK) {
            	// Make switch automatically turn on
        		// Get preferences
        		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        		SharedPreferences.Editor prefsEditor = prefs.edit();
        		
        		// Set settings
        		prefsEditor.putBoolean("settings_dropbox_link", true);
        		// A new link hides local files, and unlinking sets both flags back, so the two
        		// switches move in opposite directions together.
        		prefsEditor.putBoolean("settings_show_local_files", false);
        		prefsEditor.commit();

				// Restore switch's and button's states
				restoreState();
                
            	// Copy local to dropbox
                copyLocalToDropbox();
            } else {
            		// Restore switch's and button's states
            		restoreState();            		
                    // Link failed or was cancelled by the user
            		Toast.makeText(getApplicationContext(), "Link to dropbox failed. Make sure you are online or try again later.", Toast.LENGTH_LONG).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Copies the two stored flags onto the switches; the defaults (link off, show local files on)
     * are what a never-configured install shows.
     */
    public void restoreState() {
		// Get preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Read settings
		Boolean dropboxLinkBoolean = prefs.getBoolean("settings_dropbox_link", false);
		Boolean showLocalFilesBoolean = prefs.getBoolean("settings_show_local_files", true);
		
		
		// Instantiate switches
		Switch linkDropboxSwitch = (Switch) findViewById(R.id.switch_dropbox_link);
		Switch showLocalFileSwitch = (Switch) findViewById(R.id.switch_show_local_files);		
		
		
		// Set states of switches
        if(dropboxLinkBoolean) { 
        	linkDropboxSwitch.setChecked(true);
        } else {
        	linkDropboxSwitch.setChecked(false);
        }

        if(showLocalFilesBoolean) {
        	showLocalFileSwitch.setChecked(true);
        } else {
        	showLocalFileSwitch.setChecked(false);
        }
    }
    
    public void onClickLinkDropbox(View view){
    	// Is the toggle on?
    	boolean on = ((Switch) view).isChecked();

    	// Turning the switch on changes no preference here; the link flag is stored only when
    	// onActivityResult receives RESULT_OK.
    	if(on) {
    		// Preferences are updated in onActivityResult once linking finishes
    		mDbxAcctMgr.startLink(this, REQUEST_LINK_TO_DBX);

    	} else {  		
    			mDbxAcctMgr.unlink();
    		// UPDATE PREFERENCES     		
    		
    		// Get preferences
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		SharedPreferences.Editor prefsEditor = prefs.edit();
    		
    		// Set settings
    		prefsEditor.putBoolean("settings_dropbox_link", false);
    		prefsEditor.putBoolean("settings_show_local_files", true);
    		
    		// Sends the stored Dropbox folder back to the root, so the next link starts browsing
    		// from there.
    		prefsEditor.putString("setting_current_dbx_path", "/");
    		
    		prefsEditor.commit();

    		
    		// Make switch automatically turn off
    		restoreState();
    	}
    	
    	
    }
    
    /**
     * Stores only the switch's new checked state; the Dropbox link flag is left unchanged.
     */
    public void onClickShowLocalFiles(View view){
    	// Is the toggle on?
    	boolean on = ((Switch) view).isChecked();

    	if(on) {
    		
    		// UPDATE PREFERENCES     		
    		
    		// Get preferences
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		SharedPreferences.Editor prefsEditor = prefs.edit();
    		
    		// Set settings
    		prefsEditor.putBoolean("settings_show_local_files", true);
    		prefsEditor.commit();
    		
    	} else {
    		// UPDATE PREFERENCES     
    		
    		// Get preferences
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		SharedPreferences.Editor prefsEditor = prefs.edit();
    		
    		// Set settings
    		prefsEditor.putBoolean("settings_show_local_files", false);
    		prefsEditor.commit();
    	}
    }
    
    /**
     * Returns without a message when no account is linked, and shows one toast and returns if the
     * Dropbox file system cannot be opened.
     */
    public void copyLocalToDropbox(){
    	// Setup dropbox
		mDbxAcctMgr = DbxAccountManager.getInstance(getApplicationContext(), APP_KEY, APP_SECRET);		
        
		// setup dropbox filesystem
        if (mDbxAcctMgr.hasLinkedAccount()) {
            try {
                    dbxFs = DbxFileSystem.forAccount(mDbxAcctMgr.getLinkedAccount());

            } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), 
                                    "Copying local files to Dropbox failed", 
                                    Toast.LENGTH_LONG).show();
                    return;
            }
        } else {
            return;
        }    	
    	
    	// Gets all files in the internal files directory into filesarray
    	File dir = getFilesDir();            
    	File[] filesArray = dir.listFiles();
    	
    	// Each file has its own try block, so a failed copy shows a toast naming that file and the
    	// loop moves on to the next one.
    	for (int i=0; i<filesArray.length; i++) {
    		String fileNameString = filesArray[i].getName();
    		
    		// Files whose name contains gaClientId stay local; every other file is copied to the
    		// Dropbox root under the same name, so notes.txt becomes /notes.txt.
    		if(!fileNameString.contains("gaClientId")) {
    			try {
    				// Get path of file
    				DbxPath fileOnDbx = new DbxPath("/" + fileNameString);
    				// Create path in dropbox for transfer
    				DbxFile fileDbxToWrite = dbxFs.create(fileOnDbx);
    				// The finally block closes the Dropbox file even if reading or writing fails;
    				// the IOException then reaches the outer catch and its toast.
    				try {
    					// Get data of local files to transfer to dropbox
    					String filesStringFromOpen = FileUtils.readFileToString(filesArray[i]);
    					// Write data to dropbox
    					fileDbxToWrite.writeString(filesStringFromOpen);
    				} finally {
    					// Close the file, done with operation
    					fileDbxToWrite.close();
    				}
    			} catch (IOException e) {
    				e.printStackTrace();
    				Toast.makeText(getApplicationContext(), "Copying " + fileNameString + " to Dropbox failed", Toast.LENGTH_LONG).show();
    			}
    		}
    	}
    }
}
