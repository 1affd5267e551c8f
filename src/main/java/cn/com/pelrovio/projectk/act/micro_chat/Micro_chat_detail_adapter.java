/*
 * List adapter that renders the replies of one micro chat post, one row per bean in the list it
 * was given. Each row shows name, time, avatar and content; the content has its KK markers
 * normalized, goes through Html.fromHtml, is handed to the text view's insertGif and then gets
 * mention, topic and link spans from RichtextParse. Tapping the avatar opens that person's
 * profile, and tapping the reply icon opens Micro_chat_comment_act in reply mode for the row.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.face.MyTextViewEx;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class Micro_chat_detail_adapter extends BaseAdapter {
	/**
	 * These extra keys and the reply code match the ones Micro_chat_comment_act reads.
	 */
	private static final String EXTRA_KEY_BEAN = "microChatBean";
	private static final String EXTRA_KEY_TYPE = "type";
	private static final int REPLY_TYPE = 2;
	private Context mContext;
	/**
	 * Rows shown; the list is kept as passed, not copied.
	 */
	private ArrayList<Micro_Chat_bean> mReplies;
	private BaseApplication mAppContext;
	private BitmapUtils mBitmapUtils;
	private AQuery mAQuery;

	public Micro_chat_detail_adapter(Context context,
			ArrayList<Micro_Chat_bean> replies) {
		this.mContext = context;
		mAQuery = new AQuery(mContext);
		mReplies = replies;
		mAppContext = (BaseApplication) mContext.getApplicationContext();
		mBitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return mReplies.size();
	}

	@Override
	public Object getItem(int position) {
		return mReplies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id follows the position, not the reply.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Micro_Chat_bean micro_chat_bean = (Micro_Chat_bean) getItem(position);

		View view = convertView;

		Holder holder;
		// Views are reused by the list; a row is inflated only when none is recycled, and its
		// child views are cached in a Holder tag.
		if (view == null) {
			holder = new Holder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.micro_chat_detail_list_item, null);
			holder.imgUserhead = (ImageView) view
					.findViewById(R.id.micro_chat_detail_list_item_userhead);
			holder.imgReply = (ImageView) view
					.findViewById(R.id.micro_chat_detail_list_item_reply);
			holder.txtUsername = (TextView) view
					.findViewById(R.id.micro_chat_detail_list_item_username);
			holder.txtContent = (MyTextViewEx) view
					.findViewById(R.id.micro_chat_detail_list_item_content);
			holder.txtTime = (TextView) view
					.findViewById(R.id.micro_chat_detail_list_item_time);

			view.setTag(holder);
		}

		else {
			holder = (Holder) view.getTag();
		}

		holder.txtUsername.setText(micro_chat_bean.getMember_name());
		holder.txtContent.setText(micro_chat_bean.getContent());
		// Turns the KK markers into a well-formed tag before HTML parsing: '<KK12KK>' becomes
		// '<KK12</KK>' after the first replace and '<KK>12</KK>' after the second. Only the plain
		// text of the parsed result is passed on, so spans from fromHtml are dropped.
		String new_content = micro_chat_bean.getContent().replace("KK>",
				"</KK>").replace("<KK", "<KK>");
		@SuppressWarnings("deprecation")
		Spanned spanned = Html.fromHtml(new_content, null,
				new CustomTagHandler());

		holder.txtContent.insertGif(spanned.toString());
		// Mention, topic and link spans are added to whatever text insertGif left in the view;
		// LinkMovementMethod is what lets those spans receive taps.
		SpannableString ss = RichtextParse.formatContentNoClick(
				holder.txtContent.getText(), mContext);
		holder.txtContent.setText(ss);
		holder.txtContent.setMovementMethod(LinkMovementMethod.getInstance());
		holder.txtTime.setText(micro_chat_bean.getCreate_date());
		// An avatar containing "http" is used as is. Otherwise it is appended to GL_ADDRESS. An
		// empty or null avatar shows the default avatar.
		if (micro_chat_bean.getAvatar() != null
				&& !"".equals(micro_chat_bean.getAvatar())) {
			if (micro_chat_bean.getAvatar().contains("http")) {
				mBitmapUtils.display(holder.imgUserhead,
						micro_chat_bean.getAvatar());
			} else {
				mBitmapUtils.display(holder.imgUserhead,
						HttpAddress.GL_ADDRESS
								+ micro_chat_bean.getAvatar());
			}
		} else {
			holder.imgUserhead.setImageResource(R.drawable.user_default_avator);
		}
		final int memberId = micro_chat_bean.getMember_id();

		holder.imgUserhead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PersonInfoAct.class);
				// Member ids are compared as strings; the own profile is opened with isME and no
				// UserID.
				if (("" + memberId).equals(GlobalVar.UserInfo.member_id)) {
					intent.putExtra("isME", true);
				} else {
					intent.putExtra("UserID", "" + memberId);
				}
				mContext.startActivity(intent);
			}
		});

		holder.imgReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looks the bean up again by position; because rows are reused, the position
				// captured for this binding selects the row's current item.
				Micro_Chat_bean bean = (Micro_Chat_bean) getItem(position);
				Intent intent = new Intent(mContext,
						Micro_chat_comment_act.class);
				intent.putExtra(EXTRA_KEY_BEAN, bean);
				intent.putExtra(EXTRA_KEY_TYPE, REPLY_TYPE);
				mContext.startActivity(intent);
			}
		});

		return view;
	}

	class Holder {
		ImageView imgUserhead;
		ImageView imgReply;
		TextView txtUsername;
		TextView txtTime;
		MyTextViewEx txtContent;
	}

}
