/*
 * Backs an event list with three row kinds chosen by the class of each item: ListSectionData rows
 * and ListEmptyData rows show only a title in their own TextView layout, and UserEvent rows fill
 * date, name, area and entry-status text views in the item layout. The view type drives both
 * layout choice and view recycling.
 */
package jp.taltanor.android.job.EventAms.ui.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.model.ListEmptyData;
import jp.taltanor.android.job.EventAms.model.ListSectionData;
import jp.taltanor.android.job.EventAms.model.UserEvent;

/**
 * イベント一覧Adapter
 * Rows are ListSectionData (section title), UserEvent (an event, view type 1) and ListEmptyData
 * (empty text).
 */
public class EventListAdapter extends ObjectListAdapter {

    private static final int VIEW_TYPE_SECTION = 0;
    private static final int VIEW_TYPE_EVENT = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    private final int mSectionLayout;
    private final int mItemLayout;
    private final int mEmptyLayout;

    public EventListAdapter(Context context, int sectionLayout, int itemLayout, int emptyLayout, ArrayList<Object> list) {
        super(context, list);
        mSectionLayout = sectionLayout;
        mItemLayout = itemLayout;
        mEmptyLayout = emptyLayout;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof UserEvent) {
            return VIEW_TYPE_EVENT;
        }
        // Any item that is neither a UserEvent nor a ListSectionData is treated as an empty row
        // and cast to ListEmptyData, so the list may hold only these three types.
        return item instanceof ListSectionData ? VIEW_TYPE_SECTION : VIEW_TYPE_EMPTY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        Object item = getItem(position);
        if (viewType == VIEW_TYPE_SECTION) {
            return setText(convertView, parent, mSectionLayout, ((ListSectionData) item).title);
        }
        if (viewType == VIEW_TYPE_EMPTY) {
            return setText(convertView, parent, mEmptyLayout, ((ListEmptyData) item).title);
        }

        // Reusing convertView is valid because rows of different types never share recycled views,
        // given the three view types declared by the base class.
        View view = convertView != null ? convertView : mInflater.inflate(mItemLayout, parent, false);
        UserEvent event = (UserEvent) item;
        ((TextView) view.findViewById(R.id.textView_list_item_date)).setText(event.getFormattedDate(R.string.home_list_date_format));
        ((TextView) view.findViewById(R.id.textView_list_item_name)).setText(event.eventName);
        ((TextView) view.findViewById(R.id.textView_list_item_area)).setText(event.eventAreaName);
        ((TextView) view.findViewById(R.id.textView_list_item_status)).setText(getStatusText(event.entryStatus));
        return view;
    }

    /**
     * A null status, or any value other than the two known ones, shows the no-entry text.
     */
    private int getStatusText(Integer entryStatus) {
        if (entryStatus != null && entryStatus == UserEvent.ENTRY_STATUS_SEND) {
            return R.string.home_list_status_send;
        }
        if (entryStatus != null && entryStatus == UserEvent.ENTRY_STATUS_NOT_SEND) {
            return R.string.home_list_status_not_send;
        }
        return R.string.home_list_status_no_entry;
    }
}
