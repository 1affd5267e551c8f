/*
 * Adapts a list of DynamicBean entries into list rows, each showing the author's avatar, name,
 * date and text. getView reuses the row view and resets the comment-count header, the divider and
 * the bottom padding on every call before setting them by position, so a recycled row never keeps
 * the first or last row's layout. Avatars load through one shared BitmapUtils whose display config
 * shows the default avatar while loading and on failure.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.personelmanager.DynamicBean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DisplayUtil;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class DynamicDetailAdapter extends BaseAdapter {
	private List<DynamicBean> mDynamicBeans;
	private Context mContext;
	private BitmapUtils mBitmapUtils;
	/**
	 * Built once in the constructor and shared by all rows, so every row uses the same placeholder
	 * drawables.
	 */
	private BitmapDisplayConfig mDisplayConfig;

	public DynamicDetailAdapter(Context context, List<DynamicBean> dynamicBeans) {
		this.mContext = context;
		this.mDynamicBeans = dynamicBeans;
		mBitmapUtils = new BitmapUtils(context);
		mDisplayConfig = new BitmapDisplayConfig();
		mDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.user_default_avator));
		mDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.user_default_avator));
	}

	@Override
	public int getCount() {
		return mDynamicBeans.size();
	}

	@Override
	public DynamicBean getItem(int position) {
		return mDynamicBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_detail_list_item, null);
		}
		View commentNumWrapper = ViewHolderUtils.get(convertView, R.id.comment_num_wrapper);
		View whiteDivider = ViewHolderUtils.get(convertView, R.id.white_divider);
		ImageView avatar = ViewHolderUtils.get(convertView, R.id.img_avatar);
		TextView commentNum = ViewHolderUtils.get(convertView, R.id.txt_commentnum);
		TextView totalCommentNum = ViewHolderUtils.get(convertView, R.id.txt_total_comment_num);

		TextView username = ViewHolderUtils.get(convertView, R.id.username);
		TextView create_date = ViewHolderUtils.get(convertView, R.id.date);
		TextView content = ViewHolderUtils.get(convertView, R.id.content);

		// These are the defaults for every row: header hidden, divider shown and no bottom
		// padding. The branches below override them for the first row and the last row.
		commentNumWrapper.setVisibility(View.GONE);
		whiteDivider.setVisibility(View.VISIBLE);
		convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(),
				convertView.getPaddingRight(), 0);
		// Only the first row shows the header with the total count. getCount() includes every
		// item, so a list of 5 items shows 5 there.
		if (position == 0) {
			commentNumWrapper.setVisibility(View.VISIBLE);
			totalCommentNum.setText(getCount() + "条评论");
			whiteDivider.setVisibility(View.GONE);
		} else if (position > 1 && position == getCount() - 1) {
			convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(),
					convertView.getPaddingRight(), DisplayUtil.dip2px(mContext, 10));
		}
		DynamicBean bean = getItem(position);

		// The per-item comment count is always hidden in this list.
		commentNum.setVisibility(View.GONE);
		username.setText(bean.getMember_name());
		create_date.setText(bean.getCreate_date());
		content.setText(bean.getContent());

		String avacterUrl = bean.getAvatar();
		// An avatar without "http" is taken as a server-relative path and prefixed with
		// GL_ADDRESS. A null avatar is passed on as is, so the default avatar is shown.
		if (avacterUrl != null && !avacterUrl.contains("http")) {
			avacterUrl = HttpAddress.GL_ADDRESS + avacterUrl;
		}
		mBitmapUtils.display(avatar, avacterUrl, mDisplayConfig);
		return convertView;
	}

}
