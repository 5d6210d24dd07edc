/*
 * Backs a spinner with plain text labels, each with its own enabled flag. labels and enabledFlags
 * are parallel lists, and add and addAll append to both, so index n of one matches index n of the
 * other. The collapsed spinner shows the chosen label in the platform's simple_spinner_item
 * layout. Dropdown rows use simple_spinner_dropdown_item and are drawn disabled when their flag is
 * off.
 */
package app.filelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpinnerListAdapter extends BaseAdapter implements SpinnerAdapter
{
    public final LayoutInflater inflater;
    public final List<String> labels;
    public final List<Boolean> enabledFlags;

    public SpinnerListAdapter(Context context)
    {
        inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        labels    = new ArrayList<>();
        enabledFlags = new ArrayList<>();
    }

    public void add(String label)
    {
        labels.add(label);
        enabledFlags.add(true);
    }

    /**
     * Lets the list refuse picks of disabled rows; a position past the end throws from
     * enabledFlags.get.
     */
    @Override
    public boolean isEnabled(int position)
    {
        return enabledFlags.get(position);
    }

    public void setEnabledAt(int position, boolean enabled)
    {
        // Positions at or past the end are ignored, but a negative position still reaches set and
        // throws.
        if (position >= enabledFlags.size())
            return;

        enabledFlags.set(position, enabled);
    }

    public void setAllEnabled(boolean enabled)
    {
        int n, count;

        count = enabledFlags.size();

        for (n = 0; n < count; n++)
        {
            enabledFlags.set(n, enabled);
        }
    }

    public void addAll(String[] labels)
    {
        // A null array adds nothing.
        if (labels == null)
            return;

        for (String label : labels)
        {
            this.labels.add(label);
            enabledFlags.add(true);
        }
    }

    @Override
    public int getCount()
    {
        return labels.size();
    }

    @Override
    public Object getItem(int position)
    {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView textView;

        // this one is used as current item
        if (convertView == null)
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);

        // label
        textView = (TextView) convertView;
        textView.setText(labels.get(position));

        return convertView;
    }

    // SpinnerAdapter
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        TextView textView;

        if (convertView == null)
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);

        textView = (TextView) convertView;
        textView.setText(labels.get(position));

        // Only dropdown rows show the disabled state; getView never changes the enabled state of
        // the collapsed view.
        convertView.setEnabled(enabledFlags.get(position));

        return convertView;
    }
}
