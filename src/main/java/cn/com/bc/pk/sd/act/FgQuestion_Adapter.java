/*
 * Renders Question beans into rows of fgquestion_list_item, and the constructor's mark picks one
 * of two row modes. Mark 0 hides layout_01 and fills the text and time from the parent_data map.
 * Mark 1 hides layout_02 and the commend count, and fills them from the answer map. After that,
 * status 0 or 1 picks the "asked" or "answered" label and the avatar source. Avatars load through
 * AQuery with memory and file caching and a fallback drawable, and any path without "http" gets
 * HttpAddress.GL_ADDRESS in front.
 */
package cn.com.bc.pk.sd.act;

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

import java.util.List;

public class FgQuestion_Adapter extends BaseAdapter {
	Context context;
	List<Question> listDatas;
	/**
	 * Only 0 and 1 have a branch. Any other value skips both mode blocks, so only the shared
	 * fields set after them are filled.
	 */
	int mark;

	public FgQuestion_Adapter(Context context, List<Question> listDatas,
			int mark) {
		this.context = context;
		this.listDatas = listDatas;
		this.mark = mark;
	}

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
		// The row position doubles as the id, so ids follow list order rather than the Question
		// itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodler hodler = new Hodler();
		AQuery aq = new AQuery(context);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fgquestion_list_item, null);
			hodler.linear_01 = convertView.findViewById(R.id.layout_01);
			hodler.linear_02 = convertView.findViewById(R.id.layout_02);
			hodler.PrirseNo = (TextView) convertView.findViewById(R.id.image_01);
			hodler.MemberName_01 = (TextView) convertView
					.findViewById(R.id.membername_01);
			hodler.MemberName_02 = (TextView) convertView
					.findViewById(R.id.memeber_name_02);
			hodler.QuestionTitle = (TextView) convertView
					.findViewById(R.id.quesion_title);
			hodler.QuestionText = (TextView) convertView
					.findViewById(R.id.question_text);
			hodler.TimeSource = (TextView) convertView
					.findViewById(R.id.time_source);
			hodler.MemberIcon_01 = (ImageView) convertView
					.findViewById(R.id.membericon_01);
			hodler.MemberIcon_02 = (ImageView) convertView
					.findViewById(R.id.membericon_02);
			// Keeping the holder as the view's tag lets a recycled row skip the findViewById
			// lookups in the else branch.
			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}
		Question qbean = (Question) getItem(position);
		if (mark == 0) {
			hodler.linear_01.setVisibility(View.GONE);
			// With no parent_data, QuestionText and TimeSource keep whatever a recycled row last
			// showed.
			if (qbean.getParent_data() != null) {
				hodler.QuestionText.setText((String) qbean.getParent_data()
						.get("content"));
				// For a question (status 0) the time and source are the bean's own. For an answer
				// (status 1) they come from parent_data, giving text such as createtime followed
				// by "  来自：" and source.
				if (qbean.getStatus()==0) {
					hodler.TimeSource.setText(qbean.getCreatetime()+"  来自："+ qbean.getSource());
				}else if (qbean.getStatus()==1) {
					hodler.TimeSource.setText(qbean.getParent_data().get(
							"createtime")+ "  来自："+ qbean.getParent_data().get("source"));
				}
			}
		} else if (mark == 1) {
			hodler.linear_02.setVisibility(View.GONE);
			hodler.PrirseNo.setVisibility(View.GONE);
			System.out.println("question.getAnswer():"+qbean.getAnswer());
			// With no answer map, the text and time fields are left as the recycled row had them.
			if (qbean.getAnswer() != null) {
				hodler.QuestionText.setText((String) qbean.getAnswer()
						.get("content"));
				hodler.TimeSource.setText(
						qbean.getAnswer().get("createtime")+ "  来自："
								+ qbean.getAnswer().get("source"));
			}
		}
		ImageOptions options = new ImageOptions();
		options.memCache = true;
		options.fileCache = true;
		options.fallback = R.drawable.public_user_icon_defalt2;
		// Appending an empty string hands setText a string, so the count is never passed as a
		// number.
		hodler.PrirseNo.setText(qbean.getCommendnum()+"");
		if (qbean.getStatus()==0) {
			//0是提问
			hodler.MemberName_01.setText(qbean.getMember_name()+" 提出了该问题");
			hodler.QuestionText.setVisibility(View.GONE);
			// A value containing "http" is taken as a full URL. Otherwise it is treated as a path
			// relative to GL_ADDRESS.
			if (qbean.getAvatar().contains("http")) {
				aq.id(hodler.MemberIcon_01).image(qbean.getAvatar(), options);
			}else {
				aq.id(hodler.MemberIcon_01).image(HttpAddress.GL_ADDRESS+qbean.getAvatar(), options);
			}
		}else if(qbean.getStatus()==1) {
			//1是回答
			hodler.MemberName_01.setText(qbean.getMember_name()+" 回答了该问题");
			hodler.QuestionText.setVisibility(View.VISIBLE);
			if (qbean.getParent_data()!=null) {
				// The full-URL test reads the bean's own avatar, while the URL that is loaded is
				// parent_data's "avatar". With no parent_data, the first icon is not reloaded.
				if (qbean.getAvatar().contains("http")) {
					aq.id(hodler.MemberIcon_01).image((String) qbean.getParent_data().get("avatar"), options);
				}else {
					aq.id(hodler.MemberIcon_01).image(HttpAddress.GL_ADDRESS+(String) qbean.getParent_data().get("avatar"), options);
				}
			}
		}
		hodler.QuestionTitle.setText(qbean.getTitle());
		// The second name and icon come only from the answer map. The prefix test again uses the
		// question's own avatar.
		if (qbean.getAnswer()!=null) {
			hodler.MemberName_02.setText((String) qbean.getAnswer().get("member_name"));
			if (qbean.getAvatar().contains("http")) {
				aq.id(hodler.MemberIcon_02).image((String) qbean.getAnswer().get("avatar"), options);
			}else {
				aq.id(hodler.MemberIcon_02).image(HttpAddress.GL_ADDRESS+(String) qbean.getAnswer().get("avatar"), options);
			}
		}
			
		return convertView;
	}

	class Hodler {
		ImageView MemberIcon_01;
		TextView MemberName_01;
		ImageView MemberIcon_02;
		TextView MemberName_02;
		TextView QuestionTitle;
		TextView QuestionText;
		TextView TimeSource;
		TextView PrirseNo;
		View linear_01;
		View linear_02;
	}
}
