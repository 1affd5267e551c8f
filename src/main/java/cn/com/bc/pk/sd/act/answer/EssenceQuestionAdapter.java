/*
 * A list adapter that shows one essence question per row of essencequestion_item. Each row has the
 * question title and the answer's author, commend count, content, time and source. The avatar
 * image is the question's own, loaded through the shared AQuery with memory and file caching and a
 * fallback drawable. Views are found once per inflated row and kept in a ViewHolder tag for reuse.
 */
package cn.com.bc.pk.sd.act.answer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.bc.pk.sd.bean.Question;
import cn.com.bc.pk.sd.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 精华问答列表适配器
 */
public class EssenceQuestionAdapter extends BaseAdapter {
	Context context;
	List<Question> listDatas;
	AQuery aQuery;
	int type = 2;

	/**
	 * Package-private, so only classes in this package build it. The list is shared with the
	 * caller, which must call notifyDataSetChanged after changing it.
	 */
	EssenceQuestionAdapter(Context context, List<Question> listData) {
		this.context = context;
		this.listDatas = listData;
		mBitmapUtils = new BitmapUtils(context);
		aQuery = new AQuery(context);
	}

	private BitmapUtils mBitmapUtils;

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already holds its ViewHolder as its tag, so inflation and the lookups
		// happen only for new rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.essencequestion_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.prompt = (TextView) convertView.findViewById(R.id.mfavv);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.source = (TextView) convertView.findViewById(R.id.source);
			holder.icon = (ImageView) convertView.findViewById(R.id.usericon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Question bean = (Question) getItem(position);
		holder.title.setText(bean.getTitle());
		/**
		 * 回答
		 */
		holder.username.setText((String)bean.getAnswer().get("member_name"));
		// The count is wrapped in parentheses, so a commendnum of 5 shows as "(5)".
		holder.prompt.setText("(" +  bean.getAnswer().get("commendnum")   + ")");
		holder.content.setText((String)bean.getAnswer().get("content")); 
		holder.time.setText((String)bean.getAnswer().get("createtime")); 
		holder.source.setText("来自"+(String)bean.getAnswer().get("source"));
		
		ImageOptions options = new ImageOptions();
		options.memCache = true;
        options.fileCache = true;
		options.fallback = R.drawable.public_user_icon_defalt2;
		
		// An avatar containing "http" is loaded as it is. Otherwise GL_ADDRESS is put in front of
		// the relative path.
		if(bean.getAvatar().contains("http")) {
			aQuery.id(holder.icon).image(bean.getAvatar(), options);
		} else {
			aQuery.id(holder.icon).image(HttpAddress.GL_ADDRESS + bean.getAvatar(), options);
		}

		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView username;
		TextView prompt;
		TextView content;
		TextView time;
		TextView source;
		ImageView icon;
	}
}
