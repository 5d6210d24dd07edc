/*
 * Builds a sorted list of activities that can handle a set of intents and shows each one as a row
 * with an icon, a label, the data scheme and a short class name. The constructor resolves each
 * intent to an ActivityInfo through the PackageManager and leaves out intents that no activity
 * handles. It marks an entry as preferred when it matches the saved Association, then sorts so
 * preferred entries come first. getView reads the sorted entries by position and recycles rows
 * through AppViewHolder.
 */
package app.filelist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import c.a.a.db.Association;

import com.mivivex.ziparchiver.rar7z.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppListAdapter extends BaseAdapter
{
    // view holder
    public static class AppViewHolder
    {
        public ImageView iconView;
        public TextView labelView;
        public TextView descView;
    }

    /** Resolved activity entry */
    public final class AppEntry implements Comparable
    {
        public final Intent intent;
        public final ResolveInfo resolveInfo;
        public final String label;
        public boolean preferred;

        public String shortName;
        public String scheme;

        /**
         * The label is loaded once here with the adapter's packageManager, so that field must be
         * set before any entry is built; if loadLabel returns null, the label stays null.
         */
        public AppEntry(Intent p_intent, ResolveInfo p_resolveInfo)
        {
            CharSequence labelCs;

            intent      = p_intent;
            resolveInfo = p_resolveInfo;
            labelCs     = resolveInfo.loadLabel(packageManager);
            label       = labelCs != null ? labelCs.toString() : null;
            preferred   = false;
        }

        /**
         * Keeps only the part after the last dot of the activity class name and caches it, e.g.
         * a.b.ViewerActivity gives ViewerActivity. A name with no dot, or whose only dot is the
         * first character, is kept whole.
         */
        public String getShortName()
        {
            if (shortName == null)
            {
                String name;
                int lastDot;

                name = resolveInfo.activityInfo.name;

                if (name != null)
                {
                    lastDot = name.lastIndexOf('.');

                    if (lastDot > 0)
                        name = name.substring(lastDot + 1);
                }

                shortName = name;
            }

            return shortName;
        }

        /**
         * Caches the scheme of the intent's data URI; when there is no data, the cache stays null
         * and the lookup repeats on each call.
         */
        public String getScheme()
        {
            Uri data;

            if (scheme == null)
            {
                data = intent.getData();
                scheme = data != null ? data.getScheme() : null;
            }

            return scheme;
        }

        // Comparable
        @Override
        public int compareTo(Object arg)
        {
            AppEntry entry;
            int ret;

            // Orders preferred entries before the rest, then by label, then by short class name,
            // then by scheme. String.valueOf turns a null scheme into the text null, so an entry
            // without a scheme still compares.
            entry = (AppEntry) arg;

            if (preferred && !entry.preferred)
                return -1;

            if (!preferred && entry.preferred)
                return 1;

            ret = label.compareTo(entry.label);

            if (ret == 0)
                ret = getShortName().compareTo(entry.getShortName());

            if (ret == 0)
                ret = String.valueOf(getScheme()).compareTo(String.valueOf(entry.getScheme()));

            return ret;
        }
    }

    // members
    public final LayoutInflater inflater;
    public final PackageManager packageManager;
    /**
     * Filled and sorted once in the constructor; a position in this list is both the adapter
     * position and the item id.
     */
    public final List<AppEntry> entries = new ArrayList<>();

    public AppListAdapter(Context context, Intent[] intents, Association assoc)
    {
        ResolveInfo ri;
        AppEntry entry;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        packageManager = context.getPackageManager();

        for (final Intent intent : intents)
        {
            // An intent with an explicit component is looked up directly and wrapped in a bare
            // ResolveInfo that carries only activityInfo. An unknown component falls through to
            // resolveActivity below.
            ActivityInfo ai = null;

            /* Composed intents don't have a component.
               If that's the case, we can
               instead resolve the activity here to get the AI. */
            if (intent.getComponent() != null)
            {
                try
                {
                    ai = packageManager.getActivityInfo(intent.getComponent(), 0);
                    ri = new ResolveInfo();
                    ri.activityInfo = ai;
                }
                catch(PackageManager.NameNotFoundException e)
                {
                    ai = null;
                    ri = null;
                }

            }
            else
            {
                ri = null;
            }

            if (ai == null)
            {
                // MATCH_DEFAULT_ONLY limits resolution to activities that accept the default
                // category.
                ri = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                if (ri != null)
                    ai = ri.activityInfo;
            }

            if (ai == null)
            {
                // An intent with no handler is only logged, so the list can hold fewer entries
                // than there were intents.
                Log.w("ResolveListAdapter", "No activity found for " + intent);
            }
            else
            {
                entry = new AppEntry(intent, ri);
                entries.add(entry);

                if (assoc != null && intent.getData() != null)
                {
                    // An association scheme of 1 asks for a match by extension, which here means
                    // any intent whose data scheme is not file. The entry is preferred only when
                    // both package and class equal the saved ones and that kind also agrees; e.g.
                    // scheme 1 with a content URI gives matchByExtension true.
                    final boolean extensionMatch = assoc.scheme == 1;
                    final boolean isExtension = !"file".equals(intent.getData().getScheme());
                    final boolean hasSelectedComponent = assoc.pkg != null && assoc.cls != null;
                    final boolean activityMatch = hasSelectedComponent && assoc.pkg.equals(ri.activityInfo.packageName) && assoc.cls.equals(ri.activityInfo.name);
                    final boolean matchByExtension = isExtension == extensionMatch;

                    if (activityMatch && matchByExtension)
                        entry.preferred = true;
                }
            }
        }

        // Sorting after all the flags are set puts the preferred entries at the top of the list.
        Collections.sort(entries);
    }

    @Override
    public int getCount()
    {
        return entries.size();
    }

    @Override
    public Object getItem(int position)
    {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        AppViewHolder viewHolder;
        AppEntry item = entries.get(position);

        if (convertView == null)
        {
            view = inflater.inflate(R.layout.item_application, parent, false);

            viewHolder = new AppViewHolder();
            viewHolder.iconView = view.findViewById(R.id.icon);
            viewHolder.labelView = view.findViewById(R.id.line3);
            viewHolder.descView = view.findViewById(R.id.desc);

            view.setTag(viewHolder);
        }
        else
        {
            view = convertView;
        }

        viewHolder = (AppViewHolder) view.getTag();
        // Loads the owning application's icon on every bind, since the holder keeps no icon of its
        // own.
        viewHolder.iconView.setImageDrawable(item.resolveInfo.activityInfo.applicationInfo.loadIcon(packageManager));
        viewHolder.labelView.setText(item.label);
        // String concatenation shows a null scheme as the text null; the short class name tells
        // apart activities of one app that share a label.
        viewHolder.descView.setText(item.getScheme() + " / " + item.getShortName());

        return view;
    }
}
