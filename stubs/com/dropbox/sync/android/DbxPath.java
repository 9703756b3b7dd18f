// Stand-in for Dropbox's Sync SDK: a path in the Dropbox, "/" being its root.
package com.dropbox.sync.android;

public class DbxPath {
	final String path;

	public DbxPath(String path) {
		this.path = path;
	}

	public String getName() {
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
