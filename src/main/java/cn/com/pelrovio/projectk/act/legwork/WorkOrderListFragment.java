/*
 * Shows work orders in a pull-to-refresh list and lets each row's feedback panel be expanded or
 * collapsed with an animation. setData and clearData replace the contents of mWorkOrders in place
 * and notify the adapter. The adapter binds every visible row from that list. The click listener
 * reads the same list and writes the expanded state back onto the WorkOrder, so a recycled row
 * restores the correct state on its next bind. initData attaches the adapter to mListView, which
 * initView assigns, so initView has to run first.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.schedule.ValueAnimator;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderListFragment extends LegWorkBaseFragment {
	private PullToRefreshListView mListView;
	/**
	 * Backing list shared by the adapter and the click listener; it is refilled in place rather
	 * than replaced, so both always read the same object.
	 */
	private List<WorkOrder> mWorkOrders = new ArrayList<WorkOrder>();
	/**
	 * Reads mWorkOrders directly on each call, so a change to the list shows only after
	 * notifyDataSetChanged; item ids are just the row positions.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.work_order_list_item, null);
			}
			// Every view is looked up again on each bind, because a recycled row may belong to a
			// different work order.
			TextView content = ViewHolderUtils.get(convertView, R.id.work_order_txt_content);
			TextView starttime = ViewHolderUtils.get(convertView, R.id.work_order_txt_starttime);
			TextView target_address = ViewHolderUtils.get(convertView, R.id.work_order_txt_target_address);
			TextView feedback_content = ViewHolderUtils.get(convertView, R.id.work_order_txt_feedback_content);
			TextView feedback_membername = ViewHolderUtils.get(convertView, R.id.work_order_txt_feedback_membername);
			TextView feedback_date = ViewHolderUtils.get(convertView, R.id.work_order_txt_feedback_date);
			View work_order_feedback_arrow_wrapper = ViewHolderUtils.get(convertView,
					R.id.work_order_feedback_arrow_wrapper);
			LinearLayout work_order_feedback_list_wrapper = ViewHolderUtils.get(convertView,
					R.id.work_order_feedback_list_wrapper);
			ImageView work_order_feedback_arrow = ViewHolderUtils.get(convertView, R.id.work_order_feedback_arrow);

			WorkOrder item = getItem(position);
			// An expand value of 0 means collapsed, and any other value means expanded; both
			// branches set the icon and the visibility, because a recycled row still carries the
			// state of its previous order.
			if (item.getExpand() == 0) {
				work_order_feedback_arrow.setImageResource(R.drawable.ic_collapse_small_holo_light);
				work_order_feedback_list_wrapper.setVisibility(View.GONE);
			} else {
				work_order_feedback_arrow.setImageResource(R.drawable.ic_expand_small_holo_light);
				work_order_feedback_list_wrapper.setVisibility(View.VISIBLE);
			}
			// The feedback views are filled only when active is 2. For other values this method
			// clears them.
			switch (item.getActive()) {
			case WorkOrderFeedbackActivity.ACTIVE_COMPLETE:
				feedback_content.setText("" + item.getContent());
				feedback_membername.setText("" + item.getMember_id_info().getMember_name());
				feedback_date.setText("" + item.getLast_update_date());
				break;
			default:
				feedback_content.setText("");
				feedback_membername.setText("");
				feedback_date.setText("");
				break;
			}

			// TextUtils.isEmpty is true for both null and "", so orders without content get no
			// toggle at all.
			if (TextUtils.isEmpty(item.getContent())) {
				work_order_feedback_arrow_wrapper.setVisibility(View.GONE);
			} else {
				work_order_feedback_arrow_wrapper.setVisibility(View.VISIBLE);
			}
			// A fresh listener is made on each bind and replaces the recycled row's listener,
			// tying the click to this position and to this row's panel.
			work_order_feedback_arrow_wrapper.setOnClickListener(new OnFeedBackClickListener(position,
					work_order_feedback_list_wrapper));
			content.setText(item.getTicket_source_content());
			starttime.setText(item.getAdd_date());
			target_address.setText(item.getTarget_address());
			return convertView;
		}

	};

	/**
	 * Empties the shared list and refreshes the rows, leaving an empty list view.
	 */
	public void clearData() {
		mWorkOrders.clear();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Toggles one row's feedback panel. onClick sets imageView and workOrder, and rotateArrow's
	 * end callback later reads them, so the animation helpers only work after onClick has set
	 * these fields.
	 */
	private class OnFeedBackClickListener implements View.OnClickListener {

		private int position;
		private View expandView;

		private ImageView imageView;
		private WorkOrder workOrder;

		public OnFeedBackClickListener(int position, View expandView) {
			this.position = position;
			this.expandView = expandView;
		}

		/**
		 * Rotates the arrow 0 to 180 degrees and collapses the panel; the order's expand flag
		 * becomes 0 only when the rotation ends.
		 */
		private void animateCollapse(View view, int position) {
			rotateArrow(0, 180, 0, R.drawable.ic_collapse_small_holo_light);
			ValueAnimator.ExpandCollapsHelper.collapsAnimate(expandView);
		}

		private void animateExpand(View view, int position) {
			rotateArrow(0, -180, 1, R.drawable.ic_expand_small_holo_light);
			// The expand helper is given the inner list view from the pull-to-refresh wrapper,
			// cast to AbsListView.
			ValueAnimator.ExpandCollapsHelper.expandAnimate(expandView,
					(AbsListView) mListView.getRefreshableView());
		}

		/**
		 * The new icon and expand value are applied in onAnimationEnd, not at click time. Clearing
		 * the animation first and then swapping the drawable leaves the arrow showing its end
		 * state as a static image.
		 */
		private void rotateArrow(int fromDegrees, int toDegrees, final int expand, final int imgRes) {
			RotateAnimation createRotateAnimition = ValueAnimator.ExpandCollapsHelper.createRotateAnimition(
					fromDegrees, toDegrees);
			createRotateAnimition.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					imageView.clearAnimation();
					imageView.setImageResource(imgRes);
					workOrder.setExpand(expand);
				}
			});
			imageView.startAnimation(createRotateAnimition);
		}

		@Override
		public void onClick(View view) {
			workOrder = mWorkOrders.get(position);
			imageView = (ImageView) view.findViewById(R.id.work_order_feedback_arrow);
			// Toggles only when the arrow has no animation or its animation has not started. Since
			// onAnimationEnd clears the animation, a click during a rotation is ignored and a
			// click afterwards works again.
			if (imageView.getAnimation() == null || !imageView.getAnimation().hasStarted()) {
				// The direction comes from the stored flag, which changes only after the rotation,
				// so the flag and the icon stay in step.
				if (workOrder.getExpand() == 0) {
					animateExpand(view, position);
				} else {
					animateCollapse(view, position);
				}
			}
		}

	}

	/**
	 * Copies the elements into the shared list, so later changes to the caller's list do not reach
	 * the adapter until setData is called again.
	 */
	public void setData(List<WorkOrder> list) {
		mWorkOrders.clear();
		mWorkOrders.addAll(list);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return 0;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return 0;
	}

	@Override
	protected int getContentView() {
		return R.layout.pull_refresh_listview_layout;
	}

	@Override
	protected int getSubId() {
		return 0;
	}

	@Override
	protected void initData() {
		// mListView must already be set by initView here.
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initView() {
		// Assigns the list that initData gives the adapter to and that animateExpand passes to the
		// expand helper.
		mListView = (PullToRefreshListView) getView(R.id.listview, mRootView);
	}

	@Override
	protected void onActionBarLeftClick() {

	}

	@Override
	protected void onActionBarRightClick() {

	}

	@Override
	protected void setActionBarTitle(TextView resId) {

	}
}
