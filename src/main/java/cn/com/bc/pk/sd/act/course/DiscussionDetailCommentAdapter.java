/*
 * Binds Answer rows for the discussion detail list. getView inflates discuss_detail_title only for
 * rows that are not recycled and caches their views in a Holder. It then fills in the avatar,
 * source, time, converted content and member name from the list the caller shares. Listener posts
 * to the Handler passed to the constructor.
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
import cn.com.bc.pk.sd.bean.Answer;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.pelrovio.projectk.act.micro_chat.CustomTagHandler;

import com.example.androidwidgetlibrary.face.MyTextViewEx;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class DiscussionDetailCommentAdapter extends BaseAdapter {
	List<Answer> listDatas=null;
	Context context;
	private BitmapDisplayConfig displayConfig;
    private BitmapUtils mBitmapUtils;
    private Handler handler;
	 /**
	  * Keeps the caller's list reference, not a copy, so the caller's additions show after
	  * notifyDataSetChanged; the avatar fallback drawable and the handler are set up once here.
	  */
	 DiscussionDetailCommentAdapter (List<Answer> listDatas,Context context,Handler handler){
		
		 this.listDatas= listDatas;
		 this.context=context;
		 displayConfig = new BitmapDisplayConfig();
		 displayConfig.setLoadFailedDrawable(context.getResources().getDrawable(
					R.drawable.user_default_avator));
		 mBitmapUtils = new BitmapUtils(context);
		 this.handler=handler;
	}
	
	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Answer getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, with no link to any answer id.
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		Holder holder=null;
		
		// Only new rows inflate the layout and look up views; recycled rows reuse the Holder
		// stored as their tag.
		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(R.layout.discuss_detail_title, null);
			holder = new Holder();
			holder.image_icon = (ImageView) convertview.findViewById(R.id.usericon);
			holder.source = (TextView) convertview.findViewById(R.id.source);
			holder.time = (TextView) convertview.findViewById(R.id.time);
			holder.content = (MyTextViewEx) convertview.findViewById(R.id.content);
			holder.comment_image = (ImageView) convertview.findViewById(R.id.comment_image);
			holder.username=(TextView)convertview.findViewById(R.id.username);
			convertview.setTag(holder);
		} else {
			holder = (Holder) convertview.getTag();
		}
		Answer item =getItem(position);
		// A null or empty avatar gets the default icon; otherwise GL_ADDRESS plus the path is
		// loaded, falling back to user_default_avator on failure.
		if (item.getAvatar() != null
				&& (!"".equals(item.getAvatar()))) {
			mBitmapUtils.display(holder.image_icon, HttpAddress.GL_ADDRESS + item.getAvatar(), displayConfig);
		} else {
			holder.image_icon.setImageResource(R.drawable.public_user_icon_defalt2);
		}

		holder.source.setText("来自" + item.getSource());
		holder.time.setText(item.getCreatetime());
		// Same KK rewrite as the detail header: "<KK1KK>" becomes "<KK>1</KK>" before
		// Html.fromHtml, and only the plain text goes to insertGif.
		Spanned sp = Html.fromHtml(item
				.getContent()
				.replace("KK>", "</KK>").replace("<KK", "<KK>"), null,
				new CustomTagHandler());
		holder.content.insertGif(sp.toString());
	
		holder.username.setText(item.getMember_name());
		
		return convertview;
	}

	class Holder {
		ImageView image_icon;
		MyTextViewEx content;
		TextView source, time,username;
		ImageView comment_image;
	}
	
	/**
	 * Sends the handler a message whose what is the row position this listener was created with.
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
