/*
 * Builds a menu dialog over a list of ListEntry items and reports the chosen entry to listeners.
 * Each constructor stores the browser, resets selectedId and gravity to -1, builds the dialog in
 * buildDialog and then calls register. A tap on a row, or on a row's extra button, goes through
 * onItemClick, which stores the id, notifies confirmListener and dismisses. An alert cancel goes
 * through onCancel, which notifies cancelListener and dismisses; sheet events arrive in
 * handleMenuAction. The static maxHeight is measured once and reused by later instances, and
 * onConfigChanged adjusts gravity and navigation-bar insets for sheet menus after a configuration
 * change.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.mivivex.ziparchiver.rar7z.R;

import app.task.ArchiveBrowser;
import app.filelist.ListEntry;
import app.icons.ArchiveMenuBuilder;
import app.settings.Settings;
import app.ui.sheet.dialog.BottomSheetDialog;
import app.ui.sheet.dialog.SheetCallback;
import ui.helpers.UiUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Menu shown as a sliding bottom sheet, or as a plain alert list when bit 1 of the flags is set.
 * selectedId holds the id of the chosen entry, not its list position, and stays -1 until
 * something is picked.
 */
@SuppressWarnings("unused")
public class BottomMenuDialog extends BaseDialog implements SheetCallback,
                                                                    AdapterView.OnItemClickListener,
                                                                    DialogInterface.OnCancelListener
{
    /**
     * Holds a BottomSheetDialog or an AlertDialog, depending on the lowest flag bit. dismiss sets
     * it to null, so show does nothing after that.
     */
    public Dialog dialog;

    /**
     * Holds the horizontal Gravity chosen from the tap position. It stays -1 for alert-style
     * menus, which makes onConfigChanged return at once.
     */
    public int gravity;
    public int selectedId;

    /**
     * Shared by every instance. Zero means not yet measured; once set, it becomes the sheet's
     * anchorOffset in pixels.
     */
    public static int maxHeight = 0;

    @Override
    public int getType()
    {
        return 10;
    }

    /**
     * With no flags and no anchor, the result is a sheet centred horizontally.
     */
    public BottomMenuDialog(final ArchiveBrowser manager, Context context, List<ListEntry> items, String title)
    {
        this.manager = manager;
        selectedId = -1;
        gravity = -1;
        buildDialog(context, items, title, 0, 0, 0);
        register();
    }

    /**
     * When the lowest flag bit is set, the menu is built as an AlertDialog and no placement logic
     * runs.
     */
    public BottomMenuDialog(final ArchiveBrowser manager, Context context, List<ListEntry> items, String title, int flags)
    {
        this.manager = manager;
        selectedId = -1;
        gravity = -1;
        buildDialog(context, items, title, flags, 0, 0);
        register();
    }

    /**
     * anchorX chooses between left, centre and right placement of the sheet.
     */
    public BottomMenuDialog(final ArchiveBrowser manager, Context context, List<ListEntry> items, String title, int anchorX, int anchorY)
    {
        this.manager = manager;
        selectedId = -1;
        gravity = -1;
        buildDialog(context, items, title, 0, anchorX, anchorY);
        register();
    }

    /**
     * Exceptions from dismissing are swallowed, so the field is still cleared and unregister still
     * runs. A second call finds dialog null and only unregisters.
     */
    @Override
    public void dismiss()
    {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) { }
            dialog = null;
        }
        unregister();
    }

    @Override
    public void onConfigChanged(Context context, Configuration newConfig)
    {
        // Only the sheet branch of buildDialog sets gravity, so alert menus stop here.
        if (gravity < 0) {
            return;
        }
        // Any exception is swallowed and ends the update at that step. This includes a null dialog
        // after dismiss and a view that is not found.
        try
        {
            Window wnd = dialog.getWindow();
            if (wnd == null) {
                return;
            }
            // Portrait, or a screen size below large, uses bottom gravity alone. Otherwise the
            // sheet also keeps the tapped side.
            if ((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) || ((newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE)) {
                wnd.setGravity(Gravity.BOTTOM);
            } else {
                wnd.setGravity(gravity | Gravity.BOTTOM);
            }
            View root = dialog.findViewById(com.google.firebase.R.id.info);
            SlidingUpPanelLayout panel = dialog.findViewById(com.google.firebase.R.id.italic);
            // On phone layouts, the navigation bar height pads the content and sets the panel's
            // bottom inset. On other layouts, both are reset to zero and the translucent flag is
            // cleared.
            if (UiUtils.isPhoneLayout(context, true, newConfig)) {
                wnd.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                             WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                int height = UiUtils.getNavigationBarHeight(context);
                root.setPadding(0, 0, 0, height);
                panel.setBottomInset(height, 0x66000000);
            } else {
                wnd.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                root.setPadding(0, 0, 0, 0);
                panel.setBottomInset(0, 0x66000000);
            }
        }
        catch (Exception ignored) { }
    }

    /**
     * Fills dialog and, on the sheet path, also gravity. Calling it again replaces dialog without
     * dismissing the earlier one.
     */
    public final void buildDialog(Context context, List<ListEntry> items, String title, int flags, int anchorX, int anchorY)
    {
        if ((flags & 1) == 0)
        {
            // List dividers are removed only on API levels above M.
            boolean dropDividers = Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
            View view = LayoutInflater.from(context).inflate(R.layout.dlg_menu, null, false);
            TextView label = view.findViewById(R.id.title);
            label.setText(title);
            ListView listView = view.findViewById(android.R.id.list);
            listView.setAdapter(new MenuAdapter(context, items));
            // Row taps reach onItemClick with the id returned by MenuAdapter.getItemId.
            listView.setOnItemClickListener(this);
            listView.setLongClickable(false);
            if (dropDividers) {
                listView.setDividerHeight(0);
                listView.setDivider(null);
            }
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Configuration configuration = context.getResources().getConfiguration();
            int screenWidth = 0;
            // The activity's decor view width is used first. It is 0 before layout, and in that
            // case the display width is used instead.
            if (context instanceof Activity)
            {
                screenWidth = ((Activity) context).getWindow().getDecorView().getWidth();
            }
            if (screenWidth <= 0)
            {
                screenWidth = display.getWidth();
            }
            // horizontal position follows the part of the screen that was tapped
            if (anchorX > 0)
            {
                // On a screen 1080 wide, anchorX 200 is below 270 and gives LEFT. 900 is above 810
                // and gives RIGHT, and 500 gives CENTER_HORIZONTAL.
                if (anchorX < (screenWidth / 4))
                {
                    gravity = Gravity.LEFT;
                } else if (anchorX > (3 * screenWidth / 4))
                {
                    gravity = Gravity.RIGHT;
                } else
                {
                    gravity = Gravity.CENTER_HORIZONTAL;
                }
            } else
            {
                // A zero or negative anchorX, as passed by the constructors without anchors,
                // centres the sheet.
                gravity = Gravity.CENTER_HORIZONTAL;
            }
            int anchor;
            int sheetGravity;
            // Landscape with a screen size at or above large: the sheet keeps the tapped side
            // and gets no anchor offset.
            if ((configuration.orientation != Configuration.ORIENTATION_PORTRAIT) && ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE))
            {
                anchor = 0;
                sheetGravity = gravity;
            } else
            {
                // The height starts at 3.2 inches' worth of pixels, capped at 90% of the real
                // screen height. With densityDpi 420 and heightPixels 2400, 3.2 * 420 = 1344,
                // which is below 2160, so 1344 stays. The value falls back to 60% of the height
                // only if the cap comes out below a tenth of the screen.
                if (maxHeight <= 0)
                {
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getRealMetrics(metrics);
                    maxHeight = (int)(3.2f * metrics.densityDpi);
                    float temp;
                    temp = metrics.heightPixels * 0.9f;
                    if (temp < maxHeight) {
                        maxHeight = (int) temp;
                    }
                    temp = metrics.heightPixels * 0.1f;
                    if (temp > maxHeight) {
                        maxHeight = (int)(metrics.heightPixels * 0.6f);
                    }
                }
                // round the height to a whole number of list rows
                if (maxHeight > 0)
                {
                    int elementHeight = 0;
                    try
                    {
                        final int[] attrs = new int[] {android.R.attr.listPreferredItemHeightSmall};
                        final TypedArray array = context.obtainStyledAttributes(attrs);
                        elementHeight = array.getDimensionPixelSize(0, 0);
                        array.recycle();
                    } catch (Exception e) {
                        elementHeight = 0;
                    }
                    // The row height comes from the theme's listPreferredItemHeightSmall. If it
                    // cannot be read, maxHeight stays unrounded.
                    if (elementHeight > 0)
                    {
                        Resources res = context.getResources();
                        int startHeight = res.getDimensionPixelSize(com.intuit.sdp.R.dimen._105sdp);
                        // A fixed part taken from a dimension resource is kept, and the rest is
                        // cut to whole rows, rounding up when more than half a row remains. With
                        // maxHeight 1344, startHeight 300 and rows of 120: 1044 / 120 = 8 rows,
                        // 960 + 300 = 1260. The remainder 84 exceeds 60, so maxHeight becomes
                        // 1380.
                        int height = (maxHeight - startHeight);
                        maxHeight = ((height / elementHeight) * elementHeight) + startHeight;
                        int advanceHeight = height % elementHeight;
                        if (advanceHeight > (elementHeight / 2)) {
                            maxHeight += elementHeight;
                        }
                    }
                }
                // On this path the sheet is centred and anchored at the shared maxHeight.
                anchor = maxHeight;
                sheetGravity = Gravity.CENTER_HORIZONTAL;
            }
            BottomSheetDialog.Builder builder = new BottomSheetDialog.Builder(context);
            builder.contentView = view;
            builder.anchorOffset = anchor;
            builder.contentWidth = 0;
            builder.gravity = sheetGravity;
            // Passing null decides translucency from the current configuration. onConfigChanged
            // decides it again later from the new configuration.
            builder.translucentNavigation = UiUtils.isPhoneLayout(context, true, null);
            // Sheet events come back to handleMenuAction through this callback.
            builder.callback = this;
            dialog = builder.create();
        } else
        {
            // Alert path: gravity stays -1, and cancelling, including a touch outside, reaches
            // onCancel.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            View layout = LayoutInflater.from(context).inflate(R.layout.dlg_menu_holo, null, false);
            builder.setView(layout);
            ListView listView = layout.findViewById(R.id.lvPopupList);
            listView.setAdapter(new MenuAdapter(context, items));
            listView.setOnItemClickListener(this);
            builder.setView(layout);
            builder.setOnCancelListener(this);
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnShowListener(new ObbShowListener(this));
        }
    }

    /**
     * Action 1 is handled as a cancel: cancelListener is told and the instance unregisters, but
     * dialog is not cleared here. Action 3 enables the list scrollbar and scrolls to the top.
     * Action 2 hides the scrollbar. Other codes are ignored.
     */
    @Override
    public void handleMenuAction(BottomSheetDialog dialog, int action)
    {
        if (action == 1)
        {
            if (cancelListener != null) {
                cancelListener.cancel(this);
            }
            unregister();
        }
        else if (action == 3)
        {
            View view = dialog.findViewById(android.R.id.list);
            if (view instanceof ListView)
            {
                view.setVerticalScrollBarEnabled(true);
                view.scrollTo(0, 0);
            }
        }
        else if (action == 2)
        {
            View view = dialog.findViewById(android.R.id.list);
            if (view instanceof ListView) {
                view.setVerticalScrollBarEnabled(false);
            }
        }
    }

    /**
     * Keeps the caller's list by reference and holds the context only weakly. The inflater is
     * created from the possibly wrapped context.
     */
    public class MenuAdapter extends BaseAdapter
    {
        public final List<ListEntry> items;
        public final LayoutInflater inflater;
        public final WeakReference<Context> contextRef;

        public MenuAdapter(Context context, List<ListEntry> data)
        {
            // When the theme setting is 2, rows are inflated through an AppTheme_Light wrapper, so
            // their attributes resolve from that style.
            if (Settings.theme == 2) {
                context = new ContextThemeWrapper(context, R.style.AppTheme_Light);
            }
            contextRef = new WeakReference<>(context);
            items = data;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Item ids, not positions, reach onItemClick and end up in selectedId.
            return items.get(position).id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Recycled rows are reused as they are, so every varying field, including ivMore's
            // visibility, is set again below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_bottom_menu, parent, false);
            }
            final ListEntry item = items.get(position);
            ImageView ivIcon = convertView.findViewById(R.id.ivIcon);
            TextView tvText = convertView.findViewById(R.id.tvText);
            ImageView ivMore = convertView.findViewById(R.id.ivMore);
            tvText.setText(item.label);
            ivIcon.setImageDrawable(item.icon);
            if (item.checked)
            {
                final int icon = R.attr.menuIconExtend;
                ivMore.setImageDrawable(UiUtils.getThemeDrawable(ArchiveMenuBuilder.applyThemeWrapper(contextRef.get()), icon));
                ivMore.setVisibility(View.VISIBLE);
                // the extra button reports the item id plus one
                ivMore.setTag(item.id + 1);
                ivMore.setClickable(true);
                ivMore.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A null parent is accepted, because onItemClick rejects only a null view.
                        // The cast relies on the Integer tag set above. With item id 4, this
                        // button produces selectedId 5.
                        onItemClick(null, v, 0, (int) v.getTag());
                    }
                });
            } else {
                ivMore.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Does nothing after dismiss, since dismiss sets dialog to null.
     */
    public void show()
    {
        if (dialog != null)
        {
            BaseDialog.showSafely(dialog);
        }
    }

    /**
     * Reached from the alert path. dismiss then also unregisters.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (cancelListener != null) {
            cancelListener.cancel(this);
        }
        this.dismiss();
    }

    /**
     * id is the adapter's item id, or the item id plus one from the extra button, cast to int.
     * confirmListener runs before dismiss, so it can read selectedId while the dialog is still
     * open. A null view returns early with no selection and no dismiss.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (view == null) {
            return;
        }
        selectedId = (int) id;
        if (confirmListener != null) {
            confirmListener.confirm(this);
        }
        this.dismiss();
    }

}
