/*
 * Application subclass that, in onCreate, publishes itself as the static applicationContext,
 * builds a main-looper Handler, and loads settings and the Mime type-code table. The static toast
 * helpers depend on that setup, since they cast applicationContext back to ZApp to reach
 * mainHandler, and each new toast replaces the one held in lastToast. onTerminate and onTrimMemory
 * reset the archive manager singletons.
 */
package com.mivivex.ziparchiver.rar7z;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.archive.ArchiveManager;
import app.archive.SharedManager;
import app.settings.Settings;
import app.thumbs.toast.CompatToast;
import app.thumbs.toast.CompatToastContext;
import app.thumbs.toast.ToastCallback;
import com.mivivex.ziparchiver.rar7z.tool.Mime;

public class ZApp extends Application {
	
	public static Toast lastToast;
	public static Context applicationContext;
	
	/**
	 * Needs onCreate to have run, since applicationContext is null before then.
	 */
	public static void showToastById(int resId) {
		String message = applicationContext.getResources().getString(resId);
		showToast(message);
	}
	
	/**
	 * Callable from any thread: the Runnable runs on the main looper, so lastToast is only read
	 * and written there, and cancelling the old toast first keeps rapid calls from stacking
	 * several messages.
	 */
	public static void showToast(final String message) {
		((ZApp) applicationContext).mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (lastToast != null)
					lastToast.cancel();

				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
				{
					// On API 25 the toast is shown through a wrapper whose view runs in a wrapped context
					final Context context = ZApp.applicationContext;
					Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
					CompatToast.wrapContext(toast.getView(), new CompatToastContext(context, toast));
					CompatToast compatToast = new CompatToast(context, toast);
					ToastCallback callback = new ToastCallback() {};
					Context viewContext = compatToast.getView().getContext();
					if (viewContext instanceof CompatToastContext) {
						((CompatToastContext) viewContext).callback = callback;
					}
					lastToast = compatToast;
				}
				else
				{
					lastToast = Toast.makeText(ZApp.applicationContext, message, Toast.LENGTH_SHORT);
				}
				lastToast.show();
			}
		});
	}
	 
	public PendingIntent pendingIntent;
	public Handler mainHandler;
	public SharedManager sharedManager;
	public ArchiveManager sharedStore;
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		ZApp.applicationContext = this;
		
		this.mainHandler = new Handler(Looper.getMainLooper());

		// Mime.getTypeCode needs its table before any listing; load sets the sources' flags too.
		Settings.load(this);
		Mime.initTypeCodes();

		sharedManager = null;
		sharedStore = null;
		
	}

	@Override
	public void onTerminate() {		
		super.onTerminate();
						
		if (lastToast != null) {
			lastToast.cancel();
			lastToast = null;
		}
		
		// The static reset and instance clearing run only when this field was set; with the field
		// null the singletons are left as they are.
		if (sharedManager != null) {			
			SharedManager.reset();
			SharedManager.instance = null;
			sharedManager = null;
		}
		
		if (sharedStore != null) {			
			ArchiveManager.reset();
			ArchiveManager.instance = null;
			sharedStore = null;
		}
		
		ZApp.applicationContext = this;
	}

	@Override
	public void onTrimMemory(int level) {
		
		// From TRIM_MEMORY_BACKGROUND up, ArchiveManager is reset whether or not sharedStore was
		// assigned.
		if (level >= TRIM_MEMORY_BACKGROUND) {			
			ArchiveManager.reset();
		}
		
		super.onTrimMemory(level);
	}

}
