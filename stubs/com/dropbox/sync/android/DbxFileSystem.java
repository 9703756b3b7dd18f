// Stand-in for Dropbox's Sync SDK: the account's files live in a folder of the app's private storage.
package com.dropbox.sync.android;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DbxFileSystem {
	private final File root;

	private DbxFileSystem(File root) {
		this.root = root;
	}

	public static DbxFileSystem forAccount(DbxAccount account) throws IOException {
		if (!account.root.isDirectory() && !account.root.mkdirs()) {
			throw new IOException("Cannot open " + account.root);
		}
		return new DbxFileSystem(account.root);
	}

	// Makes a new file only: one that is already there is refused, not overwritten
	public DbxFile create(DbxPath path) throws IOException {
		File file = new File(root, path.path);
		if (file.exists()) {
			throw new IOException("Already exists: " + path.path);
		}
		return new DbxFile(file);
	}

	public List<DbxFileInfo> listFolder(DbxPath path) throws IOException {
		File[] entries = new File(root, path.path).listFiles();
		if (entries == null) {
			throw new IOException("Not a folder: " + path.path);
		}
		Arrays.sort(entries);
		String parent = path.path.endsWith("/") ? path.path : path.path + "/";
		List<DbxFileInfo> infos = new ArrayList<DbxFileInfo>();
		for (File entry : entries) {
			infos.add(new DbxFileInfo(new DbxPath(parent + entry.getName()), entry.isDirectory()));
		}
		return infos;
	}
}
