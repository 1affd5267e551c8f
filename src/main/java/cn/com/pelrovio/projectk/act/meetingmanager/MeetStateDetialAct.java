/*
 * Shows a title and an HTML body passed as the "title" and "content" intent extras; the "type"
 * extra picks the window title from one of two string resources, with its last character removed.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.os.Bundle;
import android.text.Html;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;

/*
 * 状态详情
 * 
 */
public class MeetStateDetialAct extends BaseActivity {

	AQuery mAq;
	private void initdata()
	{
		mAq.id(R.id.meeting_title).text(getIntent().getStringExtra("title"));
		// Html.fromHtml renders the markup as styled text instead of showing raw tags.
		mAq.id(R.id.meeting_state_detail).text(Html.fromHtml(getIntent().getStringExtra("content")));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		setContentView(R.layout.meetingmanager_statedetial);
		super.onCreate(savedInstanceState);
		mAq=new AQuery(this.getActivity());
		//获取状态种类
		if(getIntent().getIntExtra("type",0)==0)
		{
			String in_words=getString(R.string.meeting_state);
			// The substring drops the final character; an empty resource string would give an end
			// index of -1 and throw.
			setTitle(in_words.substring(0, in_words.length()-1));
			
		}
		else
		{
			String in_words=getString(R.string.meeting_record); 
			setTitle(in_words.substring(0, in_words.length()-1));
		}
		initdata();
		
	}

}
