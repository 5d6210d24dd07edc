package app.openas;

import android.view.View;
import android.widget.AdapterView;

import com.mivivex.ziparchiver.rar7z.activity.OpenAsDlg;

public class ItemClickListener implements AdapterView.OnItemClickListener {

    public final OpenAsDlg activity;

    public ItemClickListener(OpenAsDlg activity) {
        this.activity = activity;
    }

    /**
     * The tapped app becomes the choice, and the buttons that launch it are enabled.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedIndex = position;
        activity.setButtonsEnabled(true);
    }
}
