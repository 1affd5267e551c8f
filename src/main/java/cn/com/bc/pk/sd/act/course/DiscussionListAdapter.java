/*
 * Binds Discussion items to discussion_list_item rows, reusing views through a Holder. Each row
 * shows the avatar, member name, converted content, creation time, source and answer count. Its
 * comment image gets a Listener that posts the row position as the message's what to the Handler
 * from the constructor. What happens after that tap is up to whoever owns that handler.
 */
package cn.com.bc.pk.sd.act.course;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.pelrovio.projectk.act.micro_chat.CustomTagHandler;

import com.example.androidwidgetlibrary.face.MyTextViewEx;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

public class DiscussionListAdapter extends BaseAdapter {
	
	/**
	 * The initial empty list is replaced by the constructor argument, which is kept by reference,
	 * so the caller's changes show after notifyDataSetChanged.
	 */
	private List<Discussion> mDiscussions = new ArrayList<Discussion>();
	private Context mContext;
	private BitmapDisplayConfig displayConfig;
    private BitmapUtils mBitmapUtils;
    private Handler handler;

	public DiscussionListAdapter(Context context, List<Discussion> discussions, Handler handler) {
		this.mContext = context;
		this.mDiscussions = discussions;
		// Built once per adapter, so every row's failed avatar load falls back to the same
		// user_default_avator drawable.
		displayConfig = new BitmapDisplayConfig();
		displayConfig.setLoadFailedDrawable(mContext.getResources().getDrawable(
				R.drawable.user_default_avator));
		mBitmapUtils = new BitmapUtils(mContext);
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return mDiscussions.size();
	}

	@Override
	public Discussion getItem(int position) {
		return mDiscussions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		Holder holder = null;
		// The layout is inflated and its views looked up only when no recycled view is passed in;
		// otherwise the Holder comes from the view's tag.
		if (null == convertview) {
			holder = new Holder();
			convertview = LayoutInflater.from(mContext).inflate(R.layout.discussion_list_item, null);
			holder.imgUserhead = (ImageView) convertview.findViewById(R.id.discussion_list_item_userhead);
			holder.txtMembername = (TextView) convertview.findViewById(R.id.discussion_list_item_membername);
			holder.txtTitle = (MyTextViewEx) convertview.findViewById(R.id.discussion_list_item_title);
			holder.txtCreateTime = (TextView) convertview.findViewById(R.id.discussion_list_item_createtime);
			holder.txtFrom = (TextView) convertview.findViewById(R.id.discussion_list_item_from);
			holder.txtAnswerNum = (TextView) convertview.findViewById(R.id.discussion_list_item_answernum);
			holder.img_comment=(ImageView)convertview.findViewById(R.id.image_answernum);
			convertview.setTag(holder);
		} else {
			holder = (Holder) convertview.getTag();
		}

		Discussion discussion = getItem(position);
		// A null or empty avatar path gets the default icon; any other path is appended to
		// GL_ADDRESS and loaded asynchronously.
		if (discussion.getAvatar() != null
				&& (!"".equals(discussion.getAvatar()))) {
			mBitmapUtils.display(holder.imgUserhead, HttpAddress.GL_ADDRESS + discussion.getAvatar(), displayConfig);
		} else {
			holder.imgUserhead.setImageResource(R.drawable.public_user_icon_defalt2);
		}

		holder.txtMembername.setText(discussion.getMember_name()+"");
		// Example: "<KK1KK>" becomes "<KK1</KK>" and then "<KK>1</KK>", which Html.fromHtml hands
		// to CustomTagHandler; only the plain text reaches insertGif.
		Spanned sp = Html.fromHtml(discussion
				.getContent()
				.replace("KK>", "</KK>").replace("<KK", "<KK>"), null,
				new CustomTagHandler());
		holder.txtTitle.insertGif(sp.toString());
		holder.txtCreateTime.setText(discussion.getCreatetime()+"");
		holder.txtFrom.setText(" 来自" + discussion.getSource());
		// The answer count is shown in parentheses, e.g. 3 becomes "(3)".
		holder.txtAnswerNum.setText("("+discussion.getAnswernum()+")");
		
		// A new Listener is set on every bind, so a recycled view always reports the position it
		// currently shows, not the one it was first created for.
		holder.img_comment.setOnClickListener(new Listener(position));

		return convertview;
	}
	
	class Holder {
		ImageView imgUserhead,img_comment;
		TextView txtMembername;
		MyTextViewEx txtTitle;
		TextView txtCreateTime;
		TextView txtFrom;
		TextView txtAnswerNum;
	}

	/**
	 * Takes its message from handler.obtainMessage, so the message is bound to that handler, and
	 * the position alone tells the receiver which row was tapped.
	 */
	class Listener implements View.OnClickListener {
		private int position;

		Listener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			 Message msg=handler.obtainMessage(position);
		     handler.sendMessage(msg);
			}
	}
}
