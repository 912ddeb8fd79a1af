/*
 * Binds a list of FileItem objects to filerow views, reusing recycled rows through a ViewHolder
 * kept in each row's tag. Folder rows show a file count and last-modified text; file rows show a
 * formatted size and whether the path lies under external storage. A thumbnail found in the map
 * under the item's path replaces its icon. The checkbox writes straight back to IsChecked on the
 * same items list handed to ArrayAdapter.
 */
package com.talrotor.application.inotepad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class FileItemAdapter extends ArrayAdapter<FileItem> {
	private LayoutInflater vi;
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {

		TextView txtFileName;
		TextView txtFileInfo;
		ImageView imgV;
		CheckBox checkBox;
	}

	public ArrayList<FileItem> items;
	private Context context;
	private HashMap<String, Bitmap> hashThumbnail;
	private boolean chkIsVisible;

	public FileItemAdapter(Context context, int textViewResourceId,
			ArrayList<FileItem> items,
			HashMap<String, Bitmap> hashThumbnail, boolean chkIsVisible) {
		super(context, textViewResourceId, items);
		this.context = context;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.items = items;
		this.hashThumbnail = hashThumbnail;
		this.chkIsVisible = chkIsVisible;
    }

	private String getString(int id){
		return this.context.getString(id);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder = null;
         
		if (v == null) {			 
			v = vi.inflate(R.layout.filerow, null);
			holder = new ViewHolder();
			holder.txtFileName = (TextView) v.findViewById(R.id.fileName);
			holder.txtFileInfo = (TextView) v.findViewById(R.id.fileInfo);
			holder.imgV = (ImageView) v.findViewById(R.id.fileIconView);
			holder.checkBox = (CheckBox) v.findViewById(R.id.checkBoxItem);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		final FileItem item = items.get(position);
		if (item != null) {
			String sFileName = item.getFileName();
			String sInfo;

			if (item.getIsFolder()) {
				sInfo = String.format(
						getString(R.string.files)+":%s\t\t"+getString(R.string.last)+":%s",
						item.getFilesNum(), item.getLastModify());
			} else {
				sInfo = String.format(getString(R.string.file_size)+":%s\t\t"+getString(R.string.from)+":%s",
						CommonFunction.getContentsLength(item.getFileSize()),
						CommonFunction.getPathFrom(item.getFilePath()));
			}

			holder.txtFileName.setText(sFileName);
			holder.txtFileInfo.setText(sInfo);
			// Thumbnails are keyed by full file path; a missing or null entry falls back to the
			// item's icon id.
			if (hashThumbnail.get(item.getFilePath()) != null) {
				holder.imgV.setImageBitmap(hashThumbnail.get(item.getFilePath()));
			} else {
				holder.imgV.setImageResource(item.getIconID());
			}
			if (chkIsVisible) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			// Checked state is set on every bind because a recycled row still shows the previous
			// item's state.
			holder.checkBox.setChecked(item.getIsChecked());
			// The position travels in the tag so the listener reads the row's current position at
			// click time.
			holder.checkBox.setTag(position);
			
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int iPosition = (Integer) v.getTag();
					// Flips the item's stored flag rather than reading the checkbox's own state.
					items.get(iPosition).setIsChecked(
								!items.get(iPosition).getIsChecked());
				}

			});

		}

		return v;
	}
	
}
