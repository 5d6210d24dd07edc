/*
 * Builds a non-cancelable alert that asks the user to grant storage access and launches the
 * matching system screen when OK is pressed. Mode 1 shows a fixed message, while other modes look
 * up the storage that SAF reports as unavailable and pick the message and volume from it. The
 * constructor registers the dialog and installs a show listener that tints its window. Each button
 * runs onClick, which ends with dismiss, and dismiss clears the dialog and context and
 * unregisters. If no storage ID or no storage info is found, no dialog is created, so show does
 * nothing.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageVolume;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.io.SAF;

import java.lang.ref.WeakReference;

import app.settings.Settings;
import app.task.ArchiveBrowser;
import app.thumbs.StorageRegistry;
import ui.helpers.UiUtils;

public class FixSdDialog extends BaseDialog implements DialogInterface.OnClickListener {
	public Dialog dialog;
	public int mode;
	/**
	 * Held weakly so an open dialog does not keep the context alive; dismiss sets it to null, and
	 * onClick then skips any launch.
	 */
	public WeakReference<Context> contextRef;
	public CheckBox dontShowCheckBox;
	/**
	 * Set only on Nougat and later for storage of type 4; while it is null, OK opens the generic
	 * tree picker.
	 */
	public StorageVolume storageVolume;

	public FixSdDialog(@NonNull  ArchiveBrowser _manager, @NonNull Context context, int _mode) {
		super();
		manager = _manager;
		mode = _mode;
		dontShowCheckBox = null;
		storageVolume = null;
		contextRef = new WeakReference<>(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		@SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dlg_fix_sd, null, false);
		builder.setView(view);
		// Hidden in mode 1 and read only when Cancel is pressed.
		dontShowCheckBox = view.findViewById(R.id.action_container);
		TextView text = view.findViewById(R.id.tvText);

		builder.setPositiveButton(R.string.BTN_OK, this);
		if (this.mode == 1) {
			builder.setNegativeButton(R.string.BTN_CANCEL, this);
			dontShowCheckBox.setVisibility(View.GONE);
			builder.setTitle(R.string.app_name);
			text.setText(context.getString(R.string.FSD_ACCESS_TO_OBB_FOLDER));
		} else {
			int osVer = Build.VERSION.SDK_INT;
			builder.setNegativeButton(R.string.BTN_CANCEL, this);
			builder.setTitle(R.string.FSD_TTL_FIX_SD);
			String storageID = SAF.getUnavailableStorageID();
			// With no storage ID there is nothing to fix, so the fix flag is reset and no dialog
			// is built.
			if (storageID == null) {
				Settings.resetFixSd(context);
				dismiss();
				register();
				return;
			}
			StorageRegistry.StorageInfo info = StorageRegistry.getStorageInfo(storageID);
			if (info == null) {
				dismiss();
				register();
				return;
			}
			String extSdName = "";
			// With a null label the name stays empty, so %1 is replaced by nothing.
			if (info.label != null) extSdName = "" + info.label + "]";
			if (osVer >= Build.VERSION_CODES.N) { /*Nougat +*/
				if (info.type == 4) storageVolume = (StorageVolume) info.volume;
			}
			// For example, API 28 with a type-4 volume gets the allow-access text, while API 29
			// gets the select-path text even with a volume.
			if (storageVolume == null || osVer >= Build.VERSION_CODES.Q) {    /*на Q и выше на storageVolume можно открыть только дерево*/
				text.setText(context.getString(R.string.FSD_SELECT_PATH_TO_EXT_SD).replace("%1", extSdName));
			} else {
				text.setText(context.getString(R.string.FSD_ALLOW_ACCESS_TO_EXT_SD).replace("%1", extSdName));
			}
		}
		builder.setView(view);
		// Together with the outside-touch setting, the user can only close the dialog through a
		// button, so onClick handles every user close.
		builder.setCancelable(false);
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnShowListener(new FixSdShowListener(this));
		register();
	}

	@Override
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		contextRef = null;
		unregister();
	}

	public void show() {
		if (dialog != null) {
			showSafely(dialog);
		}
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int osVer = Build.VERSION.SDK_INT;
		final Context context = contextRef != null ? contextRef.get() : null;
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Mode 1 below O falls into the storage branch, where storageVolume is always null, so
			// the generic tree picker opens.
			if ((mode == 1) && (osVer >= Build.VERSION_CODES.O)) {
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					Uri packageUri = Uri.parse("package:com.mivivex.ziparchiver.rar7z");
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}
			} else {
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					if (storageVolume != null) {
						Intent intent = null;
						if (osVer < Build.VERSION_CODES.Q) { /*только до Q*/
							// A null argument asks for the whole volume, and a null result leads
							// to the tree picker below.
							intent = storageVolume.createAccessIntent(null);
						}
						if (intent != null) {
							try {
								activity.startActivityForResult(intent, 106);
							} catch (Exception ex) {
								ex.printStackTrace();
								UiUtils.openDocumentTree(activity);
							}
						} else if (osVer < Build.VERSION_CODES.Q) {
							UiUtils.openDocumentTree(activity);
						} else {
							try {
								// This intent exists only from Q on, and it opens the picker at
								// this volume.
								intent = storageVolume.createOpenDocumentTreeIntent();
								activity.startActivityForResult(intent, 105);
							} catch (Exception ex) {
								ex.printStackTrace();
								UiUtils.openDocumentTree(activity);
							}
						}
					} else {
						UiUtils.openDocumentTree(activity);
					}
				}
			}
		} else {
			// Only Cancel reaches here, and a checked box turns the prompt off for later runs.
			if (dontShowCheckBox != null) {
				if (dontShowCheckBox.isChecked()) {
					Settings.setFixSdPrompt(context, false);
				}
			}
		}
		dismiss();
	}
}
