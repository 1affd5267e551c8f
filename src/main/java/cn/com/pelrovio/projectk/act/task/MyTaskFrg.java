/*
 * Lists the tasks assigned to the current user in a pull-to-refresh list, with rows built from the
 * inherited listDatas list by an adapter created in the constructor. Row handling and status
 * handling mirror AllocationTaskFrg, but this class uses the taskitme layout and shows
 * getMember_name in the name field.
 */
package cn.com.pelrovio.projectk.act.task;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.TaskBean;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class MyTaskFrg extends TaskFrg {

	/**
	 * listDatas and adapter are inherited fields, set here so that setAdapter has an adapter to
	 * attach.
	 */
	public MyTaskFrg(String title) {
		// TYPE_MY_TASK selects the tasks assigned to me.
		super(0, title, TaskAct.TYPE_MY_TASK);
		listDatas = new ArrayList<TaskBean>();
		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return listDatas.size();
			}

			@Override
			public TaskBean getItem(int position) {
				return listDatas.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View v, ViewGroup parent) {
				if (v == null) {
					// Inflates only when no recycled row is passed in. getActivity() must be
					// non-null at this point.
					v = LayoutInflater.from(getActivity()).inflate(R.layout.taskitme, null);
				}
				TaskBean taskbean = getItem(position);
				AQuery aq = new AQuery(v);
				Button btnvalue = aq.id(R.id.btn_mytaskitem).getButton();
				// Status 0 and status 1 each set their own text and background. Other values leave
				// the button unchanged, so a recycled row keeps its previous look.
				if (taskbean.getStatus() == 0) {
					btnvalue.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_tongyi_xml));
					btnvalue.setText(getActivity().getString(R.string.ing));
				} else if (taskbean.getStatus() == 1) {
					btnvalue.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_blue_corner_xml));
					btnvalue.setText(getActivity().getString(R.string.over));
				}
				aq.id(R.id.content_mytaskitem).getTextView().setText(taskbean.getSubject());
				aq.id(R.id.starttime_mytaskitem).getTextView().setText(taskbean.getStart_datetime());
				aq.id(R.id.username_mytaskitem).getTextView().setText(taskbean.getMember_name());
				aq.id(R.id.endtime_mytaskitem).getTextView().setText(taskbean.getEnd_datetime());
				return v;
			}
		};
	}

	@Override
	public void setAdapter(PullToRefreshListView lv) {
		lv.setAdapter(adapter);
	}
}
