/*
 * Binds a flat list of DepartBean rows to a ListView, each row with a name, an expand arrow and a
 * checkbox. A row shows the arrow only when it has children, with an image that depends on its
 * expanded flag, and it is indented by (deep_level - 1) * 5 pixels of left padding. Tapping a
 * checkbox changes the shared beans in place and redraws the list. Unchecking is refused while the
 * row's parent, found by matching department_pid to department_id, is checked. A new state is
 * copied to the row's direct children.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;

import java.util.Iterator;
import java.util.List;

public class AdpMemb_Department extends BaseAdapter
{

	Context 		   context;
	List<DepartBean> listdatas;
	public AdpMemb_Department(Context context, List<DepartBean> listdatas) {
		super();
		this.context = context;
		this.listdatas = listdatas;
	}

	@Override
	public int getCount() {
		return listdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.memberselect_department_item, null);
		}
		final AQuery aQuery = new AQuery(convertView);
		final DepartBean bean = listdatas.get(index);

		// INVISIBLE rather than GONE, so leaf rows keep the arrow's space and line up with rows
		// that have one.
		if(bean.getChilds() == null || bean.getChilds().size() == 0){
			aQuery.id(R.id.menberselect_depart_title_array).visibility(View.INVISIBLE);
		}else{
			aQuery.id(R.id.menberselect_depart_title_array).visibility(View.VISIBLE);
			if(bean.isExpanbled()){
				aQuery.id(R.id.menberselect_depart_title_array).image(R.drawable.daojiao);
			}else{
				aQuery.id(R.id.menberselect_depart_title_array).image(R.drawable.youjiao);
			}
			
		}
		((RelativeLayout)aQuery.id(R.id.menberselect_depart_title_layout).
		getView()).setPadding((bean.getDeep_level()-1)*5, 0, 0, 0);
		
		CheckBox cb = aQuery.id(R.id.menberselect_depart_title_checkbox).getCheckBox();
		// The listener is replaced on each bind because rows are recycled. It captures this bind's
		// index and looks the bean up again when clicked.
		cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DepartBean departBean = listdatas.get(index);
				// 上级部门已选中时不允许取消下级部门
				if(departBean.isChecked()){
					for(DepartBean b:listdatas){
						// Scans the whole list for the parent. For example, a checked row with pid
						// 3 stays checked while the row with id 3 is checked.
						if(departBean.getDepartment_pid()==b.getDepartment_id()){
							if(b.isChecked){
								Toast.makeText(context, "请先取消上级部门选中状态！", Toast.LENGTH_SHORT).show();
								// The click has already toggled the CheckBox on screen, so
								// redrawing resets it to the unchanged model state.
								AdpMemb_Department.this.notifyDataSetChanged();
								return;
							}
						}
					}
				}
				// Toggles the row, then gives its new state to the entries of its childs list.
				// Those children's own children are not visited here.
				listdatas.get(index).setChecked(!listdatas.get(index).isChecked());
				if(listdatas.get(index).getChilds() != null){
					for(DepartBean b:listdatas.get(index).getChilds()){
						b.setChecked(listdatas.get(index).isChecked());
					}
				}
				AdpMemb_Department.this.notifyDataSetChanged();
			}
		});
		// Set after the listener. setChecked does not fire an OnClickListener, so binding never
		// changes the data.
		cb.setChecked(listdatas.get(index).isChecked());
		aQuery.id(R.id.menberselect_depart_title_txt).text(bean.getDepartment_name());
		return convertView;
	}

}
