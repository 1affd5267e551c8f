/*
 * Shows a member's track for one day as a list, starting from today. initVariable sets the date
 * and adapter, initView finds the views, initData binds the adapter and starts the first load, and
 * initListener wires the date arrows. Each arrow click moves mDate by one day and calls loadData.
 * loadData shows the date, asks mRequestService for that day's points, and in the callbacks
 * refills mTracks and toggles the no-data view.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 位置: the member's track of one day, earlier days through the date bar.
 */
public class TrackFragment extends LegWorkBaseFragment {

	private static final String TAG = "TrackFragment";
	private ListView mListView;
	private View mProgressView;
	private TextView mTxtDate;
	private TextView mTxtPrevious;
	private TextView mTxtNext;
	/**
	 * TrackAdapter reads this list directly. It changes only inside the request callbacks, and
	 * each change is followed by notifyDataSetChanged.
	 */
	private List<Track> mTracks = new ArrayList<Track>();
	private TrackAdapter mAdapter;
	/**
	 * The day being shown, at day precision, starting from today in the device's time zone.
	 */
	private DateTime mDate;

	@Override
	protected int getContentView() {
		return R.layout.track_layout;
	}

	@Override
	protected void initVariable() {
		mDate = DateTime.today(TimeZone.getDefault());
		mAdapter = new TrackAdapter();
	}

	@Override
	protected void initView() {
		mListView = (ListView) getView(R.id.listview, mRootView);
		mProgressView = (View) getView(R.id.progress, mRootView);
		mStubNoData = (ViewStub) getView(R.id.stub_nodata, mRootView);
		mTxtDate = (TextView) getView(R.id.date_title, mRootView);
		mTxtPrevious = (TextView) getView(R.id.left_arrow, mRootView);
		mTxtNext = (TextView) getView(R.id.right_arrow, mRootView);
	}

	@Override
	protected void initData() {
		mListView.setAdapter(mAdapter);
		loadData();
	}

	@Override
	protected void initListener() {
		mTxtPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back has no lower limit; each click loads the previous day.
				mDate = mDate.minusDays(1);
				loadData();
			}
		});
		// Example: with today shown, lt is false and the click does nothing, so the date bar never
		// goes past today.
		mTxtNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No track lies in the future.
				if (mDate.lt(DateTime.today(TimeZone.getDefault()))) {
					mDate = mDate.plusDays(1);
					loadData();
				}
			}
		});
	}

	private void loadData() {
		// The same text is shown in the date bar and sent as the request's date, so the two always
		// match.
		String date = mDate.format("YYYY-MM-DD");
		mTxtDate.setText(date);
		// The progress is hidden in onLoadFinish, not in onSuccess or onFailure.
		mProgressView.setVisibility(View.VISIBLE);
		mRequestService.loadTrackData(mActivity, date, new HttpRequestCallBackCommon<List<Track>>() {

			@Override
			public void onLoadFinish() {
				mProgressView.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpRequestError error, String message) {
				// A failure also empties the list, so the previous day's points don't stay under
				// the new date.
				mTracks.clear();
				mAdapter.notifyDataSetChanged();
				showNoDataView();
				mNoDataView.setVisibility(View.VISIBLE);
				// Only a server code error shows the server's message; every other failure shows
				// the connect-error toast.
				if (error == HttpRequestError.onCodeError) {
					ShowServiceMessage.Show(getActivity(), message);
				} else {
					Toast.makeText(mActivity, getResources().getString(R.string.error_connect),
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onSuccess(List<Track> tracks) {
				mTracks.clear();
				// A null or empty result is treated as a day with no track.
				if (tracks == null || tracks.size() == 0) {
					showNoDataView();
					mNoDataView.setVisibility(View.VISIBLE);
				} else {
					// mNoDataView may still be null here, so it is hidden only when it is set.
					if (mNoDataView != null) {
						mNoDataView.setVisibility(View.GONE);
					}
					mTracks.addAll(tracks);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onActionBarLeftClick() {
		((LegWorkActivity) mActivity).showMenu();
	}

	@Override
	protected void onActionBarRightClick() {
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.icon_menu_xml;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return 0;
	}

	@Override
	protected void setActionBarTitle(TextView actionBarTitle) {
		actionBarTitle.setText(getResources().getString(R.string.location));
	}

	@Override
	protected int getSubId() {
		return 0;
	}

	/**
	 * Reads mTracks directly, so each notifyDataSetChanged in loadData redraws from its current
	 * contents.
	 */
	private class TrackAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTracks.size();
		}

		@Override
		public Track getItem(int position) {
			return mTracks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is given; both texts are set on every
			// call, so a reused row shows the right entry.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.track_list_item, null);
			}
			TextView txtTime = ViewHolderUtils.get(convertView, R.id.track_txt_time);
			TextView txtAddress = ViewHolderUtils.get(convertView, R.id.track_txt_address);
			Track track = getItem(position);
			txtTime.setText(track.getAdd_date());
			txtAddress.setText(track.getAddress());
			return convertView;
		}
	}
}
