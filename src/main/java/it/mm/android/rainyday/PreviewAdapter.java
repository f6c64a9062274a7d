/*
 * Builds rows for a list of preview entries: each row shows titles[position] next to
 * icons[position], and its title background color is picked by the nightMode flag passed to the
 * constructor. The titles array is also handed to ArrayAdapter, so it sets the row count.
 */
package it.mm.android.rainyday;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class PreviewAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private final Integer[] icons;
    private final String[] titles;
    private final boolean nightMode;

    public PreviewAdapter(Activity activity, String[] titles, Integer[] icons, boolean nightMode) {
        super(activity, R.layout.list_item_preview, titles);

        this.activity = activity;
        this.titles = titles;
        this.icons = icons;
        this.nightMode = nightMode;
    }

    /**
     * Position ranges over titles, so icons must be at least as long as titles or an
     * ArrayIndexOutOfBoundsException is thrown. A fresh row is inflated on every call instead of
     * reusing the passed-in view.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.list_item_preview, null, true);

        View bgTitle = view.findViewById(R.id.bgPreview);
        TextView title = view.findViewById(R.id.tvPreview);
        ImageView img = view.findViewById(R.id.ivPreview);
        bgTitle.setBackgroundResource(nightMode ? R.color.nm_titleBackground : R.color.titleBackground);
        title.setText(titles[position]);
        img.setImageResource(icons[position]);

        return view;
    }
}
