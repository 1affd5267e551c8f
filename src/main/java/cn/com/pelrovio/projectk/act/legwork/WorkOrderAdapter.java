/*
 * Binds a list of work orders to ListView rows. Each row shows the ticket id, a status badge,
 * dates and address, plus an expandable feedback panel when the ticket has content. Whether a row
 * is expanded is stored in each WorkOrder's expand field, not in the view, so recycled rows are
 * redrawn correctly; the arrow click animates and writes that field only when the rotation ends.
 * For new and in-progress tickets, the operation button opens a popup menu. Its read action posts
 * active=1 to the operate endpoint and updates the row on success. Its complete action opens
 * WorkOrderFeedbackActivity with the ticket id. A single progress dialog is created on first use
 * and reused for every request.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.schedule.ValueAnimator;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, not copied, so changes the caller makes appear after
	 * notifyDataSetChanged.
	 */
	private List<WorkOrder> mWorkOrders;
	private Context mContext;
	private ListView mListView;
	private HttpUtils mHttpUtils;
	private ProgressDialog mProgressDialog;
	private WorkOrderFragment2 mFragment;

	public WorkOrderAdapter(Context context, List<WorkOrder> list,
			ListView listview) {
		mContext = context;
		mWorkOrders = list;
		mListView = listview;
		mHttpUtils = BaseApplication.getInstance().getHttpUtils();
	}

	/**
	 * Captures the position and the panel view when the row is bound, and looks up the WorkOrder
	 * and the arrow only at click time.
	 */
	private class OnFeedBackClickListener implements View.OnClickListener {
		private int position;
		private WorkOrder workOrder;
		private ImageView imageView;
		private View expandView;

		public OnFeedBackClickListener(int position, View view) {
			this.position = position;
			expandView = view;
		}

		/**
		 * Rotating to 180 and then setting expand to 0 makes the next click expand the panel
		 * again.
		 */
		private void animateCollapse(View view, int position) {
			rotateArrow(0, 180, 0, R.drawable.ic_collapse_small_holo_light);
			ValueAnimator.ExpandCollapsHelper.collapsAnimate(expandView);
		}

		private void animateExpand(View view, int position) {
			rotateArrow(0, -180, 1, R.drawable.ic_expand_small_holo_light);
			ValueAnimator.ExpandCollapsHelper.expandAnimate(expandView,
					mListView);
		}

		/**
		 * Sets expand in onAnimationEnd rather than up front, so a getView during the rotation
		 * still sees the old state. It relies on onClick having set imageView and workOrder before
		 * it is called.
		 */
		private void rotateArrow(int fromDegrees, int toDegrees,
				final int expand, final int imgRes) {
			RotateAnimation rotate = ValueAnimator.ExpandCollapsHelper
					.createRotateAnimition(fromDegrees, toDegrees);
			rotate.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Clearing the animation drops the rotated transform, so the swapped icon
					// shows upright. It also makes getAnimation return null, which lets the guard
					// in onClick accept the next click.
					imageView.clearAnimation();
					imageView.setImageResource(imgRes);
					workOrder.setExpand(expand);
				}
			});
			imageView.startAnimation(rotate);
		}

		@Override
		public void onClick(View v) {
			workOrder = mWorkOrders.get(position);
			// v is the arrow wrapper this listener is attached to, so the arrow is searched for
			// only inside that row.
			imageView = (ImageView) v
					.findViewById(R.id.work_order_feedback_arrow);

			// Ignores clicks while a rotation is running, so one tap cannot flip expand twice or
			// start two panel animations.
			if (imageView.getAnimation() == null
					|| !imageView.getAnimation().hasStarted()) {
				if (workOrder.getExpand() == 0) {// collapse
					animateExpand(v, position);
				} else {// expand
					animateCollapse(v, position);
				}
			}
		}

	}

	@Override
	public int getCount() {
		return mWorkOrders.size();
	}

	@Override
	public WorkOrder getItem(int position) {
		return mWorkOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses recycled rows. Inflating with a null parent drops the root element's layout_
		// attributes.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.work_order_list_item, null);
		}
		TextView ticketId = ViewHolderUtils.get(convertView,
				R.id.work_order_list_item_ticket_id);

		TextView statusTView = ViewHolderUtils.get(convertView,
				R.id.work_order_list_item_status);

		TextView content = ViewHolderUtils.get(convertView,
				R.id.work_order_txt_content);
		TextView finishtime = ViewHolderUtils.get(convertView,
				R.id.work_order_txt_finishtime);
		TextView starttime = ViewHolderUtils.get(convertView,
				R.id.work_order_txt_starttime);

		TextView targetAddress = ViewHolderUtils.get(convertView,
				R.id.work_order_txt_target_address);

		TextView feedbackContent = ViewHolderUtils.get(convertView,
				R.id.work_order_txt_feedback_content);
		TextView feedbackMemberName = ViewHolderUtils.get(convertView,
				R.id.work_order_txt_feedback_membername);
		TextView feedbackDate = ViewHolderUtils.get(convertView,
				R.id.work_order_txt_feedback_date);
		View feedbackClickView = ViewHolderUtils.get(convertView,
				R.id.work_order_feedback_arrow_wrapper);
		final ImageView arrowView = ViewHolderUtils.get(convertView,
				R.id.work_order_feedback_arrow);

		ImageView operation = ViewHolderUtils.get(convertView,
				R.id.work_order_list_item_operation);
		final LinearLayout feedbackListWrapper = ViewHolderUtils.get(
				convertView, R.id.work_order_feedback_list_wrapper);
		final WorkOrder workOrder = getItem(position);

		// Every field is set on every bind, because a recycled view still shows the previous row's
		// state. For example, expand 0 hides the panel even if the reused view had it open.
		if (workOrder.getExpand() == 0) {// collapse
			arrowView.setImageResource(R.drawable.ic_collapse_small_holo_light);
			feedbackListWrapper.setVisibility(View.GONE);
		} else {
			arrowView.setImageResource(R.drawable.ic_expand_small_holo_light);
			feedbackListWrapper.setVisibility(View.VISIBLE);
		}
		// Statuses 0 and 1 show the operation button and ACTIVE_COMPLETE hides it. Any other value
		// leaves the badge and button as the previous row using this view left them.
		switch (workOrder.getActive()) {
		case 0:
			statusTView.setText("新工单");
			statusTView.setBackgroundResource(R.drawable.red_btn_corner_bg);
			// A new listener is created on each bind because the same view may now show a
			// different position.
			operation.setOnClickListener(new OnOperationClickListener(position));
			operation.setVisibility(View.VISIBLE);
			break;
		case 1:
			statusTView.setText("进行中");
			statusTView.setBackgroundResource(R.drawable.blue_btn_corner_bg);
			operation.setOnClickListener(new OnOperationClickListener(position));
			operation.setVisibility(View.VISIBLE);
			break;
		case WorkOrderFeedbackActivity.ACTIVE_COMPLETE:
			statusTView.setText("已完成");
			statusTView.setBackgroundResource(R.drawable.green_btn_corner_bg);
			operation.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		if (TextUtils.isEmpty(workOrder.getContent())) {
			feedbackClickView.setVisibility(View.GONE);
		} else {
			feedbackClickView.setVisibility(View.VISIBLE);
			// Concatenating with "" makes a null value show as the text null.
			feedbackContent.setText("" + workOrder.getContent());
			feedbackMemberName.setText(""
					+ workOrder.getMember_id_info().getMember_name());
			feedbackDate.setText("" + workOrder.getLast_update_date());
			feedbackClickView.setOnClickListener(new OnFeedBackClickListener(
					position, feedbackListWrapper));
		}

		// String.valueOf is needed because setText(int) would treat the id as a string resource
		// id.
		ticketId.setText(String.valueOf(workOrder.getTicket_id()));
		content.setText(workOrder.getTicket_source_content());
		finishtime.setText(workOrder.getTarget_finish_date());
		starttime.setText(workOrder.getAdd_date());
		targetAddress.setText(workOrder.getTarget_address());

		return convertView;
	}

	/**
	 * Does nothing if no request has shown the dialog yet.
	 */
	protected void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

	}

	/**
	 * Builds the dialog only once and replaces its message on every call. If it is already
	 * showing, it is dismissed and shown again.
	 */
	protected void showProgress(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(message);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.setMessage(message);
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		mProgressDialog.show();
	}

	private class OnOperationClickListener implements View.OnClickListener {

		private int mPosition;
		private WorkOrder mWorkOrder;

		public OnOperationClickListener(int position) {
			mPosition = position;
			// The WorkOrder is taken at bind time; the success callback later updates this same
			// object.
			mWorkOrder = mWorkOrders.get(position);
		}

		/**
		 * Created once per row listener and shared by every popup it opens.
		 */
		PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_read: {
					WorkOrder workOrder = mWorkOrders.get(mPosition);

					// Marking as read means sending status 1 with empty feedback content.
					request(workOrder.getTicket_id(), 1, "");
				}
					break;

				case R.id.action_complete: {
					Intent intent = new Intent(mContext,
							WorkOrderFeedbackActivity.class);
					// WorkOrderFeedbackActivity reads this int extra with a default of 0 and
					// rejects 0, so the ticket id must be non-zero.
					intent.putExtra("ticket_id", mWorkOrder.getTicket_id());
					mContext.startActivity(intent);
				}
					break;
				default:
					break;
				}

				return true;
			}

		};

		/**
		 * Posts the login token, ticket id, new status and content as form fields to the operate
		 * endpoint, with a spinner shown until either callback runs.
		 */
		private void request(int ticket_id, int active, String content) {
			showProgress("提交中...");
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", Login_util.getInstance()
					.getToken(mContext));
			params.addBodyParameter("ticket_id", String.valueOf(ticket_id));
			params.addBodyParameter("active", String.valueOf(active));
			params.addBodyParameter("content", content);

			mHttpUtils.configCurrentHttpCacheExpiry(0);// 不缓存
			mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.WORK_ORDER_OPERATE,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(mContext, R.string.error_connect,
									Toast.LENGTH_LONG).show();
							hideProgress();
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							// The dialog is dismissed before parsing, so it closes even when the
							// body is not valid JSON.
							hideProgress();
							if (info != null && info.statusCode == 200) {
								Log.i("zj",
										"WORK_ORDER_OPERATE result="
												+ info.result);
								try {
									JSONObject json = new JSONObject(
											info.result);
									// Code 0 means success. The only caller sends status 1, so
									// setting 1 locally matches the server, and the redraw swaps
									// the badge to in progress.
									if (json.getInt("code") == 0) {
										mWorkOrder.setActive(1);
										notifyDataSetChanged();
									} else {
										ShowServiceMessage.Show(mContext,
												json.getString("code"));
									}

								} catch (JSONException e) {
									// A body that is not JSON, or lacks code, is only logged; the
									// user sees no message.
									e.printStackTrace();
								}

							} else {
								Toast.makeText(mContext,
										mContext.getResources().getString(
												R.string.error_connect),
										Toast.LENGTH_LONG).show();
							}
						}

					});
		}

		@Override
		public void onClick(View v) {
			PopupMenu popup = new PopupMenu(mContext, v);

			// New tickets get one menu resource and in-progress tickets another. Completed tickets
			// never reach here, because their button is hidden.
			if (mWorkOrder.getActive() == 0) {
				popup.inflate(R.menu.work_order_operate);
			} else {
				popup.inflate(R.menu.work_order_operate_complete);
			}

			popup.setOnMenuItemClickListener(listener);
			popup.show();
		}
	}
}
