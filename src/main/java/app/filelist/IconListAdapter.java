/*
 * Shows ListEntry items as rows with a label and an optional icon, inflating item_icon and reusing
 * rows through IconViewHolder. Callers fill the public entries list directly; a position in it is
 * both the adapter position and the item id.
 */
package app.filelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivex.ziparchiver.rar7z.R;

import java.util.ArrayList;
import java.util.List;

public class IconListAdapter extends BaseAdapter
{
    public static class IconViewHolder
    {
        public TextView textView;
        public ImageView iconView;
    }

    public final LayoutInflater    inflater;
    public final List<ListEntry> entries;

    public IconListAdapter(Context context)
    {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        entries   = new ArrayList<>();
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
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        IconViewHolder viewHolder;
        ListEntry item;

        item = entries.get(position);

        if (convertView == null)
        {
            view = inflater.inflate(R.layout.item_icon, parent, false);

            viewHolder = new IconViewHolder();
            viewHolder.textView = view.findViewById(R.id.line3);
            viewHolder.iconView = view.findViewById(R.id.icon);
            view.setTag(viewHolder);
        }
        else
        {
            view = convertView;
        }

        viewHolder = (IconViewHolder) view.getTag();

        viewHolder.textView.setText(item.label);

        Drawable icon = item.icon;

        // Visibility is set in both branches because a recycled row may have been shown or hidden
        // for another entry; GONE lets the text take the icon's space.
        if (icon != null)
        {
            viewHolder.iconView.setImageDrawable(icon);
            viewHolder.iconView.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.iconView.setVisibility(View.GONE);
        }

        return view;
    }
}
