/*
 * Application object that holds the paths of the app's storage folders and reads two user settings
 * from a shared preferences file. At startup, when external storage is mounted, it creates a root
 * folder and its text, sound, video and picture subfolders, then sets gBoolSDCardFlag. isAutoSave
 * and isSaveInSDCard read the preferences on every call, so a changed setting applies at once.
 */
package com.talrotor.application.inotepad;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class iNotepadApp extends Application {

	/**
	 * These paths are built when the instance is created, from the external storage directory at
	 * that moment, whether or not storage is mounted.
	 */
	public String FOLDER_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/inodepad";
	public String FOLDER_TEXT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/inodepad/" + "text";
	public String FOLDER_SOUND = Environment.getExternalStorageDirectory().getAbsolutePath() + "/inodepad/" + "sound";
	public String FOLDER_VIDEO = Environment.getExternalStorageDirectory().getAbsolutePath() + "/inodepad/" + "video";
	public String FOLDER_PICTURE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/inodepad/" + "picture";
	
	/**
	 * Matches the name Android gives a package's default shared preferences, so these reads see
	 * values stored there.
	 */
	private final  String PREFER_FILE = "com.talrotor.application.inotepad_preferences";
	private final  String TAG_AUTO_SAVE = "autosave";
	private final  String TAG_SAVE_PRIORITY = "saveprio";

	/**
	 * Becomes true only when onCreate finds storage mounted; otherwise it stays false for the
	 * process.
	 */
	public boolean gBoolSDCardFlag = false;
	
	@Override
	public void onCreate() {
		//Create folder under the sd card		
		if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ) {
		        
		        /********************************************************************************************
				 * create the root folder "inodepad"
				 ********************************************************************************************/
		        Log.v("enviroment", "true");

		        File fileRoot = new File(FOLDER_ROOT);
		        // mkdir creates a single level, so the root must exist before the subfolders
		        // below; its result is not checked.
		        if ( !fileRoot.exists() ){        	
		        	fileRoot.mkdir();
		        }  
		       
		        // This is set once the root creation step has run, even if mkdir returned false.
		        gBoolSDCardFlag = true;				

		        /********************************************************************************************
				 * create the sub folder "text"
				 ********************************************************************************************/
				File fileFolder = new File(FOLDER_TEXT);
		        if ( !fileFolder.exists() ){        	
		        	fileFolder.mkdir();
		        }		   
		        
		        /********************************************************************************************
				 * create the sub folder "sound"
				 ********************************************************************************************/
		        fileFolder = new File(FOLDER_SOUND);
		        if ( !fileFolder.exists() ){        	
		        	fileFolder.mkdir();
		        }
		        
		        /********************************************************************************************
				 * create the sub folder "video"
				 ********************************************************************************************/
				fileFolder = new File(FOLDER_VIDEO);
		        if ( !fileFolder.exists() ){        	
		        	fileFolder.mkdir();
		        }		   
		       
		        /********************************************************************************************
				 * create the sub folder "picture"
				 ********************************************************************************************/
				fileFolder = new File(FOLDER_PICTURE);
		        if ( !fileFolder.exists() ){        	
		        	fileFolder.mkdir();
		        }		        
		}
		
		
	}
	
	public boolean isAutoSave()
	{
		return getApplicationContext().getSharedPreferences(PREFER_FILE, MODE_PRIVATE)
        							  .getBoolean(TAG_AUTO_SAVE, true); //will return default value true if not exist
		
	}
	
	public boolean isSaveInSDCard()
	{
		// Both settings default to true, so with nothing stored, closing with text auto-saves to
		// the SD card.
		return getApplicationContext().getSharedPreferences(PREFER_FILE, MODE_PRIVATE)
		.getBoolean(TAG_SAVE_PRIORITY, true); //will return default value true if not exist

	}
}
