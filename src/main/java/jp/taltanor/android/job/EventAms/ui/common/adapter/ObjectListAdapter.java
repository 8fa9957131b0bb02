package jp.taltanor.android.job.EventAms.ui.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Base of the list adapters whose rows are model objects of three kinds, each with its own layout.
 */
abstract class ObjectListAdapter extends BaseAdapter {

    protected final LayoutInflater mInflater;
    private final ArrayList<Object> mList;

    ObjectListAdapter(Context context, ArrayList<Object> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /** Shows the text in a row whose layout is a TextView. */
    protected View setText(View convertView, ViewGroup parent, int layout, String text) {
        TextView view = (TextView) (convertView != null ? convertView : mInflater.inflate(layout, parent, false));
        view.setText(text);
        return view;
    }
}
