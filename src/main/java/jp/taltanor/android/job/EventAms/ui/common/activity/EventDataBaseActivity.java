/*
 * Base for activities that receive a UserEvent. The Builder stores the event in the launch intent
 * as Gson JSON, and getEventData parses it back once and caches the result. The Builder also
 * carries boolean extras and starts the target activity from the given activity.
 */
package jp.taltanor.android.job.EventAms.ui.common.activity;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import jp.taltanor.android.job.EventAms.model.UserEvent;

/**
 * イベントデータを持つActivity
 * The event travels in the intent as Gson JSON, since UserEvent is neither Serializable nor
 * Parcelable. getEventData reads it from the intent, so it answers while setContentView runs.
 */
public class EventDataBaseActivity extends DefaultActivity {

    private static final String EXTRA_KEY_EVENT_DATA_JSON = "EXTRA_KEY_EVENT_DATA_JSON";

    private UserEvent mEventData;

    public UserEvent getEventData() {
        // Gson returns null when the extra is absent. In that case nothing is cached, and each
        // call parses again.
        if (mEventData == null) {
            mEventData = new Gson().fromJson(getIntent().getStringExtra(EXTRA_KEY_EVENT_DATA_JSON), UserEvent.class);
        }
        return mEventData;
    }

    public static Builder builder(Activity activity, Class<? extends Activity> activityClass) {
        return new Builder(activity, activityClass);
    }

    public static class Builder {
        private final Activity mActivity;
        private final Intent mIntent;

        private Builder(Activity activity, Class<? extends Activity> activityClass) {
            mActivity = activity;
            mIntent = new Intent(activity, activityClass);
        }

        public Builder setEventData(UserEvent eventData) {
            // The event is serialized at this moment, so changes made to it after this call are
            // not sent.
            mIntent.putExtra(EXTRA_KEY_EVENT_DATA_JSON, new Gson().toJson(eventData));
            return this;
        }

        public Builder putExtra(String name, boolean value) {
            mIntent.putExtra(name, value);
            return this;
        }

        public void start() {
            mActivity.startActivity(mIntent);
        }
    }
}
