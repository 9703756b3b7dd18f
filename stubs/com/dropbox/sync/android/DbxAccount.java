// Stand-in for Dropbox's Sync SDK: an account is the folder that holds its files.
package com.dropbox.sync.android;

import java.io.File;

public class DbxAccount {
	final File root;

	DbxAccount(File root) {
		this.root = root;
	}
}
