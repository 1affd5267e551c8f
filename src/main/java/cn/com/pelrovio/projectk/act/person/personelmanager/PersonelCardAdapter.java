/*
 * Feeds a GroupListView with a person's card, one group per section. Each child is a string of the
 * form label&&&value and is shown as a key/value row, except in group 6, whose children are
 * size&&&path pairs shown as file rows with a type icon. The constructor fixes the group titles
 * from how many child lists it gets, and getGroupCount follows those titles, so the list of lists
 * must have at least that many entries. The same titles feed both the group rows and the pinned
 * header that GroupListView asks for through configureQQHeader and getQQHeaderState.
 */
package cn.com.pelrovio.projectk.act.person.personelmanager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.pubv.grouplist.GroupListView;

import com.androidquery.AQuery;

import java.util.List;

public class PersonelCardAdapter extends BaseExpandableListAdapter implements GroupListView.HeaderInterface{
	private Context context;
	/**
	 * Group captions, indexed by group position. Their length, not the size of childDatas, is the
	 * group count.
	 */
	private String[] titles ;
	private GroupListView listView;
	private List<List<String>> childDatas;
	/**
	 * childDatas is kept by reference, so a caller that mutates it and then calls
	 * notifyDataSetChanged sees the change. Exactly 6 lists give six titles; any other count adds
	 * a seventh caption for the attachment group.
	 */
	public PersonelCardAdapter(Context context, GroupListView listView, List<List<String>> childDatas) {
		super();
		this.context = context;
		this.listView = listView;
		this.childDatas = childDatas;
		if (childDatas.size() == 6) {
			titles = new String[]{"职位信息","学历技能信息","档案信息","用工信息","联系信息","其他"};
		}else {
			titles = new String[]{"职位信息","学历技能信息","档案信息","用工信息","联系信息","其他","附加信息"};
		}
	}
	
	@Override
	public void configureQQHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		// Fills the pinned header with the caption of the group the list is currently scrolled
		// into.
		TextView name = (TextView) header.findViewById(R.id.contact_org_addapter_name);
		name.setText(titles[groupPosition]);
	}
	@Override
	public String[] getChild(int groupPosition, int childPosition) {
		// Splits on the literal separator. String.split drops trailing empty strings, so
		// "label&&&" yields one element and is shown with an empty value.
		return childDatas.get(groupPosition).get(childPosition).split("&&&");
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		String[] data = getChild(groupPosition, childPosition);
		View view = null;
		// convertView is never reused here; each call inflates the layout that matches its group.
		if (groupPosition != 6) {
			view = LayoutInflater.from(context).inflate(R.layout.personel_frag_card_item, null);
			TextView txtkey = (TextView) view.findViewById(R.id.txt_key);
			TextView txtvalue = (TextView) view.findViewById(R.id.txt_value);
			if (data.length == 2) {
				txtkey.setText(data[0]);
				// The placeholder text is the marker the fragment's click handler looks for; here
				// it only changes the value's colour.
				if (data[1].equals("输入密码查看")) {
					txtvalue.setTextColor(context.getResources().getColor(R.color.light_blue));
				}else {
					txtvalue.setTextColor(Color.parseColor("#333333"));
				}
				// A value equal to the literal text "null" is shown as blank.
				if (data[1].equals("null")) {
					txtvalue.setText("");
				}else {
					txtvalue.setText(data[1]);
				}
			}else {
				txtkey.setText(data[0]);
				txtvalue.setText("");
			}
		}else {
			view = LayoutInflater.from(context).inflate(R.layout.document_item, null);
			
			view.findViewById(R.id.doc_filedir_layout).setVisibility(View.GONE);
			view.findViewById(R.id.doc_file_layout_fav).setVisibility(View.GONE);
			view.findViewById(R.id.doc_file_layout).setVisibility(View.VISIBLE);
			AQuery mAq = new AQuery(view);
			// Keeps the text after the last '/', or the whole string when there is none, because
			// lastIndexOf returns -1 and -1+1 is 0. For example, "a/b/report.xlsx" gives
			// "report.xlsx".
			String filename = data[1].substring(data[1].lastIndexOf("/")+1);
			// Suffixes are matched without a dot and in this order, so the first matching branch
			// wins. For example, "report.xlsx" picks the Excel icon, and an unmatched name falls
			// back to the generic file icon.
			if (filename.endsWith("xlsx") || filename.endsWith("xls")) {
				mAq.id(R.id.doc_file_layout_image).image(R.drawable.icon_excel);
			}else if (filename.endsWith("txt")) {
				mAq.id(R.id.doc_file_layout_image).image(R.drawable.icon_txt);
			}else if (filename.endsWith("docx") || filename.endsWith("doc")) {
				mAq.id(R.id.doc_file_layout_image).image(R.drawable.icon_word);
			}else if (filename.endsWith("pptx") || filename.endsWith("ppt")) {
				mAq.id(R.id.doc_file_layout_image).image(R.drawable.icon_ppt);
			}else if (filename.endsWith("pdf")) {
				mAq.id(R.id.doc_file_layout_image).image(R.drawable.icon_pdf);
			}else if (filename.endsWith("jpg") || filename.endsWith("jpeg") 
					|| filename.endsWith("png")|| filename.endsWith("bmp")) {
				mAq.id(R.id.doc_file_layout_image).image(R.drawable.icon_pic);	
			}else if (filename.endsWith("wav") || filename.endsWith("mp3")
					|| filename.endsWith("wma")|| filename.endsWith("amr")) {
				mAq.id(R.id.doc_file_layout_image).image(R.drawable.icon_audio);	
			}else if (filename.endsWith("avi") || filename.endsWith("3gp")
					|| filename.endsWith("mp4")|| filename.endsWith("mpg")
					|| filename.endsWith("mpeg")|| filename.endsWith("rm")
					|| filename.endsWith("rmvb")|| filename.endsWith("wmv")
					|| filename.endsWith("dat")|| filename.endsWith("ts")
					|| filename.endsWith("asx")) {
				mAq.id(R.id.doc_file_layout_image).image(R.drawable.icon_vedio);	
			}else if (filename.endsWith("rar") || filename.endsWith("zip")) {
				mAq.id(R.id.doc_file_layout_image).image(R.drawable.icon_rar);
			}else {
				mAq.id(R.id.doc_file_layout_image).image(R.drawable.icon_file);
			}
			mAq.id(R.id.doc_file_layout_text).text(filename);
			mAq.id(R.id.doc_file_layout_publisher).visibility(View.GONE);
			// data[0] must be a decimal byte count. Integer division by 1024 rounds down, so 2048
			// shows 大小:2KB and 1000 shows 大小:0KB; a non-numeric value throws
			// NumberFormatException.
			mAq.id(R.id.doc_file_layout_filesize).text("大小:"+(Long.valueOf(data[0])/1024)+"KB");
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childDatas.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return titles[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return titles.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		View view = convertView;
		// Group rows, unlike child rows, reuse convertView, so every visibility and image is set
		// on each call to clear state left from another group.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.contact_group_title_addapter, null);
		}
		
		ImageView groupIcon = (ImageView) view.findViewById(R.id.contact_org_addapter_t_image);
		View cameraImage = view.findViewById(R.id.contact_org_addapter_image);
		cameraImage.setVisibility(View.GONE);
		if (isExpanded) {
			//展开
			groupIcon.setImageResource(R.drawable.icon_daojiao);
		}else {
			groupIcon.setImageResource(R.drawable.icon_jiao);
		}
		
		TextView name = (TextView) view.findViewById(R.id.contact_org_addapter_name);
		name.setText(getGroup(groupPosition));
		
		view.findViewById(R.id.contact_org_addapter_t_time).setVisibility(View.GONE);
		return view;
	}

	@Override
	public int getQQHeaderState(int groupPosition, int childPosition) {
		// 2: header pushed up, 0: header gone, 1: header visible
		final int childCount = getChildrenCount(groupPosition);
		// The last child of a group returns 2 so the next group's row can push the header up. The
		// group row itself (childPosition -1) hides the header only while that group is collapsed.
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return true;
	}

}
