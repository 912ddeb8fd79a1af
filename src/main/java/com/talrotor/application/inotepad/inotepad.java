/*
 * Runs a notepad home screen with two levels: four folder rows (text, pictures, video, sound),
 * then the files in a chosen folder, with thumbnails for pictures and videos. Folder and file
 * lists are built, sometimes on background threads, and handed to the UI thread through
 * splashHandle, whose MSG_REFRESH_UI message rebuilds the adapter in initUI. The shared fields
 * iLevel and FolderPosition decide what a list tap, the back key, the options menu and an activity
 * result do. Buttons launch the camera, video capture, the editor and settings, or open a popup
 * that records microphone audio with a running mm:ss timer; showPopupWindow must run before
 * startMrecorder, which reads the popup view pv.
 */
package com.talrotor.application.inotepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class inotepad extends Activity {
	
	/**
	 * Banner created and loaded in onCreate and destroyed in onDestroy.
	 */
	AdView adView;
	
	/**
	 * Loading dialog shown when a folder is opened; cancelled when MSG_REFRESH_UI is handled.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Root view of the recording popup, replaced by each showPopupWindow call and read by the
	 * timer display, the start button and the animation.
	 */
	private View pv;
	
	private MediaRecorder mrecorder;
	/**
	 * bRecord is true while a recording is meant to run and guards every stopMrecorder call;
	 * bTiming keeps the timer thread looping.
	 */
	private boolean bRecord, bTiming;
	private Thread threadTiming;
	/**
	 * Seconds elapsed in the current recording, written by the timer thread and read by
	 * splashHandle.
	 */
	private int iTime;
	private PopupWindow pw;
	
	/**
	 * Name generated for the local copy of the last captured video.
	 */
	private String videoName;
	
	/**
	 * Message codes understood by splashHandle.
	 */
	private final int MSG_REFRESH_UI = 1000;
	private final int MSG_REFRESH_LISTVIEW = 1001;
	private final int MSG_REFRESH_TIME = 1002;
	/**
	 * Tags stored on buttons so the single mClick listener can switch on them; the values only
	 * need to be distinct.
	 */
	private final int TAG_BTN_CAMERA = 3000;
	private final int TAG_BTN_VIDEO = 3001;
	private final int TAG_BTN_SOUND = 3002;
	private final int TAG_BTN_INPUT = 3003;
	private final int TAG_BTN_START = 3010;
	private final int TAG_BTN_STOP = 3011;
	private final int TAG_BTN_CLOSE = 3012;
	private final int TAG_BTN_SETTING = 3004;
	/**
	 * Request codes for startActivityForResult; only CODE_VIDEO is tested by value in
	 * onActivityResult.
	 */
	private final int CODE_CAMERA = 4000;
	private final int CODE_VIDEO = 4001;
	private final int CODE_INPUT = 4002;
	
	/**
	 * LEVEL_FOLDER shows the four folder rows, LEVEL_FOLDER_LIST the files of the folder at
	 * FolderPosition.
	 */
	private final int LEVEL_FOLDER = 10;
	private final int LEVEL_FOLDER_LIST = 11;
	private int iLevel = LEVEL_FOLDER;
	/**
	 * Index of the opened folder: 0 text, 1 pictures, 2 video, 3 sound, the same order as the
	 * arrays in loadFolderData.
	 */
	private int FolderPosition = 0;
	
	/**
	 * Rows currently shown; each reload assigns a new list, and initUI builds a new adapter over
	 * it.
	 */
	private ArrayList<FileItem> arryFileList;
	private ListView lvSDList;
	
	/**
	 * Number of leading file rows that get thumbnails when a folder is opened.
	 */
	private int iThumbnailCount = 8;
	private FileItemAdapter listAdapter;
	/**
	 * Thumbnail cache keyed by file path, shared with the adapter and filled by getImgRes.
	 */
	private HashMap<String, Bitmap> hashThumbnail;
	
	/**
	 * Codes compared with FileItem.getFileType to choose picture or video thumbnail extraction.
	 */
	private static final int FILE_TYPE_PIC = 0;
	private static final int FILE_TYPE_VIDEO = 1;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Android requires requestWindowFeature before setContentView; the custom title layout is
        // applied by setFeatureInt after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        this.setContentView(R.layout.notepadhomeview);
        
        // Create the adView
		adView = new AdView(this,AdSize.BANNER, "YOUR_AD_UNIT_ID");
        LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
        // Without the layout the ad view is not shown, but it is still loaded and later destroyed.
        if ( layout == null ) {
        	Log.v("inotepad", "not exist adlayout");
        } else {
        	layout.addView(adView);
        }
		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());
		
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.titlebar);
        
        // Folder rows are built off the UI thread; the list appears only when loadFolderData posts
        // MSG_REFRESH_UI.
        Thread thread = new Thread() {
			public void run() {
				loadFolderData();
			}		
        };
        thread.start();
        
        // All buttons share mClick; the tag set on each one picks its action.
        Button btnCamera = (Button) findViewById(R.id.btnNoteCamera);
        btnCamera.setTag(TAG_BTN_CAMERA);
        btnCamera.setOnClickListener(mClick);
        
        Button btnMic = (Button) findViewById(R.id.btnNoteMic);
        btnMic.setTag(TAG_BTN_SOUND);
        btnMic.setOnClickListener(mClick);
        
        Button btnVideo = (Button) findViewById(R.id.btnNoteVideo);
        btnVideo.setTag(TAG_BTN_VIDEO);
        btnVideo.setOnClickListener(mClick);
        
        Button btnInput = (Button) findViewById(R.id.btnNoteInput);
        btnInput.setTag(TAG_BTN_INPUT);
        btnInput.setOnClickListener(mClick);
        
        Button btnSetting = (Button) findViewById(R.id.btnSetting);
        btnSetting.setTag(TAG_BTN_SETTING);
        btnSetting.setOnClickListener(mClick);
    }
    
    @Override
	public void onDestroy() {
		// Leaving the screen stops a running recording, which releases the microphone and ends
		// the timer.
		if ( bRecord ) {
			stopMrecorder();
		}
		adView.destroy();
		super.onDestroy();
	}
    
    /**
     * Builds the four folder rows, each with a title, last-modified date as yyyy-MM-dd and entry
     * count; a missing folder gets the nomount text and no path or count. Called on a background
     * thread from onCreate and on the UI thread from onKeyDown and onActivityResult. Ends by
     * posting MSG_REFRESH_UI so initUI shows the rows.
     */
    private void loadFolderData() {
    	if ( arryFileList != null ) {
    		arryFileList.clear();
    	}
    	arryFileList = new ArrayList<FileItem>();
    	// The thumbnail cache is reset with the list, so thumbnails are recomputed after returning
    	// to the folder level.
    	hashThumbnail = new  HashMap<String, Bitmap>();
    	
    	iNotepadApp iapp = (iNotepadApp) getApplicationContext();
        // The three arrays are parallel: index i names the folder path, its title and its icon.
        String[] arrSubFolder = {iapp.FOLDER_ROOT, iapp.FOLDER_PICTURE, iapp.FOLDER_VIDEO, iapp.FOLDER_SOUND};
 
        String[] arrSubTitle = {
        		getString(R.string.folder_root),
        		getString(R.string.folder_picture),
        		getString(R.string.folder_video),
        		getString(R.string.folder_sound),
        };
        
        int[] arrImgs = {R.drawable.icon_folder_txt, R.drawable.icon_folder_pic, R.drawable.icon_folder_video, R.drawable.icon_folder_music};
        
        for ( int i = 0; i < arrSubFolder.length; i++ ) {
        	FileItem item = new FileItem();
        	item.setFileName(arrSubTitle[i]);
        	item.setIsFolder(true);
        	File file = new File(arrSubFolder[i]);
        	if ( file.exists() ) {
        		long lngLastModify = file.lastModified();
        		Date lm = new Date(lngLastModify);
        		String lasmod = new SimpleDateFormat("yyyy-MM-dd").format(lm);
        		item.setLastModify(lasmod);
        		if ( i == 0 ) {
        			// The root row counts its own entries minus three plus the app's internal
        			// files; for example 5 entries in root and 2 internal files give 5 - 3 + 2 =
        			// 4.
        			item.setFilesNum(file.list().length - 3 + getFilesDir().list().length);
        		} else {
        			item.setFilesNum(file.list().length);
        		}
        		item.setFilePath(file.getAbsolutePath());
        	} else {
        		item.setLastModify(getString(R.string.nomount));
        	}
        	
        	item.setIconID(arrImgs[i]);		
        	arryFileList.add(item);
        }
        
        splashHandle.sendEmptyMessage(MSG_REFRESH_UI);
    }
	
    /**
     * Lists the files of the folder at FolderPosition, filtered by extension, first from the app's
     * internal files directory and then from an inodepad folder on external storage when it is
     * mounted, all appended to one list. Called on a background thread after a folder tap and on
     * the UI thread after a rename or a returned activity; posts MSG_REFRESH_UI when done.
     */
    private void getFolderList() {
    
    	if ( arryFileList != null ) {
    		// The shown adapter holds this list, so it is emptied on the UI thread, which tells the
    		// list view.
    		final FileItemAdapter adapterShown = listAdapter;
    		runOnUiThread(new Runnable() {
    			public void run() {
    				adapterShown.clear();
    			}
    		});
    	}
		
		// The adapter keeps the old list until initUI builds a new adapter over this one.
		arryFileList = new ArrayList<FileItem>();
		File file = getFilesDir();
		ArrayList<String> arrFilter = new ArrayList<String>();
		
		int iResID = R.drawable.icon_file;
		// Extensions and row icon follow FolderPosition; any other position keeps the generic icon
		// and an empty filter.
		if ( FolderPosition == 0 ) {
			arrFilter.add("txt");
			arrFilter.add("html");
			iResID = R.drawable.icon_file_txt;
		} else if ( FolderPosition == 1 ) {
			arrFilter.add("png");
			arrFilter.add("jpg");
			arrFilter.add("gif");
			iResID = R.drawable.icon_file_jpg;
		} else if ( FolderPosition == 2 ) {
			arrFilter.add("mp4");
			arrFilter.add("3gp");
			iResID = R.drawable.icon_file_mp4;
		} else if ( FolderPosition == 3 ) {
			arrFilter.add("amr");
			iResID = R.drawable.icon_file_mp3;
		}
		
		CommonFunction.FindFile(file, arryFileList, arrFilter, iResID);
		boolean Exist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		// exist sdcard
		if (Exist) {
			File filePath = Environment.getExternalStorageDirectory();
			File sdFile = new File(filePath.getAbsolutePath() + "/" + "inodepad");
			if (sdFile.exists()) {
				CommonFunction.FindFile(sdFile, arryFileList, arrFilter, iResID);
			}
		}
		// When the text folder is empty in both places, a help note is written to an internal file
		// named by the help string and the internal directory is searched again so it can be
		// listed.
		if (arryFileList.size() == 0 && FolderPosition == 0) {
			
			String sHelp = getString(R.string.help);
			try {
				FileOutputStream fos = openFileOutput(sHelp, Context.MODE_PRIVATE);
				fos.write(getString(R.string.msg_help).getBytes());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			CommonFunction.FindFile(file, arryFileList, arrFilter, iResID);
		}
		

		// Only the first iThumbnailCount rows (8) get thumbnails up front. The rest are loaded by
		// requestImage when scrolling stops.
		for (int i = 0; i < iThumbnailCount && i < arryFileList.size(); i++) {
			getImgRes(arryFileList.get(i));
		}
		
        splashHandle.sendEmptyMessage(MSG_REFRESH_UI);
    }
    
    /**
     * Runs on the UI thread via splashHandle and binds a fresh adapter to the current list and
     * thumbnail cache, passing false at the folder level and true at the file level. Listeners are
     * set again on each call.
     */
    private void initUI() {
    	Log.v("arrTxtFileList.size initUI", ":" + arryFileList.size());
        lvSDList = (ListView) findViewById(R.id.lvFilesList);
        
        if ( iLevel == LEVEL_FOLDER ) {
        	listAdapter = new FileItemAdapter(this, R.layout.filerow, arryFileList, hashThumbnail, false);
    	} else {
    		listAdapter = new FileItemAdapter(this, R.layout.filerow, arryFileList, hashThumbnail, true);
    	}
    	
    	lvSDList.setAdapter(listAdapter);
    	
    	lvSDList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				Log.v("file initUI...", ":" + position);
				// A folder tap stores the position before the worker thread starts, since
				// getFolderList reads it; the loading dialog stays up until MSG_REFRESH_UI cancels
				// it.
				if ( iLevel == LEVEL_FOLDER ) {
					FolderPosition = position;
					Thread thread = new Thread() {
						public void run() {
							getFolderList();
						}		
					};
					thread.start();
					displayLoadingDlg();
					iLevel = LEVEL_FOLDER_LIST;
				} else {
					
					FileItem item = arryFileList.get(position);
					Intent intent = null;
					// Text files open in the editor with their path as an extra under the
					// open_parameter key; other files go to any viewer for ACTION_VIEW, with a
					// MIME type derived from the row's icon id.
					if ( FolderPosition == 0 ) {
						intent = new Intent(inotepad.this, editviewController.class);
						intent.putExtra(getString(R.string.open_parameter), item.getFilePath());
					} else {
						intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(item.getFilePath())), CommonFunction.getMIME(item.getIconID()));
					}
					inotepad.this.startActivity(intent);
				}
			} 
    	});
    	
    	lvSDList.setOnScrollListener(new OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// When scrolling stops, thumbnails for the visible rows are loaded on a worker
				// thread.
				if ( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					Thread thread = new Thread() {
						public void run() {
							requestImage();
						}		
			        };
					thread.start();
			    }	
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
    		
    	});
    	
    }
    
    private View.OnClickListener mClick = new OnClickListener(){
		@Override
		public void onClick(View btn) {  
			// The cast assumes every button using this listener has an Integer tag.
			int iTag = (Integer) btn.getTag();
			iNotepadApp iapp = (iNotepadApp) getApplicationContext();
				
			switch (iTag) {
			case TAG_BTN_CAMERA:
				if ( iapp.gBoolSDCardFlag ) {
					// The camera writes straight into the picture folder under a name from
					// getFileName(1).
					Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					String sName = CommonFunction.getFileName(1);
					imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(iapp.FOLDER_PICTURE + "/" + sName)));
					startActivityForResult(imageCaptureIntent, CODE_CAMERA);
				} else {
					Toast.makeText(inotepad.this, getString(R.string.nomount), Toast.LENGTH_LONG).show();
				}
				break;
				
			case TAG_BTN_VIDEO:
				if ( iapp.gBoolSDCardFlag ) {
					// No output file is given here; onActivityResult copies the returned video
					// into the video folder.
					Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					startActivityForResult(videoCaptureIntent, CODE_VIDEO);
				} else {
					Toast.makeText(inotepad.this, getString(R.string.nomount), Toast.LENGTH_LONG).show();
				}
				break;
				
			case TAG_BTN_SOUND:
				showPopupWindow();
				break;
				
			case TAG_BTN_INPUT:
				Intent intent=new Intent(inotepad.this,editviewController.class);
				startActivityForResult(intent, CODE_INPUT);
				break;
			
			case TAG_BTN_SETTING:
				Intent intentSetting = new Intent(inotepad.this, SettingController.class);
				startActivity(intentSetting);
				break;
			
			case TAG_BTN_START:
				startMrecorder();
				break;
				
			case TAG_BTN_STOP:
				if ( bRecord ) {
					stopMrecorder();
				}
				break;
	
			case TAG_BTN_CLOSE:
				// While recording, stopMrecorder dismisses the popup itself; otherwise it is
				// dismissed here.
				if ( bRecord ) {
					stopMrecorder();
				} else {
					pw.dismiss();
					pw = null;
				}
				break;
			default: break;
			}
		} 
    };
    
    /**
     * Built when the activity is constructed on the UI thread, so background threads post to it
     * and its work runs on the UI thread.
     */
    private Handler splashHandle = new Handler(){
    	 public void handleMessage(Message msg) {
    		 Log.v("message", msg.toString());
    		 if ( msg.what == MSG_REFRESH_UI ) {
    			 initUI();
    			 if (dialog != null) {
    				 dialog.cancel();
    			 }
    		 } else if ( msg.what == MSG_REFRESH_LISTVIEW ) {
    			 listAdapter.notifyDataSetChanged();
    		 } else if ( msg.what == MSG_REFRESH_TIME ) {
    			 TextView tvTiming = (TextView)pv.findViewById(R.id.tvTiming);
    			 
    			 // Formats seconds as mm:ss, for example iTime 125 gives 2 and 5, shown as 02:05.
    			 int iMinute = iTime / 60;
    			 int iSecond = iTime % 60;
    			 tvTiming.setText(String.format("%02d:%02d", iMinute, iSecond));
    		 }
    	 }
    };
    
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		// A returned video URI is copied into the video folder under a new name unless that file
		// already exists; this step does not test resultCode.
		if ( requestCode == CODE_VIDEO ) {
			if ( data != null ) {
				Uri uriVideo = data.getData();
				if ( uriVideo != null ) {
					videoName = CommonFunction.getFileName(2);
					iNotepadApp iapp = (iNotepadApp) getApplicationContext();
					Log.v("name", iapp.FOLDER_VIDEO + "/" + videoName);
					File fileDst = new File(iapp.FOLDER_VIDEO + "/" + videoName);
					if ( !fileDst.exists() ) {
						copyVideoContent(uriVideo, fileDst);
					}
				}
			}
		}
		
		 Log.v("data...", ".." + requestCode);
		 // For any request code, a successful result reloads the current level on the UI thread.
		 if ( resultCode == Activity.RESULT_OK ) {
			 if ( iLevel == LEVEL_FOLDER ) {
				 loadFolderData();
			 } else if ( iLevel == LEVEL_FOLDER_LIST ) {
				 getFolderList();
			 }
		 } 
	}
	/**
	 * Opens the content URI for reading and copies it to fileDst in 1024-byte chunks until read
	 * returns 0 or -1; any exception shows a toast.
	 */
	private void copyVideoContent(Uri uriSrc, File fileDst) {
		
		AssetFileDescriptor videoAsset;
		try {
			videoAsset = this.getContentResolver().openAssetFileDescriptor(uriSrc, "r");
			FileInputStream fileInputStream = videoAsset.createInputStream();
			OutputStream outputStream = new FileOutputStream(fileDst);
			byte[] bytBuff = new byte[1024];
			int length;
			//copy the file content in bytes 
			while((length = fileInputStream.read(bytBuff)) > 0)
			{
				outputStream.write(bytBuff, 0, length);
			}
			fileInputStream.close();
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "faile to save video file", Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Asks for a new name for the row at iIndex, which travels to the OK handler as a string tag
     * on the text field.
     */
    public void dlgRenamePop( final int iIndex ) {
		final View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.dialog_text_entry, null);
		
		EditText edit = (EditText)textEntryView.findViewById(R.id.dlg_txt_input);
		edit.setTag(String.valueOf(iIndex));
		// base set
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setIcon(R.drawable.icon);
		dlg.setTitle(getString(R.string.rename));
		dlg.setView(textEntryView);
		dlg.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
						EditText txt = (EditText)textEntryView.findViewById(R.id.dlg_txt_input);
						int iTag = Integer.parseInt((String)txt.getTag());
						String sName = txt.getText().toString().trim();
						
						// An empty or blank name does nothing.
						if ( sName.length() > 0 ) {
							FileItem item = arryFileList.get(iTag);
							String sPath = item.getFilePath();
							File origFile = new File(sPath);
							String sExt = sPath.substring(sPath.lastIndexOf('.'), sPath.length());
							sName += sExt;
							// The destination path is the old path with the item's file name
							// replaced by the new name; the list reloads only if the rename
							// succeeds.
							File destFile = new File(item.getFilePath().replace(item.getFileName(), sName));
							Log.v("origpaht...", origFile.getAbsolutePath());
							Log.v("destpath...", destFile.getAbsolutePath());
							boolean isSucess=origFile.renameTo(destFile);
							if (isSucess) {
								Log.v("rename", "ok");
								getFolderList();
							}
						}
					}
				});

		dlg.setNegativeButton(getString(R.string.cancel), null);
		dlg.show();
	}
    
    /**
     * Back at the file level returns to the folder rows; at the folder level it finishes the
     * activity. Either way the key is consumed; other keys get default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if ( iLevel == LEVEL_FOLDER_LIST ) {
				this.loadFolderData();
				iLevel = LEVEL_FOLDER;
			} else if ( iLevel == LEVEL_FOLDER ) {
				this.finish();
			}
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		
		return bRet;
	}
    public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.filemenu, menu);
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Returning false hides the menu, so delete, rename and select all are offered only at the
		// file level.
		if ( iLevel != LEVEL_FOLDER_LIST ) {
	        return false;
	    } else {
	        return super.onPrepareOptionsMenu(menu);
	    }
	}
	
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if ( item.getItemId() == R.id.delete )
		{
			
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setIcon(R.drawable.icon);
			dlg.setTitle(getString(R.string.delete_file));
			
			dlg.setMessage(getString(R.string.is_delete));
			dlg.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Removing through the iterator keeps the loop valid while checked
							// rows are deleted from disk and from the list; MSG_REFRESH_UI then
							// rebuilds the adapter.
							Iterator<FileItem> iterator = arryFileList.iterator();
							while (iterator.hasNext()) {
								FileItem fileItem = iterator.next();
								if (fileItem.getIsChecked()) {
									String sFile = fileItem.getFilePath();
									CommonFunction.doDelFile(sFile);
									iterator.remove();
								}
							}
							splashHandle.sendEmptyMessage(MSG_REFRESH_UI);
						}
					});

			dlg.setNegativeButton(getString(R.string.cancel), null);
			dlg.show();
			
			 
		} else if ( item.getItemId() == R.id.rename ) {
			
			int iTag = 0;
			int iIndex = 0;
			// iCount counts the checked rows. iIndex ends at the last checked row.
			int iCount = 0;
			for (FileItem fileItem : arryFileList) {
				if (fileItem.getIsChecked()) {
					iCount++;
					iIndex = iTag;
				}
				iTag++;
			}
			// Rename needs exactly one checked row: with only row 2 checked, iCount is 1 and
			// iIndex is 2; with none or two checked a toast is shown.
			if ( iCount != 1 ) {
				Toast.makeText(inotepad.this, getString(R.string.selected_files), Toast.LENGTH_LONG).show();
				return true;
			}
			dlgRenamePop(iIndex);
		} else if ( item.getItemId() == R.id.select_all ) {
			// Checks every row and posts MSG_REFRESH_LISTVIEW so the existing adapter redraws.
			for (FileItem fileItem : arryFileList) {
				fileItem.setIsChecked(true);
			}
			splashHandle.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
		}

		return true;
	}
	
	/**
	 * Sets up the recorder in the order MediaRecorder requires (source, format, encoder, output
	 * file, prepare, start), writing AMR-NB audio in a 3GP container into the sound folder under a
	 * name from getFileName(3).
	 */
	private void recordAudio() {
		mrecorder = new MediaRecorder();
    	mrecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
    	mrecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); 
        mrecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        
        String sFile = CommonFunction.getFileName(3);
        iNotepadApp iapp = (iNotepadApp) getApplicationContext();
        mrecorder.setOutputFile(iapp.FOLDER_SOUND + "/" + sFile);
        // If the recorder cannot start, nothing is recording: the timer ends and stop is ignored.
        try {
        	mrecorder.prepare();
        	mrecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			bRecord = bTiming = false;
			mrecorder.release();
			Toast.makeText(inotepad.this, getString(R.string.record_failed), Toast.LENGTH_LONG).show();
		}

	}
    
    private void displayLoadingDlg() { 
    	// Cancelable; otherwise it closes when MSG_REFRESH_UI arrives.
    	dialog = new ProgressDialog(inotepad.this);
		dialog.setMessage("Please wait while loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
    }
    
    /**
     * Runs on a worker thread after scrolling stops: each visible row without a cached bitmap gets
     * one, then MSG_REFRESH_LISTVIEW redraws the list.
     */
    private void requestImage() {
    	int iFirst = lvSDList.getFirstVisiblePosition();
    	int iLast = lvSDList.getLastVisiblePosition();
    	
    	Bitmap bitmap = null;
    	for ( int i = iFirst; i <= iLast && i < arryFileList.size(); i++ ) {
    		FileItem item = arryFileList.get(i);
    		bitmap = hashThumbnail.get(item.getFilePath());
    		if ( bitmap == null ) {
    			getImgRes(item);
    		}
    	}
    	splashHandle.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
    }

	@SuppressWarnings("unchecked")
	private void getImgRes(FileItem item) {
		if (item.getFileType() == FILE_TYPE_PIC) {
			try {
				// ThumbnailUtils is found by reflection; if the lookup or any step fails, the
				// exception is swallowed, no bitmap is cached, and the row is tried again on the
				// next idle scroll.
				Class ThumbnailUtils = Class.forName("android.media.ThumbnailUtils"); 
				Class[] arrClass = new Class[] {Bitmap.class,int.class,int.class};
				Method extracImg = ThumbnailUtils.getDeclaredMethod("extractThumbnail",arrClass);
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Sample size by file size in megabytes: under 0.1 gives 1, over 1 gives 8, else
				// 2; a 512000-byte file is about 0.49 MB and decodes at half width and height.
				double iSize = ((double) item.getFileSize() / 1024) / 1024;
				if (iSize < 0.1)
					options.inSampleSize = 1;
				else if (iSize > 1) // over 1 MB
					options.inSampleSize = 8;
				else
					options.inSampleSize = 2;
				Bitmap bitmap = BitmapFactory.decodeFile(item.getFilePath(), options);
				// The decoded image is cut down to a 100 by 100 thumbnail before caching.
				bitmap = (Bitmap) extracImg.invoke(null,new Object[] { bitmap, 100, 100 });
				hashThumbnail.put(item.getFilePath(), bitmap);
				
			} catch (Exception e) {
			}
		} else if (item.getFileType() == FILE_TYPE_VIDEO) {
			try {
				Class ThumbnailUtils = Class.forName("android.media.ThumbnailUtils"); 
				Class[] arrClass = new Class[] {String.class,int.class};
				Method extracImg = ThumbnailUtils.getDeclaredMethod("createVideoThumbnail",arrClass);
				
				// Videos get the micro thumbnail for their path; other file types get no
				// thumbnail.
				Bitmap bitmap = (Bitmap) extracImg.invoke(null,new Object[] { item.getFilePath(), MediaStore.Video.Thumbnails.MICRO_KIND });
				hashThumbnail.put(item.getFilePath(), bitmap);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Inflates the recording popup, ties its start, stop and close buttons to mClick by tag, and
	 * shows it full screen, focusable and centred over the microphone button.
	 */
	private void showPopupWindow() {
		pv = LayoutInflater.from(this).inflate(R.layout.recording_popup, null);
		Button btn = (Button)pv.findViewById(R.id.btn_start);
		btn.setTag(TAG_BTN_START);
		btn.setOnClickListener(mClick);
		
		Button btnStop = (Button)pv.findViewById(R.id.btn_stop);
		btnStop.setTag(TAG_BTN_STOP);
		btnStop.setOnClickListener(mClick);
		
		Button btnClose = (Button)pv.findViewById(R.id.btn_close);
		btnClose.setTag(TAG_BTN_CLOSE);
		btnClose.setOnClickListener(mClick);

		pw = new PopupWindow(pv, WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT, true);
		pw.showAtLocation(findViewById(R.id.btnNoteMic), Gravity.CENTER, 0, 0);
		
	}
    
    private void startMrecorder() {
    	iNotepadApp iapp = (iNotepadApp) getApplicationContext();
    	// Recording needs the SD card flag; a second start while recording is ignored.
    	if ( iapp.gBoolSDCardFlag ) {
    		if ( !bRecord ) {
    			Button btnPopStart = (Button)pv.findViewById(R.id.btn_start);
    			btnPopStart.setBackgroundResource(R.drawable.btn_start_down);
    			Toast.makeText(inotepad.this, getString(R.string.record_start), Toast.LENGTH_LONG).show();
    			bRecord =  true;
    			
    			bTiming = true;
    			// The timer restarts at zero and ticks on its own thread, posting MSG_REFRESH_TIME
    			// each second.
    			iTime = 0;
    			threadTiming = new Thread(){
					public void run() {
						// Ticks once per second until bTiming is cleared, by stopMrecorder or a
						// recorder that fails to start. The loop may post one more tick after that.
						while(bTiming) {
							try {
								Thread.sleep(1000);
								iTime++;
								splashHandle.sendEmptyMessage(MSG_REFRESH_TIME);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				threadTiming.start();
    			startImgRoundAnimation();
    			// The recorder starts after the timer and animation; if it fails, recordAudio
    			// clears both flags.
    			recordAudio();
    		}
		} else {
			Toast.makeText(inotepad.this, getString(R.string.nomount), Toast.LENGTH_LONG).show();
		}
    }
    
    /**
     * Dismisses the popup, clears both flags so the timer loop ends, then stops, resets and
     * releases the recorder; callers check bRecord first.
     */
    private void stopMrecorder() {
    	pw.dismiss();
        pw = null;
        Toast.makeText(inotepad.this, getString(R.string.record_stop), Toast.LENGTH_LONG).show();
        bRecord =  false;
        bTiming = false;
        mrecorder.stop();  
        mrecorder.reset();  
        mrecorder.release();  
    }
    
    private void startImgRoundAnimation() {
    	ImageView imgLeft = (ImageView)pv.findViewById(R.id.img_left);
    	ImageView imgRight = (ImageView)pv.findViewById(R.id.img_right);
    	
        // One animation is shared by both images: a full turn about each image's centre every 3
        // seconds, linear and repeating until the popup goes away.
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
       
        imgLeft.startAnimation(rotate);
        imgRight.startAnimation(rotate);
    }

}
