/*
 * Static helpers shared across the app: they map an icon resource id to a MIME type, format byte
 * counts for display, walk a directory tree into FileItem entries, read a short settings string
 * from app-private storage, build timestamped file names, and write or delete note files. The
 * methods keep no state of their own; only the constants are shared, and FindFile tags each item
 * with a FILE_TYPE value chosen from the icon id it is given.
 */
package com.talrotor.application.inotepad;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommonFunction {
	private static final int FILE_TYPE_PIC = 0;
	private static final int FILE_TYPE_VIDEO = 1;
	private static final int FILE_TYPE_OTHER = 2;
	
	public static final String app_text_folder="inodepad/text";
	public static final String app_folder = "inodepad";
	public static final String app_setting = "inotepad.dat";
	
	/**
	 * Example: icon_file_mp4 sits at index 2 of the id table, so it returns video/3gpp.
	 */
	public static String getMIME(int iIconID) {
		// icon ids and their matching MIME types, falls back to text/html
		int[] iIconIDs = { R.drawable.icon_file_jpg, R.drawable.icon_file_html ,R.drawable.icon_file_mp4,R.drawable.icon_file_mp3};
		// Must stay index-aligned with iIconIDs: entry i is the MIME type for icon i.
		String[] sMIME = { "image/jpeg", "text/html", "video/3gpp","audio/amr"};

		String s = "text/html";
		for (int i = 0; i < iIconIDs.length; i++) {
			if (iIconIDs[i] == iIconID) {
				s = sMIME[i];
				break;
			}
		}
		return s;
	}

	/**
	 * Each branch needs strictly more than its unit, so an exact boundary stays in the lower unit:
	 * 1024 gives 1024Byte, while 1536 gives 1536 / 1024.0 = 1.50Kb.
	 */
	public static String getContentsLength(long lngs) {
		String sSize = "";
		if (lngs > 1024 * 1024 * 1024L) {
			sSize = String.format("%.2fG", lngs / 1024.0 / 1024 / 1024);

		} else if (lngs > 1024 * 1024L) {
			sSize = String.format("%.2fM", lngs / 1024.0 / 1024);

		} else if (lngs > 1024L) {

			sSize = String.format("%.2fKb", lngs / 1024.0);
		} else {
			sSize = String.format("%dByte", lngs);
		}

		return sSize;
	}

	public static void FindFile(File dirRoot, ArrayList<FileItem> arrDest,
			ArrayList<String> arrFilter, int iResID) {
		File[] files = dirRoot.listFiles();
		// An unreadable directory lists as null and adds nothing.
		if (files == null) {
			return;
		}

		int iLength = files.length;
		// Walks depth first: subdirectories recurse with the same filter and icon id, and every
		// matching file in the whole tree is appended to arrDest.
		for (int i = 0; i < iLength; i++) {
			File curFile = files[i];
			if (curFile.isDirectory()) {
				FindFile(curFile, arrDest, arrFilter, iResID);
			} else if (curFile.isFile()) {

				String sPath = curFile.getAbsolutePath();
				String sName = curFile.getName();
				// Takes the text after the last dot, so a.tar.gz gives gz; a name with no dot has
				// lastIndexOf -1, so the whole name becomes the extension. Matching against
				// arrFilter is case-sensitive.
				String ext = sName.substring(sName.lastIndexOf('.') + 1,
						sName.length());
				long lngSize = curFile.length();

				if (arrFilter.contains(ext)) {
					FileItem item = new FileItem();
					item.setIsFolder(false);
					item.setFileName(sName);
					item.setFilePath(sPath);
					item.setFileSize(lngSize);
					item.setIconID(iResID);
					// The type follows the icon id passed in, not the file's own extension.
					switch (iResID) {
					case R.drawable.icon_file_jpg:
						item.setFileType(FILE_TYPE_PIC);
						break;
					case R.drawable.icon_file_mp4:
						item.setFileType(FILE_TYPE_VIDEO);
						break;
					default:
						item.setFileType(FILE_TYPE_OTHER);
						break;
					}

					arrDest.add(item);
				}

			}
		}

	}

	public static String getSetting(Context context) {
		try {
			FileInputStream fis = context.openFileInput(app_setting);
			// A single read of up to 1024 bytes, so longer content is cut off; a missing file, an
			// empty file or any exception returns the default below.
			byte[] buf = new byte[1024];
			int iLens = fis.read(buf);
			fis.close();

			if (iLens > 0) {
				return new String(buf, 0, iLens);
			}
		} catch (Exception ex) {

		}

		return "1:0";
	}

	public static String getFileName(int iType) {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String[] sExt={".txt",".jpg",".3gp",".amr"};
		
		// Names have one-second resolution, so two calls in the same second give the same name;
		// iType must be 0 to 3 or the array index throws.
		return sdf.format(date)+sExt[iType];
	}

	public static String getPathFrom(String path) {
		return (path.indexOf(Environment.getExternalStorageDirectory().getAbsolutePath() + "/") > -1) ? "sdcard" : "device";
	}

	/**
	 * Returns false when the note could not be written.
	 */
	public static boolean saveToSdCard(String sFileName, String sContents,boolean bNameEqPath) {
		File output;
		if(!bNameEqPath)
		{
			
			File sdFile = Environment.getExternalStorageDirectory();
			
			String sNotepadpath = sdFile.getAbsolutePath() + "/"
					+ CommonFunction.app_text_folder;

			File fNote = new File(sNotepadpath);
			if (!fNote.exists()) {
				// mkdir makes only the last folder, so this step relies on the parent folder
				// already existing.
				fNote.mkdir();

			}
			String sFile = fNote.getAbsolutePath() + "/" + sFileName;
			output = new File(sFile);
		}
		else
		{
			output=new File(sFileName);
		}
		
		// Deleting first makes the append-mode stream below start from an empty file, so the write
		// replaces the old contents.
		output.delete();
		try {
			FileOutputStream fos = new FileOutputStream(output, true);
			fos.write(sContents.getBytes("UTF8"));
			fos.flush();
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean saveToDevice(iNotepadApp app, String sName,
			String sContents) {
		try {
			// MODE_PRIVATE truncates an existing file of the same name, so this overwrites it.
			FileOutputStream fos = app.openFileOutput(sName,
					Context.MODE_PRIVATE);
			fos.write(sContents.getBytes("UTF8"));
			fos.close();
			return true;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return false;
	}

	public static void doDelFile(String sFilePath) {
		File file = new File(sFilePath);
		if (file.exists()) {
			if (file.delete()) {
				Log.v("doDelFile", "ok");
			}
		}
	}

}
