/*
 * An ArrayAdapter over key and label pairs whose rows and drop-down rows show the pair's second
 * value as text, while the first value stays available as the key.
 */
package jp.taltanor.android.job.EventAms.ui.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.util.Pair;

/**
 * キーと表示名の組を表示するAdapter
 * Rows and drop-down rows show the pair's second value; first is the key.
 */
public class KeyValuePairArrayAdapter<K, V> extends ArrayAdapter<Pair<K, V>> {

    public KeyValuePairArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setLabel(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setLabel(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * String.valueOf makes a null label show as "null". The cast requires the row resource to be a
     * TextView.
     */
    private View setLabel(int position, View view) {
        ((TextView) view).setText(String.valueOf(getItem(position).second));
        return view;
    }
}
