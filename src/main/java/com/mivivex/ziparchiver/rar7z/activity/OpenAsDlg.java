/*
 * Bottom-sheet chooser listing apps that can open a file. onCreate takes the Intent array from the
 * INITIAL_INTENTS extra and an optional file name, reduces the name with Mime.getVolumeExtension,
 * looks up a saved association and fills a sliding list through AppListAdapter. Both buttons start
 * disabled and share buttonClickListener. It launches the intent of the entry at selectedIndex
 * and, on success, writes the chosen package and class to the FA table, keyed by extension and
 * association type. A button click sets RESULT_OK; dismissal through finishWithAnimation or an
 * unconsumed touch sets RESULT_CANCELED.
 */
package com.mivivex.ziparchiver.rar7z.activity;

import common.util.ArchiveUtils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import app.filelist.AppListAdapter;
import app.openas.ContentPreDrawListener;
import app.openas.ItemClickListener;
import app.openas.SlideListener;
import app.openas.OutsideTouchListener;
import c.a.a.db.AssociationDbHelper;
import c.a.a.db.Association;
import app.ui.EndActionListener;
import ui.helpers.UiUtils;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.ZApp;
import com.mivivex.ziparchiver.rar7z.tool.Mime;
import com.mivivex.ziparchiver.rar7zip.contructor.ZipManager;
import com.mivivex.ziparchiver.rar7zip.contructor.ZipOb;

public class  OpenAsDlg extends Activity {
	public static final int NO_SELECTION = 0;
	/**
	 * Index into adapter.entries of the chosen row; onCreate leaves it at -1, and
	 * buttonClickListener reads the entry at this index, so it has to hold a valid row whenever
	 * the buttons are enabled.
	 */
	public int selectedIndex;
	public AppListAdapter adapter;
	/**
	 * Holds the extension form from Mime.getVolumeExtension, not the raw name; it is the EXT key
	 * of the saved association, and null skips the database write.
	 */
	public String fileName;
	public final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final AppListAdapter.AppEntry appEntry = OpenAsDlg.this.adapter.entries.get(OpenAsDlg.this.selectedIndex);
            Intent intent = appEntry.intent;
            if (intent != null) {
                boolean success;
                try {
                    OpenAsDlg.this.startActivity(intent);
                    success = true;
                }
                catch (SecurityException ex) {
                    ZApp.showToastById(R.string.MES_ACCESS_DENIED);
                    success = false;
                }
                catch (Exception e) {
                    ZApp.showToast(e.getMessage());
                    success = false;
                }
                // Writes the association only after a successful launch; view is null-checked
                // because its id decides the type.
                if (success && view != null && OpenAsDlg.this.fileName != null) {
                    final AppListAdapter.AppEntry chosen = OpenAsDlg.this.adapter.entries.get(OpenAsDlg.this.selectedIndex);
                    final ActivityInfo activityInfo = chosen.resolveInfo.activityInfo;
                    final String packageName = activityInfo.packageName;
                    final String className = activityInfo.name;
                    final Uri data = chosen.intent.getData();
                    final int isContent = data == null || !"file".equals(data.getScheme()) ? 1 : 0;
                    final String fileName = OpenAsDlg.this.fileName;
                    final int id = view.getId();
                    // 0 = always use this app, 1 = just once
                    int typeAssoc;
                    if (id == R.id.btn_always) {
                        typeAssoc = 0;
                    }
                    else {
                        typeAssoc = 1;
                    }
                    // A failure to open the database is swallowed, leaving database null, so the
                    // launch result stands and only the write is skipped.
                    SQLiteDatabase database = null;
                    try {
                        database = new AssociationDbHelper(ZApp.applicationContext).getReadableDatabase();
                    }
                    catch (SQLiteCantOpenDatabaseException ex) {
                    }
                    if (database != null) {
                        final ContentValues contentValues = new ContentValues();
                        contentValues.put("EXT", fileName);
                        contentValues.put("PKG", packageName);
                        contentValues.put("CLS", className);
                        contentValues.put("SCHEME", isContent);
                        contentValues.put("TYPE", typeAssoc);
                        // Upsert: the row matching both extension and type is overwritten, and a
                        // new one is inserted only when no row matched, so this path keeps one row
                        // per (EXT, TYPE) pair.
                        if (database.update("FA", contentValues, "EXT = ? AND TYPE = ?", new String[] { fileName, String.valueOf(typeAssoc)}) == 0) {
                            database.insert("FA", null, contentValues);
                        }
                        database.close();
                    }
                }
            }
            // Runs on every click, whether or not the launch succeeded. Its RESULT_OK differs from
            // the RESULT_CANCELED of the dismiss paths.
            OpenAsDlg.this.setResult(RESULT_OK);
            OpenAsDlg.this.finish();
        }
    };
    
    /**
     * Disabled buttons are also drawn at 40% alpha.
     */
    public void setButtonsEnabled(final boolean enabled) {
        final View alwaysButton = this.findViewById(R.id.btn_always);
        alwaysButton.setEnabled(enabled);
        alwaysButton.setAlpha(enabled ? 1.0f : 0.4f);
        (this.findViewById(R.id.btn_once)).setEnabled(enabled);
        this.findViewById(R.id.btn_once).setAlpha(enabled ? 1.0f : 0.4f);
    }
    
	/**
	 * Both paths set RESULT_CANCELED; with true, the finish waits for the 500 ms slide-out.
	 */
	public final void finishWithAnimation(final boolean slideOut) {
        if (slideOut) {
            final View content = this.findViewById(android.R.id.content);
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    OpenAsDlg.this.setResult(RESULT_CANCELED);
                    OpenAsDlg.this.finish();
                }
            };
            // slide the content below the bottom of its parent, then finish
            content.animate().translationY(((View)content.getParent()).getBottom() - content.getTop()).setInterpolator(new DecelerateInterpolator(2.0f)).setDuration(500L).setListener(new EndActionListener(runnable));
        }
        else {
            this.setResult(RESULT_CANCELED);
            this.finish();
        }
    }

	@Override
	public void onCreate(final Bundle bundle) {
		ZipManager.onResume(this);  ZipOb.showAds(this);
		
		UiUtils.applyTheme(this, false);
		UiUtils.applyLocale(this, false);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window window = this.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setStatusBarColor(Color.TRANSPARENT);
		final WindowManager.LayoutParams attributes = window.getAttributes();
		// windowAnimations 0 turns off the window transition, leaving only the slide in
		// finishWithAnimation.
		attributes.windowAnimations = 0;
		attributes.gravity |= Gravity.CENTER_HORIZONTAL;
		attributes.dimAmount = 0.75f;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		// A positive bottomsheet_width fixes the window width and enables
		// FLAG_WATCH_OUTSIDE_TOUCH; with zero the window keeps its default width.
		final int sheetWidth = this.getResources().getDimensionPixelSize(R.dimen.bottomsheet_width);
		if (sheetWidth > 0) {
			attributes.width = sheetWidth;
			window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		}
		
		// The window feature and attributes are set before super.onCreate and setContentView,
		// since requestWindowFeature must precede adding content.
		super.onCreate(bundle);
		final Intent intent = this.getIntent();
		if (intent == null) {
			this.finishWithAnimation(false);
		}
		else {
			// A missing extra leaves intents null, and the activity finishes without the slide
			// before any layout is set.
			final Parcelable[] initialIntents = intent.getParcelableArrayExtra("android.intent.extra.INITIAL_INTENTS");
			Intent[] intents;
			if (initialIntents != null) {
				intents = new Intent[initialIntents.length];
				for (int i = 0; i < initialIntents.length; ++i) {
					intents[i] = (Intent)initialIntents[i];
				}
			}
			else {
				intents = null;
			}
			if (intents == null) {
				this.finishWithAnimation(false);
			}
			else {
				this.fileName = intent.getStringExtra("OpenAsDlg.EXTRA_FILE_NAME");
				if (this.fileName != null) {
					this.fileName = Mime.getVolumeExtension(this.fileName);
				}
				// With no file name no lookup is made and the adapter receives a null association.
				final Association association = (this.fileName != null) ? ArchiveUtils.findAssociation(this.fileName, 1000) : null;
				this.setContentView(R.layout.dlg_open_as);
				final View content = this.findViewById(android.R.id.content);
				content.getViewTreeObserver().addOnPreDrawListener(new ContentPreDrawListener(this, content));
				this.adapter = new AppListAdapter(this, intents, association);
				final ListView listView = (ListView)this.findViewById(android.R.id.list);
				listView.setAdapter(this.adapter);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				listView.setOnItemClickListener(new ItemClickListener(this));
				final SlidingUpPanelLayout slidingUpPanelLayout = (SlidingUpPanelLayout)this.findViewById(R.id.sup_sliding);
				slidingUpPanelLayout.setPanelSlideListener(new SlideListener(this));
				slidingUpPanelLayout.setScrollableView(listView);
				this.findViewById(R.id.outside).setOnTouchListener(new OutsideTouchListener(this));
				// Buttons start disabled since no row is selected yet; selectedIndex is -1 at that
				// point.
				this.setButtonsEnabled(false);
				this.findViewById(R.id.btn_always).setOnClickListener(this.buttonClickListener);
				this.findViewById(R.id.btn_once).setOnClickListener(this.buttonClickListener);
			}
		}
		// Runs on every path, including after finishWithAnimation(false), so selectedIndex is -1
		// whenever onCreate returns.
		this.selectedIndex = -1;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent motionEvent) {
        // Only touches no view consumed reach this; ACTION_DOWN dismisses with the slide animation.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.finishWithAnimation(true);
        }
        // Returning false leaves the event unconsumed even when it triggered the dismissal.
        return false;
    }

		@Override
	    protected void onPause() {
	          super.onPause();
	          ZipManager.onPause(this);
	    }
}
