/*
 * Shows one announcement passed as JSON text in the host activity's intent. onCreateView inflates
 * the layout and parses the extra with Gson into a Notification, which onResume then uses to fill
 * the importance icon, title, body and link, hiding each view that has nothing to show. Tapping
 * the link opens its URL with an ACTION_VIEW intent.
 */
package jp.taltanor.android.job.EventAms.ui.announce;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.model.Notification;
import jp.taltanor.android.job.EventAms.ui.common.fragment.DefaultFragment;
import jp.taltanor.android.job.EventAms.utils.LogUtil;

public class AnnounceDetailActivityFragment extends DefaultFragment {

    /**
     * Gson reads the same keys that Notification.toJsonObject writes, so the string form of that
     * object fits as this extra's value.
     */
    public static final String EXTRA_KEY_ANNOUNCE_ITEM_JSON = "EXTRA_KEY_ANNOUNCE_ITEM_JSON";

    private Notification announceItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_announce_detail, container, false);
        setRootView(view);
        setHeaderTitle(getString(R.string.title_activity_announce_detail));

        String json = getActivity().getIntent().getStringExtra(EXTRA_KEY_ANNOUNCE_ITEM_JSON);
        Gson gson = new Gson();
        // Gson returns null for a null string, so the extra must be present, or onResume fails
        // when it reads announceItem; Gson fills fields directly and skips the JSONObject
        // constructor.
        announceItem = gson.fromJson(json, Notification.class);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ImageView imageView = (ImageView) getView().findViewById(R.id.announce_detail_importance);
        // The icon is shown only for important items, which matches getImportanceRes returning 0
        // otherwise.
        imageView.setVisibility(announceItem.isImportance() ? View.VISIBLE : View.GONE);
        imageView.setImageResource(announceItem.getImportanceRes());

        TextView title = (TextView) getView().findViewById(R.id.announce_detail_title);
        title.setVisibility(!TextUtils.isEmpty(announceItem.getTitle()) ? View.VISIBLE : View.GONE);
        title.setText(announceItem.getTitle());

        TextView body = (TextView) getView().findViewById(R.id.announce_detail_text);
        body.setVisibility(!TextUtils.isEmpty(announceItem.getBody()) ? View.VISIBLE: View.GONE);
        body.setText(announceItem.getBody());

        TextView link = (TextView) getView().findViewById(R.id.announce_detail_link);
        // The link is shown only when both its text and its URL are non-empty.
        link.setVisibility(announceItem.hasLink() ? View.VISIBLE : View.GONE);
        link.setText(announceItem.getLinkText());
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failures such as an unparsable URI or no app that can handle it are logged
                // instead of crashing the screen.
                try {
                    Uri uri = Uri.parse(announceItem.getLinkUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtil.printStackTrace(e);
                }
            }
        });
    }

}
