// Stand-in for Dropbox's Sync SDK: a file in the account's folder.
package com.dropbox.sync.android;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DbxFile {
	private final File file;

	DbxFile(File file) {
		this.file = file;
	}

	public void writeString(String content) throws IOException {
		FileUtils.writeStringToFile(file, content, "UTF-8");
	}

	// Written straight through: nothing is left to flush
	public void close() {
	}
}
