// Stand-in for Dropbox's Sync SDK: one entry of a folder.
package com.dropbox.sync.android;

public class DbxFileInfo {
	public final DbxPath path;
	public final boolean isFolder;

	DbxFileInfo(DbxPath path, boolean isFolder) {
		this.path = path;
		this.isFolder = isFolder;
	}
}
