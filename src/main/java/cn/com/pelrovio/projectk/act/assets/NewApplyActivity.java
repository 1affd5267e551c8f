/*
 * Shows a form for applying for an asset: the user picks a parent type and subtype through
 * AssetsChooseTypeDialog, either ticks long-term use or picks a return date, and enters a remark.
 * The type list is fetched from the server on the first tap of the type row and kept in
 * mAssetTypes, which then feeds both choice dialogs. Selections arrive through the
 * OnTypeSelectCallback methods and are stored as ids, where 0 means nothing is chosen yet.
 * checkkForm must pass before submit posts the form, and a successful reply closes the screen and
 * posts an event on the Otto bus.
 */
package cn.com.pelrovio.projectk.act.assets;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.schedule.DatePickerDialog;
import cn.com.pelrovio.projectk.act.schedule.Utils;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.AssetsChooseTypeDialog;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Produce;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewApplyActivity extends FragmentActivity implements
		AssetsChooseTypeDialog.OnTypeSelectCallback {
	private TextView mTxtParentType;
	private TextView mTxtSubType;
	private TextView mTxtReturnDate;
	private View mTypeView;
	private View mSubTypeView;
	private View mLongTimeView;
	private View mReturnDateView;
	private View mHeadLeft;
	private View mHeadRight;
	private EditText mEditContent;
	private HttpUtils mHttpUtils;
	private DatePickerDialog mDatePickerDialog;
	private String mReturnDate;
	private CheckBox mChkIsLongUse;
	/**
	 * Starts empty so the type row knows it has to fetch; loadType replaces it with the server's
	 * list.
	 */
	private List<AssetType> mAssetTypes = new ArrayList<AssetType>();
	/**
	 * Built only in loadType once the types arrive, then reused for later taps on the type row.
	 */
	private AssetsChooseTypeDialog mParentTypeDialog;
	private AssetsChooseTypeDialog mSubTypeDialog;
	/**
	 * 0 means no parent type is chosen; checkkForm and the subtype row both rely on this.
	 */
	private int mSelectedParentTypeId;
	private int mSelectedSubTypeId;
	private boolean mIsLongUse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_apply_layout);
		// HttpUtils must exist before any request, and initView must find the views before
		// initListener attaches listeners to them, or those calls would hit null fields.
		initVariable();
		initView();
		initData();
		initListener();
	}

	private void initVariable() {
		mHttpUtils = new HttpUtils();
	}

	private void initListener() {
		mHeadLeft.setOnClickListener(mOnClickListener);
		mHeadRight.setOnClickListener(mOnClickListener);
		mTypeView.setOnClickListener(mOnClickListener);
		mSubTypeView.setOnClickListener(mOnClickListener);
		mLongTimeView.setOnClickListener(mOnClickListener);
		mReturnDateView.setOnClickListener(mOnClickListener);
		mChkIsLongUse
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Long-term use needs no return date, so the date row is disabled and its
						// shown text cleared; mReturnDate itself keeps any earlier pick and is
						// still sent by submit.
						if (isChecked) {
							mReturnDateView.setEnabled(false);
							mTxtReturnDate.setText("");
						} else {
							mReturnDateView.setEnabled(true);
						}
					}
				});
	}

	private void initData() {

	}

	@SuppressLint("CutPasteId")
	private void initView() {
		mHeadLeft = this.findViewById(R.id.head_left);
		mHeadRight = this.findViewById(R.id.head_right);
		mTypeView = this.findViewById(R.id.type);
		mSubTypeView = this.findViewById(R.id.sub_type);
		mLongTimeView = this.findViewById(R.id.long_time);
		mReturnDateView = this.findViewById(R.id.return_date);
		mTxtParentType = (TextView) this.findViewById(R.id.parent_type);
		mTxtSubType = (TextView) this.findViewById(R.id.sub_type_value);
		mTxtReturnDate = (TextView) this.findViewById(R.id.return_date_value);
		mEditContent = (EditText) this.findViewById(R.id.content);
		mChkIsLongUse = (CheckBox) this.findViewById(R.id.is_long_use);
	}

	/**
	 * One listener serves every clickable row and dispatches on the view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.head_left:
				NewApplyActivity.this.finish();
				break;
			case R.id.head_right:
				if (checkkForm()) {
					submit();
				}
				break;
			case R.id.type:
				// The first tap fetches the types, and loadType shows the dialog itself once they
				// arrive; if that fetch fails the list stays empty, so the next tap tries again.
				if (mAssetTypes == null || mAssetTypes.size() == 0) {
					loadType();
				} else {
					mParentTypeDialog.show(getSupportFragmentManager(), "type");
				}
				break;
			case R.id.sub_type:
				// Subtypes hang off a parent, so none can be offered until a parent id is set.
				if (mSelectedParentTypeId == 0) {
					Toast.makeText(NewApplyActivity.this, "请先选择资产类别", Toast.LENGTH_LONG).show();
				} else {
					// The dialog is built once; setTypeId then points it at whichever parent is
					// current, so a changed parent needs no new dialog.
					if (mSubTypeDialog == null) {
						mSubTypeDialog = new AssetsChooseTypeDialog(
								mAssetTypes, mSelectedParentTypeId);
					}
					mSubTypeDialog.setTypeId(mSelectedParentTypeId);
					mSubTypeDialog.setOnTypeSelectCallback(NewApplyActivity.this);
					mSubTypeDialog
							.show(getSupportFragmentManager(), "subtype");
				}
				break;
			case R.id.return_date:
				// A fresh picker is built on each tap, opening on today's date.
				Time now = new Time();
				now.setToNow();
				mDatePickerDialog = DatePickerDialog.newInstance(
						new DateListener(), now.year, now.month, now.monthDay,
						false);
				mDatePickerDialog.setFirstDayOfWeek(Utils
						.getFirstDayOfWeekAsCalendar(NewApplyActivity.this));
				mDatePickerDialog.setYearRange(1970, 2036);

				mDatePickerDialog.show(getSupportFragmentManager(), "date");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Checks run in a fixed order and stop at the first gap, showing one toast and returning
	 * false; it returns true only when every check passes. A return date is required only when
	 * long-term use is unticked, and a remark of only spaces counts as empty.
	 */
	private boolean checkkForm() {
		if (mSelectedParentTypeId == 0) {
			Toast.makeText(this, "请选择资产类别", Toast.LENGTH_LONG).show();
		} else if (mSelectedSubTypeId == 0) {
			Toast.makeText(this, "请选择子类别", Toast.LENGTH_LONG).show();
		} else if (!mChkIsLongUse.isChecked() && mReturnDate == null) {
			Toast.makeText(this, "请选择使用时间", Toast.LENGTH_LONG).show();
		} else if ("".equals(mEditContent.getText().toString().trim())) {
			Toast.makeText(this, "请填写领用说明", Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}

	private class DateListener implements
			DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePickerDialog datePickerDialog, int year,
				int month, int day) {
			Time time = new Time();
			// Time.set takes day, month, year in that order with a zero-based month, and %m prints
			// it one-based and padded, so month index 0 becomes 01.
			time.set(day, month, year);
			mReturnDate = time.format("%Y-%m-%d");
			mTxtReturnDate.setText(mReturnDate);
		}
	}

	/**
	 * Posts the login token to fetch the type list; on HTTP 200 with code "0" it stores
	 * data.types, builds the parent dialog with type id 0 and shows it. A network failure, another
	 * status or another code shows the connection error toast, while a JSON error only logs the
	 * trace, so no dialog appears.
	 */
	private void loadType() {
		ProgressDialogUtils.showProgress("加载中...", this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(this));
		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.GET_ASSET_TYPE, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressDialogUtils.hideProgress();
						Toast.makeText(NewApplyActivity.this,
								R.string.error_connect, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressDialogUtils.hideProgress();
						if (responseInfo.statusCode != 200) {
							Toast.makeText(NewApplyActivity.this,
									R.string.error_connect, Toast.LENGTH_LONG).show();
							return;
						}
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String code = json.getString("code");
							// getString turns a numeric code into its text, so both 0 and "0"
							// match here.
							if ("0".equals(code)) {
								JSONObject jData = json.getJSONObject("data");
								mAssetTypes = AssetType.json2List(jData
										.getString("types"));
								mParentTypeDialog = new AssetsChooseTypeDialog(
										mAssetTypes, 0);
								mParentTypeDialog
										.setOnTypeSelectCallback(NewApplyActivity.this);
								mParentTypeDialog.show(
										getSupportFragmentManager(), "type");
							} else {
								Toast.makeText(NewApplyActivity.this,
										R.string.error_connect, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
					}
				});
	}

	@Override
	public void onParentTypeCallback(int id, int secondId,String typeName, String secondTypeName) {
		mTxtParentType.setText(typeName);
		mTxtSubType.setText(secondTypeName);
		mSelectedParentTypeId = id;
		mSelectedSubTypeId = secondId;
	}

	@Override
	public void onSubTypeCalllback(int id, String name) {
		mSelectedSubTypeId = id;
		mTxtSubType.setText(name);
	}

	/**
	 * Sends the chosen subtype id, the trimmed remark, the long-use flag as "1" or "0", and the
	 * return date; the parent type id is not sent. Failure handling matches loadType.
	 */
	private void submit() {
		ProgressDialogUtils.showProgress("提交中...", this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(this));
		params.addBodyParameter("subtype_id", String.valueOf(mSelectedSubTypeId));
		params.addBodyParameter("remark", mEditContent.getText().toString().trim());
		params.addBodyParameter("is_long", mChkIsLongUse.isChecked() == true ? "1"
						: "0");
		params.addBodyParameter("return_date", mReturnDate);
		Log.i("zj","new_apply = " + HttpAddress.NEWAPPLY);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.NEWAPPLY, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressDialogUtils.hideProgress();
						Toast.makeText(NewApplyActivity.this,
								R.string.error_connect, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressDialogUtils.hideProgress();
						if (responseInfo.statusCode != 200) {
							Toast.makeText(NewApplyActivity.this,
									R.string.error_connect, Toast.LENGTH_LONG).show();
							return;
						}
						JSONObject json;
						try {
							json = new JSONObject(responseInfo.result);
							String code = json.getString("code");
							if ("0".equals(code)) {
								Toast.makeText(NewApplyActivity.this,
										"申请成功", Toast.LENGTH_LONG).show();
								// On success the activity finishes, and then the event from
								// onNewRecordEvent goes out on the shared bus to any registered
								// subscriber.
								NewApplyActivity.this.finish();
								BusProvider.getInstance().post(
										onNewRecordEvent());
							} else {
								Toast.makeText(NewApplyActivity.this,
										R.string.error_connect, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
					}
				});
	}

	/**
	 * Marked as an Otto producer; submit also calls it directly, and each call returns a new plain
	 * Object as the event.
	 */
	@Produce
	public Object onNewRecordEvent() {
		return new Object();
	}
}
