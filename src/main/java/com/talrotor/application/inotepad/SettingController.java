/*
 * Preference screen built from R.xml.shared with a custom title bar and background. Two entries
 * are hooked up: one broadcasts a request to the launcher to add a home-screen shortcut for the
 * inotepad activity, the other opens a URL from a string resource with ACTION_VIEW.
 */
package com.talrotor.application.inotepad;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.Window;

public class SettingController	extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {


		// The custom title must be requested before super.onCreate adds content; setFeatureInt
		// further down supplies its layout afterwards.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.shared);
		this.getWindow().setBackgroundDrawableResource(R.drawable.bg_main);
		// A transparent cache hint keeps the window background visible while the list scrolls.
		this.getListView().setCacheColorHint(Color.TRANSPARENT);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);

		
		Preference addShortCut=findPreference(this.getString(R.string.configure_add_key));
		addShortCut.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				setShortCut();
				// Returning false leaves the click to the default preference handling.
				return false;
			}
		});
		
		Preference moreApp=findPreference(this.getString(R.string.configure_more_key));
		moreApp.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(getString(R.string.easymobi_url))));
				return false;
			}
		});
		
	}
	
	private void setShortCut() {
		Log.v("icon","setShortCut");
		Intent shortcutIntent = new Intent(this, inotepad.class);
		
		// NEW_TASK and CLEAR_TOP let the shortcut start the activity from the home screen and drop
		// activities above an existing instance.
		shortcutIntent
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,this.getString(R.string.app_name));
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.icon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		// The shortcut is installed only by launchers that listen for this broadcast action; the
		// extras above give its target, label and icon.
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(intent);
	}
}
