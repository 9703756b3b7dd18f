package com.dorrizo.textfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dropbox.sync.android.DbxFileInfo;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class FilesDropboxArrayAdapter extends ArrayAdapter<DbxFileInfo> {	
	private ArrayList<DbxFileInfo> fileInfos;
	
	public FilesDropboxArrayAdapter(Context context, 
            int rowLayoutId, 
            ArrayList<DbxFileInfo> fileInfos) {
          super(context, rowLayoutId, fileInfos);                  
          this.fileInfos = fileInfos;	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Reuse the recycled row if there is one
		View row = convertView;
		
		// If the row is empty, inflate it
		if(row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_row_files, null);
		}
		
		// Set the current DbxFileInfo we are setting data for
		DbxFileInfo dbxFileInfo = fileInfos.get(position);
		
		// Instantiate variables
		ImageView iconImageView = (ImageView) row.findViewById(R.id.files_row_icon);
		TextView filenameTextView = (TextView) row.findViewById(R.id.files_row_name);
		
		// If fileinfo is a folder, set icon to folder, otherwise set icon to file
		if(dbxFileInfo.isFolder == true) {
			iconImageView.setImageResource(R.drawable.folder);
		} else {
			iconImageView.setImageResource(R.drawable.file);
		}
		
		// Set the text to the filename, remove extension of file (a folder's name stays whole)
		String filenameWithExtension = fileInfos.get(position).path.getName();
		String filenameWithoutExtension = dbxFileInfo.isFolder ? filenameWithExtension : FilenameUtils.removeExtension(filenameWithExtension);
		
		filenameTextView.setText(filenameWithoutExtension);
		
		return row;			
	}
	
}
