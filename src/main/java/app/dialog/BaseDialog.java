/*
 * Provides the shared base for the app's dialog wrappers. Each subclass sets the ArchiveBrowser
 * manager, then register adds the wrapper to manager.dialogs and unregister removes it, both under
 * a lock on that list. The listener fields, request and result codes and the int-keyed extras
 * carry data between a dialog and the code that opens it. Static helpers tint a shown dialog's
 * window, copy widget state between two view trees by matching view ids, and show a dialog while
 * catching BadTokenException, so callers get a boolean instead of an exception.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivex.ziparchiver.rar7z.R;

import app.task.ArchiveBrowser;
import app.settings.Settings;

import java.util.ArrayList;
import java.util.List;

public class BaseDialog {
   public ArchiveBrowser manager;
   public CancelListener cancelListener = null;
   public ConfirmListener confirmListener = null;
   public int requestCode = -1;
   public int resultCode = -1;
   /**
    * Created lazily by putExtra, so it stays null until the first value is stored.
    */
   public SparseArray<Object> extras;

   /**
    * Does nothing here; each subclass closes its own Dialog and calls unregister.
    */
   public void dismiss() {
   }

   public int getType() {
      return 0;
   }

   public void register() {
      if (manager == null)
         return;
      // Locks on the shared list itself, so adds and removes made from different threads are not
      // interleaved with other code that synchronizes on the same list.
      synchronized (manager.dialogs) {
         manager.dialogs.add(this);
      }
   }

   public void unregister() {
      if (manager == null)
         return;
      synchronized (manager.dialogs) {
         manager.dialogs.remove(this);
      }
   }

   /**
    * Casts the stored value to String, so a key stored with any other type throws
    * ClassCastException; a missing key or an empty extras map yields null.
    */
   public String getExtra(int key) {
      if (extras == null)
         return null;
      return (String) extras.get(key);
   }

   public void putExtra(int key, Object value) {
      if (extras == null) extras = new SparseArray<>();
      // SparseArray.append is cheapest when keys arrive in ascending order and otherwise falls
      // back to put, so storing an existing key replaces its value.
      extras.append(key, value);
   }

   public void onConfigChanged(Context context, Configuration newConfig) {
   }

   /**
    * Walks the tree depth first. AdapterViews are added whole without descending into them; other
    * ViewGroups are descended, and a LinearLayout is then added after its children. Leaf TextViews
    * and their subclasses, such as EditText and CheckBox, are added, and all other leaves are
    * skipped.
    */
   public static void collectViews(ViewGroup parent, List<View> views) {
      int count = parent.getChildCount();
      for (int i = 0; i < count; i++) {
         View child = parent.getChildAt(i);
         if (child instanceof AdapterView) {
            views.add(child);
         } else if (child instanceof ViewGroup) {
            collectViews((ViewGroup) child, views);
            if (child instanceof LinearLayout) views.add(child);
         } else if (child instanceof TextView) {
            views.add(child);
         }
      }
   }

   public static void tintWindow(Dialog dialog) {
      if (dialog == null) return;
      Context context = dialog.getContext();
      // Applies only when Settings.theme is 3; every other theme leaves the window background
      // untouched.
      if (Settings.theme == 3) {
         Window window = dialog.getWindow();
         if (window != null) {
            Drawable background = window.getDecorView().getBackground();
            // Multiplying by 0xFF000000 zeroes each RGB channel before the resource color is
            // added, so every pixel takes that color and keeps its own alpha.
            ColorFilter filter = new LightingColorFilter(
                  0xFF000000,
                  context.getResources().getColor(R.color.background_windows_amoled));
            background.setColorFilter(filter);
         }
      }
   }

   /**
    * Copies state into dst only for views whose ids match in both trees; it returns early if src
    * is not a ViewGroup or yields no collected views.
    */
   public static void copyViewState(View src, View dst) {
      ArrayList<View> srcViews = new ArrayList<>();
      if (src instanceof ViewGroup) {
         collectViews((ViewGroup) src, srcViews);
      }
      int sizeSrc = srcViews.size();
      if (sizeSrc <= 0) return;
      View dstView;
      for (View srcView : srcViews) {
         dstView = dst.findViewById(srcView.getId());
         if (dstView == null) continue;
         dstView.setEnabled(srcView.isEnabled());
         dstView.setVisibility(srcView.getVisibility());
         if (dstView instanceof AdapterView) {
            AdapterView asrc = (AdapterView) srcView;
            AdapterView adst = (AdapterView) dstView;
            // Hands the same adapter and listener objects to the destination instead of copies, so
            // both widgets then share them.
            adst.setAdapter(asrc.getAdapter());
            adst.setSelection(asrc.getSelectedItemPosition());
            adst.setOnItemSelectedListener(asrc.getOnItemSelectedListener());
         } else if (dstView instanceof CheckBox) {
            boolean checked = ((CheckBox) srcView).isChecked();
            ((CheckBox) dstView).setChecked(checked);
         } else if (dstView instanceof TextView) {
            CharSequence text = ((TextView) srcView).getText();
            CharSequence hint = ((TextView) srcView).getHint();
            InputFilter[] filters = ((TextView) srcView).getFilters();
            int inputType = ((TextView) srcView).getInputType();
            ((TextView) dstView).setText(text);
            ((TextView) dstView).setHint(hint);
            ((TextView) dstView).setFilters(filters);
            ((TextView) dstView).setInputType(inputType);
         }
      }
   }

   /**
    * A BadTokenException during show is swallowed and reported as false, so callers can skip
    * follow-up work when the window could not be attached.
    */
   public static boolean showSafely(Dialog dialog) {
      try {
         dialog.show();
         return true;
      } catch (WindowManager.BadTokenException ignored) {
      }
      return false;
   }

   public interface ConfirmListener {
      void confirm(BaseDialog dialog);
   }

   public interface CancelListener {
      void cancel(BaseDialog dialog);
   }
}
