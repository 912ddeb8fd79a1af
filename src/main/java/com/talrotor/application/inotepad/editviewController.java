/*
 * An editor screen that loads a note from a path passed in the launch intent and saves it when
 * back is pressed; it also lets the user page with the volume keys, find and replace through a
 * dialog, share the text, or open settings. sFilePath, set in onCreate, picks the back-key path: a
 * non-empty path overwrites that file through CommonFunction.saveToSdCard. Otherwise non-blank
 * text is saved under a generated name when auto-save is on, or under a name typed into
 * dlgSavePop. save picks the destination from the external storage state and the save-in-SD-card
 * setting. onOptionsItemSelected inflates replaceView before the shared dialogListener reads the
 * find and replace fields from it.
 */
package com.talrotor.application.inotepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class editviewController extends Activity {
    /**
     * Path of the opened file; it is null when the activity starts without extras or the read
     * fails, and only a non-null, non-empty value makes back overwrite that file.
     */
    private String sFilePath;
    private EditText tvEditor;
    private ScrollView svScroll;
    /**
     * Layout of the most recent replace dialog; it is reassigned each time the replace item is
     * chosen, and dialogListener reads its fields.
     */
    private View replaceView;
    
    /**
     * Serves both replace-dialog buttons: BUTTON1 arrives from the positive button and BUTTON2
     * from the negative one set in onOptionsItemSelected.
     */
    private DialogInterface.OnClickListener dialogListener =   new DialogInterface.OnClickListener(){
      public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case AlertDialog.BUTTON1:
            	String sFind = ((EditText) replaceView.findViewById(R.id.finder)).getText().toString();
            	String sReplace = ((EditText) replaceView.findViewById(R.id.replacer)).getText().toString();
            	
            	// An empty search string is skipped, since String.replace with an empty target
            	// would insert the replacement between every character.
            	if( !"".equals(sFind)){
        			// The index is taken before replacing, so it marks the first match; finding
        			// "cat" in "a cat" and replacing it with "dog" gives 2 and selects 2 to 5.
        			int nStart = tvEditor.getText().toString().indexOf(sFind) ;        	            			            
        			// Every occurrence is replaced, not only the first.
        			tvEditor.setText(tvEditor.getText().toString().replace(sFind, sReplace));
        			// select the first replaced occurrence, if the text was found
        			if( nStart >= 0 )
        				tvEditor.setSelection(nStart, nStart +sReplace.length());
        		}
            	
                break;
            case AlertDialog.BUTTON2:
            	dialog.cancel();
                break;
        
        }
      }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.editview);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        
        Bundle  extras = getIntent().getExtras(); 
        
        tvEditor = (EditText) findViewById(R.id.txtNoteInput);
        svScroll  = (ScrollView) findViewById(R.id.scroll);
        
        if( extras != null ){
        	// The extra's key name comes from a string resource.
        	sFilePath = extras.getString(this.getString(R.string.open_parameter));
        	File f = new File(sFilePath);        
            // The buffer is sized to the file's length, so a missing file gives an empty buffer
            // and an empty editor.
            byte[] dataBuff = new byte[(int)f.length()];
        	
            try {
        		BufferedInputStream  bis = new BufferedInputStream  (new FileInputStream(sFilePath) );        		
        		bis.read(dataBuff);        
        		bis.close();
            } 
            // A file that cannot be read is not the note's text, so back saves a new note instead.
            catch ( FileNotFoundException e) {
            	e.printStackTrace();
            	sFilePath = null;
    		} 
            catch (Exception e) {
    	    	e.printStackTrace();
    	    	sFilePath = null;
    	    }
        	// This runs even after a read failure, so the editor shows whatever the buffer holds,
        	// decoded with the platform default charset.
        	tvEditor.setText(new String(dataBuff));
        	
        }
        
        Button btn = (Button)  findViewById(R.id.btnSetting);
        
        btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(editviewController.this, SettingController.class);
				startActivity(i);				
			}
		});
    }
    /**
     * The volume keys page the scroll view and are consumed, back saves or closes, and every other
     * key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean bSucess = false;

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            svScroll.pageScroll(View.FOCUS_DOWN);
            bSucess = true;         
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            svScroll.pageScroll(View.FOCUS_UP);
            bSucess = true; 
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {

        	iNotepadApp app = (iNotepadApp) getApplication();        	
        	// Content is trimmed, so text made only of whitespace counts as empty and is never
        	// saved.
        	String sContents = tvEditor.getText().toString().trim();
            
        	if( sFilePath != null && sFilePath.length() != 0 )
        		{
        			// A failed save keeps the editor open with the text.
        			if( CommonFunction.saveToSdCard(sFilePath, sContents ,true) )
        			{
        				this.setResult(RESULT_OK, null);
        				this.finish();
        			}
        			else
        				Toast.makeText(this, getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
        		}
        		
            else
            {
        		// An empty note with no file path just closes, with no save and no result set.
        		if( sContents.length() > 0 )
        		{
        			
        			if(  app.isAutoSave())
        			{
        				// The name argument is empty because bAutoGet makes save ignore it.
        				if( save("",true) )
        				{
        					this.setResult(RESULT_OK, null);
        					this.finish();
        				}
        				else
        					Toast.makeText(this, getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
        			}
    				else
    					dlgSavePop();
        		}
        		else
        			this.finish();
            }
        	// Back is always consumed, so the activity closes only through the finish calls above;
        	// a failed save leaves it open.
        	bSucess = true; 
        	
        }else {
        	bSucess = super.onKeyDown(keyCode, event);
        }
    	
    	return bSucess;
    }
    
    /**
     * Asks for a file name: OK saves the text as the name plus ".txt", and Cancel closes the
     * editor without saving.
     */
    public void dlgSavePop()
    {
    	LayoutInflater inflater = LayoutInflater.from(this);
        final View textEntryView = inflater.inflate(R.layout.dialog_text_entry, null);
        
    	AlertDialog.Builder dlg = new AlertDialog.Builder(this);
    	dlg.setIcon(R.drawable.icon);
    	dlg.setTitle(getString( R.string.save_file ));
    	dlg.setView(textEntryView);
    	dlg.setPositiveButton(getString(R.string.ok),
    	                new DialogInterface.OnClickListener() {
    	                    public void onClick(DialogInterface dialog, int whichButton) {                                
    	                    	
    	            	        EditText txt = (EditText)textEntryView.findViewById(R.id.dlg_txt_input);
    	            	        String sName = txt.getText().toString().trim() ;
    	            	        
    	                		// A blank name saves nothing; the dialog still dismisses and the
    	                		// editor stays open.
    	                		if( sName.length() > 0 )
    	                		{
    	                			if( save(sName + ".txt" , false) )
    	                			{
    	                				setResult(RESULT_OK, null);
    	                				finish();
    	                			}
    	                			else
    	                				Toast.makeText(editviewController.this, getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
    	                		}
    	           	         
    	                    }
    	                });

    	dlg.setNegativeButton(getString(R.string.cancel),
		            new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                    
		                	// Cancel discards the note and finishes with no result set.
		                	finish();
		                    return;                                 

		                }
		            });
    	dlg.show();
    	
    }
    
    /**
     * When bAutoGet is true, sFileName is ignored and a name from CommonFunction.getFileName is
     * used. Returns false when the note could not be written.
     */
    public boolean save(String sFileName, boolean bAutoGet)
    {
    	iNotepadApp app = (iNotepadApp) getApplication();
    	
    	String sContents = tvEditor.getText().toString().trim();
    	
    	String sOutputName = "";
    	if(bAutoGet)
    		sOutputName = CommonFunction.getFileName( 0 );
    	else 
    		sOutputName = sFileName;
    	
    	// Any state other than a mounted card falls to the outer else and saves to device storage.
    	if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ) 
        	if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED_READ_ONLY ))
        		// Can only read the media
        		return CommonFunction.saveToDevice(app, sOutputName, sContents);
        	else
        	{	// save in the sd card or device , depends on setting
        		
        		// The setting defaults to true when it was never stored, so a fresh install writes
        		// to the SD card.
        		if( app.isSaveInSDCard() )
        		{
        			return CommonFunction.saveToSdCard( sOutputName, sContents, false);
        		}
        			
        		else {
        			return CommonFunction.saveToDevice(app, sOutputName, sContents);
        		}
        		
        	}
        else {
        	return CommonFunction.saveToDevice(app, sOutputName, sContents);
        }
    }
        	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.notepadeditmenu, menu);    
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// Discard closes without saving and without setting a result.
    	if( item.getItemId() == R.id.notepad_discard)
        {
    		finish();
        }
    	else if( item.getItemId() == R.id.notepad_replace)
    	{
    		LayoutInflater factory = LayoutInflater.from(this);
    		replaceView = factory.inflate(R.layout.replace, null);
    		
    		AlertDialog dlgReplace = new AlertDialog.Builder(this)
            .setIcon(R.drawable.menu_replace)
            .setTitle(getString(R.string.replace))
            .setView(replaceView)
            .setPositiveButton(getString(R.string.menu_replace), dialogListener)
            .setNegativeButton("Caancle", dialogListener)
            .show();
    	}
    	else
    	{
    		// Any other menu item shares the full, untrimmed text through a chooser.
    		Intent i = new Intent(Intent.ACTION_SEND);
        	i.setType("text/plain");
        	i.putExtra(Intent.EXTRA_TEXT, tvEditor.getText().toString());
        	startActivity(Intent.createChooser(i, getString(R.string.send_mail)));    		
    	}
	    // Returns true for every item, marking each selection as handled.
	    return true;
    }
}
