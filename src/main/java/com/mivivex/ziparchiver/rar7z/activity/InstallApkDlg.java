/*
 * Asks the user to allow installs from unknown sources and then acts on the archive path it was
 * launched with. onCreate opens the system settings screen for this package and waits for its
 * result. With no activity to handle that screen, it finishes at once. On RESULT_OK,
 * onActivityResult installs or opens the path from the launching intent's extras, and every path
 * ends by finishing the task.
 */
package com.mivivex.ziparchiver.rar7z.activity;

import common.util.ArchiveUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.text.PathBuilder;

import app.archive2.ArchivePath;

import com.mivivex.ziparchiver.rar7z.tool.Mime;
import com.mivivex.ziparchiver.rar7zip.contructor.ZipManager;
import com.mivivex.ziparchiver.rar7zip.contructor.ZipOb;

public class InstallApkDlg extends Activity {

	@Override
	@SuppressLint("NewApi")
	public void finishAndRemoveTask()
	{
		super.finishAndRemoveTask();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {			
				final ArchivePath apkPath = getIntent().getParcelableExtra("apk_path");
				final ArchivePath dirPath = getIntent().getParcelableExtra("dir_path");
				final String[] nameList = getIntent().getStringArrayExtra("name_list");
				
				// An apk path takes precedence. A set of split APKs needs both the directory and the name
				// list, and with neither set nothing runs.
				if (apkPath == null && dirPath != null && nameList != null) {
					ArchiveUtils.installApkWithExtras(getApplicationContext(), dirPath, nameList);
				} else
				if (apkPath != null) {	
					// Only type code 6 goes to installApk; any other code hands the path to
					// openFile instead.
					if (Mime.getTypeCode(apkPath.path) == 6)
						ArchiveUtils.installApk(this.getApplicationContext(), apkPath);
					else
						ArchiveUtils.openFile(getApplicationContext(), apkPath);
				}
		}
		
		finishAndRemoveTask();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {			
		ZipManager.onResume(this);  ZipOb.showAds(this);
		
		super.onCreate(savedInstanceState);
		
		final Intent intent = new Intent();  
		intent.setAction("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
		// Builds the "package:<name>" data URI so the settings screen targets this app.
		intent.setData(Uri.parse(PathBuilder.of("package:").append(this.getPackageName()).toString()));
		
		try {
			this.startActivityForResult(intent, 0);
		} catch (ActivityNotFoundException err) { this.finishAndRemoveTask(); }
	
		// Mime.getTypeCode in onActivityResult needs this table; it is loaded here, after the
		// settings screen is launched but before its result can be delivered.
		Mime.initTypeCodes();
	}	
	
			@Override
		    protected void onPause() {
		          super.onPause();
		          ZipManager.onPause(this);
		    }
		
}
