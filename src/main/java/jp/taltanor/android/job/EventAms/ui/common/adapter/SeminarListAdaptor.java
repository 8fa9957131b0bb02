/*
 * Backs a seminar list with three row kinds, each shown as a single text. Headers show their
 * title, seminar items show getoptText, and any other item shows a ListEmptyData title. Headers
 * and seminars both use mItemLayout, while empty rows use mTextLayout.
 */
package jp.taltanor.android.job.EventAms.ui.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.taltanor.android.job.EventAms.model.ListEmptyData;
import jp.taltanor.android.job.EventAms.model.SeminarHeaderData;
import jp.taltanor.android.job.EventAms.model.SeminarInfoListItem;

/**
 * 説明会一覧Adapter
 * Rows are SeminarHeaderData (view type 0), SeminarInfoListItem (view type 1) and ListEmptyData
 * (a text-only row).
 */
public class SeminarListAdaptor extends ObjectListAdapter {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_SEMINAR = 1;
    private static final int VIEW_TYPE_TEXT = 2;

    private final int mItemLayout;
    private final int mTextLayout;

    public SeminarListAdaptor(Context context, int itemLayout, int textLayout, ArrayList<Object> list) {
        super(context, list);
        mItemLayout = itemLayout;
        mTextLayout = textLayout;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof SeminarHeaderData) {
            return VIEW_TYPE_HEADER;
        }
        // Any item that is neither a header nor a seminar is cast to ListEmptyData in getView, so
        // the list may hold only these three types.
        return item instanceof SeminarInfoListItem ? VIEW_TYPE_SEMINAR : VIEW_TYPE_TEXT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        Object item = getItem(position);
        String text;
        if (viewType == VIEW_TYPE_HEADER) {
            text = ((SeminarHeaderData) item).title;
        } else if (viewType == VIEW_TYPE_SEMINAR) {
            text = ((SeminarInfoListItem) item).getoptText();
        } else {
            text = ((ListEmptyData) item).title;
        }
        // Headers and seminars share a layout but have separate view types, so the ListView
        // recycles each only into rows of its own kind.
        return setText(convertView, parent, viewType == VIEW_TYPE_TEXT ? mTextLayout : mItemLayout, text);
    }
}
