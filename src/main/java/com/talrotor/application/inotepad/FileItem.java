/*
 * Mutable data holder for one row of a file list: FindFile fills the file fields, FileItemAdapter
 * reads them to draw the row, and the adapter's checkbox flips IsChecked, which starts false.
 */
package com.talrotor.application.inotepad;

public class FileItem {
	private boolean IsFolder;
	private String FileName;
	private String FilePath;
	/**
	 * FilesNum and LastModify are shown by the adapter only when IsFolder is true.
	 */
	private int FilesNum;
	private String LastModify;
	private int IconID;
	private long FileSize;
	private boolean IsChecked = false;
	/**
	 * When set by FindFile this is 0, 1 or 2 for picture, video or other, chosen from the icon id.
	 */
	private int fileType;

	public void setFileName(String sFileName) {
		FileName = sFileName;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFilePath(String sFilePath) {
		FilePath = sFilePath;
	}

	public String getFilePath() {
		return FilePath;
	}

	public void setIsFolder(boolean b) {
		IsFolder = b;
	}

	public boolean getIsFolder() {
		return IsFolder;
	}

	public void setFilesNum(int iNum) {
		FilesNum = iNum;
	}

	public int getFilesNum() {
		return FilesNum;
	}

	public void setIconID(int iID) {
		IconID = iID;
	}

	public int getIconID() {
		return IconID;
	}

	public void setIsChecked(boolean b) {
		IsChecked = b;
	}

	public boolean getIsChecked() {
		return IsChecked;
	}

	public void setLastModify(String s) {
		LastModify = s;
	}

	public String getLastModify() {
		return LastModify;
	}

	public void setFileSize(long lng) {
		FileSize = lng;
	}

	public long getFileSize() {
		return FileSize;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
}
