/*
 * Builds the home screen: a list of the user's current and past events read from the local
 * database, an announcement area, and buttons leading to event selection, seminars and settings.
 * The first resume after a fresh start only shows the application's launch lock and marks the
 * launch as handled. Later resumes rebuild the list and announcements when logged in, or show the
 * logout lock when not. The rebuild then starts a chain of checks (app version, service end, old
 * unsent data, terms, announcements) in which each step's callback calls requestApiResume with the
 * stage just finished, so that the next step starts.
 */
package jp.taltanor.android.job.EventAms.ui.mainmenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import jp.taltanor.android.job.EventAms.MyApplication;
import jp.taltanor.android.job.EventAms.R;
import jp.taltanor.android.job.EventAms.database.DBAdapter;
import jp.taltanor.android.job.EventAms.misc.ApiTask;
import jp.taltanor.android.job.EventAms.misc.Constants;
import jp.taltanor.android.job.EventAms.model.ApiResponseNotifications;
import jp.taltanor.android.job.EventAms.model.ListEmptyData;
import jp.taltanor.android.job.EventAms.model.ListSectionData;
import jp.taltanor.android.job.EventAms.model.Notification;
import jp.taltanor.android.job.EventAms.model.UserEvent;
import jp.taltanor.android.job.EventAms.ui.announce.AnnounceDetailActivity;
import jp.taltanor.android.job.EventAms.ui.announce.AnnounceDetailActivityFragment;
import jp.taltanor.android.job.EventAms.ui.common.activity.EventDataBaseActivity;
import jp.taltanor.android.job.EventAms.ui.common.adapter.EventListAdapter;
import jp.taltanor.android.job.EventAms.ui.common.fragment.DefaultFragment;
import jp.taltanor.android.job.EventAms.ui.event.EventMenuActivity;
import jp.taltanor.android.job.EventAms.ui.event.EventTypeSelectActivity;
import jp.taltanor.android.job.EventAms.ui.lock.LockTermsActivity;
import jp.taltanor.android.job.EventAms.ui.seminar.SeminarListActivity;
import jp.taltanor.android.job.EventAms.ui.setting.SettingActivity;
import jp.taltanor.android.job.EventAms.utils.AnnounceUtil;
import jp.taltanor.android.job.EventAms.utils.CompanyName;
import jp.taltanor.android.job.EventAms.utils.LogUtil;
import jp.taltanor.android.job.EventAms.utils.MultiCheckUtils;
import jp.taltanor.android.job.EventAms.utils.TermsUtil;

public class HomeActivityFragment extends DefaultFragment {

	/**
	 * Intent extra read in onCreateView; when true, the first onResume skips the launch lock and
	 * loads the contents directly.
	 */
	public static final String EXTRA_KEY_IS_LAUNCH = "EXTRA_KEY_IS_LAUNCH";

	/**
	 * Saves mIsLaunch across recreation, such as a rotation, so the launch lock is not shown a
	 * second time.
	 */
	private static final String STATE_KEY_IS_LAUNCH = "STATE_KEY_IS_LAUNCH";

	// ダイアログからの戻り値.
	private static final int REQUESTCODE_DIALOG_UPDATE = 4368;
	/**
	 * Request codes passed to startActivityForResult for the settings and terms-consent screens,
	 * so their results come back under these codes.
	 */
	private static final int REQUESTCODE_SETTING = 4369;
	private static final int REQUESTCODE_LOCKTERMS = 4370;

	private Button mButtonListEvent;

	private Button mButtonSeminar;

	private ListView mListView;

	private FrameLayout mLayoutNotifListHeaderContainer;
	private LinearLayout mLayoutNotifListHeader;
	private TextView mTextViewNotifListHeader;

	/**
	 * False means the next onResume still has to show the launch lock. It becomes true after that
	 * lock, the logout lock, a true launch extra or a restored saved state.
	 */
	private boolean mIsLaunch = false;

	public HomeActivityFragment() {
		super();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_KEY_IS_LAUNCH, mIsLaunch);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		this.setRootView(rootView);

		setHeaderIsShowDetail(true, R.string.home_button_setting, this.onClickSettingListener);

		// The saved state is read first and the intent extra second, so a true extra wins even if
		// the saved value was false.
		if (savedInstanceState != null) {
			this.mIsLaunch = savedInstanceState.getBoolean(STATE_KEY_IS_LAUNCH, false);
		}
		if (getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra(EXTRA_KEY_IS_LAUNCH, false)) {
			this.mIsLaunch = true;
		}

		/**
		 * list header
		 */
		mLayoutNotifListHeaderContainer = (FrameLayout) View.inflate(getActivity(),
				R.layout.view_home_notif_list_header_container, null);
		// The container is added to the list as a non-selectable header. That header occupies list
		// position 0, which shifts every row position by one.
		mLayoutNotifListHeader = (LinearLayout) View.inflate(getActivity(), R.layout.view_home_notif_list_header, null);
		mTextViewNotifListHeader = (TextView) mLayoutNotifListHeader.findViewById(R.id
				.textView_home_notif_list_header);

		mListView = (ListView) rootView.findViewById(R.id.listView_event_list);
		// Guards against a second header being added when the view is created again over the same
		// ListView.
		if (mListView.getHeaderViewsCount() == 0) {
			mListView.addHeaderView(mLayoutNotifListHeaderContainer, null, false);
		}

		mButtonListEvent = (Button) rootView.findViewById(R.id.button_home_event);
		mButtonSeminar = (Button) rootView.findViewById(R.id.button_seminar);
		return rootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onResume() {
		// The title is set before super.onResume; an empty or null login year leaves the title
		// blank instead of formatting an empty year.
		String loginYear = DBAdapter.getInstance().getConstValueLoginYear();
		if (TextUtils.isEmpty(loginYear)) {
			setHeaderTitle("");
		} else {
			setHeaderTitle(getString(R.string.title_activity_home_format, loginYear));
		}
		super.onResume();

		// Listeners are attached on every resume, so they are also in place after the view is
		// recreated.
		this.mButtonListEvent.setOnClickListener(this.onClickListEventListener);
		this.mButtonSeminar.setOnClickListener(this.onClickSeminarListener);
		this.mListView.setOnItemClickListener(this.onItemClickListener);

		// On the first resume the method returns early and loads nothing; the list and the check
		// chain only run on a later resume, once mIsLaunch is true.
		if (!this.mIsLaunch) {
			((MyApplication) getActivity().getApplication()).showLockLaunch(getActivity());
			this.mIsLaunch = true;
			return;
		}

		// Only a logged-in user gets the list, the announcements and the check chain; otherwise
		// the logout lock is shown and nothing is loaded.
		if (DBAdapter.getInstance().isLogin()) {
			setupContents();
			setupAnnounce();
			// API Request.
			requestApiResume(ApiResumeType.START);
		} else {
			((MyApplication) getActivity().getApplication()).showLockLogout(getActivity());
			this.mIsLaunch = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private View.OnClickListener onClickListEventListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), EventTypeSelectActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener onClickSeminarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), SeminarListActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener onClickSettingListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			startActivityForResult(intent, REQUESTCODE_SETTING);
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			ListView listView = (ListView) adapterView;
			Object item = listView.getItemAtPosition(position);
			// The view type comes from the list's own adapter, which includes the header, so it
			// matches the position that was clicked. Section, empty and header rows do nothing.
			int itemViewType = listView.getAdapter().getItemViewType(position);
			// view type 1: event row
			if (itemViewType == 1 && item instanceof UserEvent) {
				UserEvent event = (UserEvent) item;
				EventDataBaseActivity.builder(getActivity(), EventMenuActivity.class).setEventData(event).start();
			}
		}
	};

	/**
	 * Setup
	 */

	private void setupContents() {
		LogUtil.v();

		/**
		 * ヘッダー
		 */
		{
			CompanyName.getInstance().getOrRequestCompanyName(new CompanyName.OnCallBackCompanyName() {
				@Override
				public void onGetCompanyName(String companyName) {
					setupCompany(companyName);
				}
			});
		}

		/**
		 * リスト
		 */
		ListView listView = this.mListView;
		// Records the first visible position and its pixel offset before the adapter is replaced,
		// so the rebuilt list keeps the user's scroll place.
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int firstVisibleTop = 0;
		if (listView.getChildCount() > 0) {
			firstVisibleTop = listView.getChildAt(0).getTop();
		}
		ArrayList<UserEvent> userEventList = null;

		ArrayList<Object> sectionList = new ArrayList<>();

		// Builds the rows in a fixed order: the latest header, the current events or one empty
		// row, then the past header, the past events or one empty row. For example, 2 current
		// events and 0 past give 5 rows: header, event, event, header, empty.
		sectionList.add(new ListSectionData(getString(R.string.home_list_section_latest)));
		userEventList = DBAdapter.getInstance().userEventSelect(DBAdapter.UserEventType.CURRENT);
		if (userEventList.size() > 0) {
			sectionList.addAll(userEventList);
		} else {
			sectionList.add(new ListEmptyData(getString(R.string.home_list_empty_latest)));
		}

		sectionList.add(new ListSectionData(getString(R.string.home_list_section_past)));
		userEventList = DBAdapter.getInstance().userEventSelect(DBAdapter.UserEventType.PAST);
		if (userEventList.size() > 0) {
			sectionList.addAll(userEventList);
		} else {
			sectionList.add(new ListEmptyData(getString(R.string.home_list_empty_past)));
		}

		EventListAdapter adapter = new EventListAdapter(getActivity(), R.layout.my_list_item_home_section, R.layout
				.my_list_item_home, R.layout.my_list_item_home_empty, sectionList);
		listView.setAdapter(adapter);

		{
			// If the new list is shorter than the saved position, it scrolls to the last row at
			// offset 0 instead. For example, a saved position of 6 with 5 rows selects row 4.
			if (adapter.getCount() > firstVisiblePosition) {
				listView.setSelectionFromTop(firstVisiblePosition, firstVisibleTop);
			} else {
				listView.setSelectionFromTop(adapter.getCount() - 1, 0);
			}
		}
	}

	private void setupAnnounce() {
		LogUtil.v();

		// Only active notifications are shown; with none, the whole area is hidden, but its item
		// container is still cleared.
		ArrayList<Notification> list = AnnounceUtil.loadAnnounce().getActiveNotifications();

		View viewInformationArea = getView().findViewById(R.id.view_home_notif);
		viewInformationArea.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);

		LinearLayout layoutNotifItems = (LinearLayout) getView().findViewById(R.id.view_home_notif_items);

		// Clearing first keeps repeated calls on every resume and after the announcement request
		// from stacking duplicate rows.
		layoutNotifItems.removeAllViews();
		for (Notification announceItem : list) {
			View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.view_home_notif_item, null);
			// The row carries its own notification as its tag. The click handler reads it back,
			// serialises it to JSON and passes it to the detail screen as an extra.
			itemLayout.setTag(announceItem);
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Notification item = (Notification) v.getTag();
					String json = new Gson().toJson(item);
					Intent intent = new Intent(getActivity(), AnnounceDetailActivity.class);
					intent.putExtra(AnnounceDetailActivityFragment.EXTRA_KEY_ANNOUNCE_ITEM_JSON, json);
					startActivity(intent);
				}
			});

			TextView textViewTitle = (TextView) itemLayout.findViewById(R.id.notif_item_text);
			// The importance level supplies the icon drawn to the left of the title.
			textViewTitle.setCompoundDrawablesWithIntrinsicBounds(announceItem.getImportanceRes(), 0, 0, 0);
			textViewTitle.setText(announceItem.getTitle());
			layoutNotifItems.addView(itemLayout);
		}
	}

	/**
	 * 利用規約同意画面を表示
	 */
	private void checkTermsAccept() {
		// Opens the consent screen for a result only when TermsUtil says consent is still needed.
		if (TermsUtil.needAccept()) {
			Intent intent = new Intent(getActivity(), LockTermsActivity.class);
			startActivityForResult(intent, REQUESTCODE_LOCKTERMS);
		}
	}

	// API Resume.

	private enum ApiResumeType {
		/**
		 * Each value names the stage that has just completed, and requestApiResume starts the next
		 * one: START leads to the app version check, APP_VERSION to the service-end check,
		 * SERVICE_END to the unsent check, NOT_SEND to terms, TERMS to announcements, and ANNOUNCE
		 * to FINISH.
		 */
		START,
		SERVICE_END,
		NOT_SEND,
		APP_VERSION,
		TERMS,
		ANNOUNCE,
		FINISH,
		;
	}

	private void requestApiResume(ApiResumeType resumeType) {
		switch (resumeType) {

			case START:
				requestApiAppVersion();
				break;

			case APP_VERSION:
				// The callback is registered before the check starts, so that a completion
				// reported during the call is not lost.
				MultiCheckUtils.getInstance().setOnCallBackLogoutServiceEnd(
						new MultiCheckUtils.OnCallBackLogoutServiceEnd() {
							@Override
							public void callBackLogoutServiceEnd() {
								requestApiResume(ApiResumeType.SERVICE_END);
							}
						});
				MultiCheckUtils.getInstance().logoutServiceEnd(this);
				break;

			case SERVICE_END:
				checkNotSend();
				break;

			case NOT_SEND:
				requestApiTerms();
				break;

			case TERMS:
				requestApiAnnounce();
				break;

			case ANNOUNCE:
				requestApiResume(ApiResumeType.FINISH);
				break;

			case FINISH:
				LogUtil.d("API Finish.");
				break;
		}
	}

	/**
	 * アプリバージョンAPIリクエスト
	 */
	private void requestApiAppVersion() {
		// When the version check reports completion, the chain moves on to the service-end stage.
		MultiCheckUtils.getInstance().setOnCallBackApiVersion(new MultiCheckUtils.OnCallBackAppVersion() {
			@Override
			public void callBackAppVersion() {
				requestApiResume(ApiResumeType.APP_VERSION);
			}
		});
		MultiCheckUtils.getInstance().requestApiAppVersion(this);
	}

	/**
	 * アナウンスAPIリクエスト
	 */
	private void requestApiAnnounce() {
		String url = Constants.API_ANNOUNCE;
		// With no announcement URL, the area is redrawn from stored data and the chain stops here
		// without reaching FINISH.
		if (TextUtils.isEmpty(url)) {
			LogUtil.w("API url is empty!");
			setupAnnounce();
			return;
		}

		new ApiTask(url) {
			@Override
			protected void onPostExecute(Object o) {
				// Runs whether or not parsing succeeded. The area is redrawn from whatever is
				// stored, then the chain advances, unless the screen was left meanwhile.
				super.onPostExecute(o);
				if (!isAdded()) {
					return;
				}
				setupAnnounce();
				requestApiResume(ApiResumeType.ANNOUNCE);
			}

			@Override
			public void onApiSuccess(int statusCode, String res) {
				super.onApiSuccess(statusCode, res);
				ApiResponseNotifications resObj = null;
				try {
					// An empty body is treated as a parse error: a failure dialog is shown and
					// nothing is saved, so the previously stored announcements stay in place.
					if (TextUtils.isEmpty(res)) throw new JsonSyntaxException("responseData is empty!");
					resObj = new Gson().fromJson(res, ApiResponseNotifications.class);
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
					ApiTask.apiDialogFailedToJsonParse(getActivity(), getFragmentManager());
					return;
				}
				// The saved announcements are what setupAnnounce reloads in onPostExecute.
				AnnounceUtil.saveAnnounce(resObj);
			}
		}.execute();
	}

	/**
	 * 利用規約APIリクエスト
	 */
	private void requestApiTerms() {
		// The terms check's completion callback advances the chain to the announcement request.
		MultiCheckUtils.getInstance().requestApiTerms(this);
		MultiCheckUtils.getInstance().setOnCallBackApiTerms(new MultiCheckUtils.OnCallBackApiTerms() {
			@Override
			public void callBackApiTerms() {
				requestApiResume(ApiResumeType.TERMS);
			}
		});
	}

	/**
	 * 未送信チェック
	 */
	private void checkNotSend() {
		LogUtil.v();
		// When the old unsent data has been handled, the callback advances the chain to the terms
		// stage.
		MultiCheckUtils.getInstance().setOnCallBackDeleteOldList(new MultiCheckUtils.OnCallBackDeleteOldList() {
			@Override
			public void callBackDeleteOldList() {
				requestApiResume(ApiResumeType.NOT_SEND);
			}
		});
		MultiCheckUtils.getInstance().deleteNotSendOldList(this, null);
	}
}
