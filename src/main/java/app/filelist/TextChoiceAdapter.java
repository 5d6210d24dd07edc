/*
 * Backs a single-choice list of text labels inflated from item_select_dialog_singlechoice, with an
 * enabled flag for each row. The adapter has no add method, so it is filled through the public
 * labels and enabledFlags lists. Those two lists must grow together, because isEnabled and getView
 * read both at the same position.
 */
package app.filelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivivex.ziparchiver.rar7z.R;

import java.util.ArrayList;
import java.util.List;

public class TextChoiceAdapter extends BaseAdapter
{
    public final LayoutInflater inflater;
    public final List<String> labels;
    public final List<Boolean> enabledFlags;

    public TextChoiceAdapter(Context context)
    {
        inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        labels    = new ArrayList<>();
        enabledFlags = new ArrayList<>();
    }

    @Override
    public boolean isEnabled(int position)
    {
        return enabledFlags.get(position);
    }

    public void setEnabledAt(int position, boolean enabled)
    {
        if (position >= enabledFlags.size())
            return;

        enabledFlags.set(position, enabled);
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

        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_select_dialog_singlechoice, parent, false);

        textView = (TextView) convertView;
        textView.setText(labels.get(position));
        // Enabled is set on every bind so that a recycled row does not keep another row's state;
        // isEnabled separately decides whether the row can be picked.
        convertView.setEnabled(enabledFlags.get(position));

        return convertView;
    }
}
