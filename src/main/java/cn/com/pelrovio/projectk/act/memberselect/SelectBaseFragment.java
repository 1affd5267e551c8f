/*
 * Base fragment holding selectable departments, groups, external contacts and members, and
 * gathering the chosen ones into the single set mSelectMembers. getSelectDatas picks which
 * gatherer runs from the runtime class name, so each listed subclass fills the matching list.
 * Entries from earlier calls stay in the set.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.support.v4.app.Fragment;

import cn.com.pelrovio.projectk.act.contacts.NewContact;

import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SelectBaseFragment  extends Fragment {
	
	protected List<DepartBean> mDepartments = new ArrayList<DepartBean>();
	protected List<GroupBean> mGroups = new ArrayList<GroupBean>();
	protected List<NewContact> mContacts = new ArrayList<NewContact>();
	protected HashSet<SortModel> mSelectMembers = new HashSet<SortModel>();
	protected ArrayList<SortModel> members = new ArrayList<SortModel>();
	
	/**
	 * Same walk as Memb_Department.getSelectDatas: checked departments become type 1 entries
	 * without visiting children, and only unchecked, unexpanded ones are searched recursively.
	 */
	public HashSet<SortModel> getDepartmentDatas(List<DepartBean> departments) {

		for (DepartBean depart : departments) {
			
			if (depart.isChecked()) {
				SortModel s = new SortModel();
				s.setDepartment_id(depart.getDepartment_id() + "");
				s.setDepartment_name(depart.getDepartment_name());
				s.setType(1);
				mSelectMembers.add(s);
			} else {
				if (!depart.isExpanbled) {
					if (depart.getChilds() != null && depart.getChilds().size() > 0) {
						getDepartmentDatas(depart.getChilds());
					}
				}
			}
		}

		return mSelectMembers;
	}
	
	public void getExternalContactData() {
		for (NewContact contact : mContacts) {
			if (contact.isSeleced()) {
				SortModel s = new SortModel();
				// External contacts become type 3 entries carrying member and company fields,
				// flagged with setUserful(true).
				s.setUserful(true);
				s.setMember_id(String.valueOf((contact.getMember_id())));
				s.setMember_name(contact.getMember_name());
				s.setCompany_id(contact.getCompany_id());
				s.setCompany_name(contact.getCompany_name());
				s.setType(3);
				mSelectMembers.add(s);
			}
		}
	}
	
	public void getGroupDatas() {
		for (GroupBean group : mGroups) {
			if (group.isChecked()) {
				SortModel s = new SortModel();
				s.setGroup_id(group.getGroup_id() + "");
				s.setGroup_name(group.getGroup_name());
				s.setType(2);
				mSelectMembers.add(s);
			}
		}
	}

	public void getPeople() {
		for (SortModel sortModel : members) {
			if (sortModel.getIsSelected()) {
				// Selected members are added as the same objects, not copies.
				mSelectMembers.add(sortModel);
			}
		}
	}
	
	/**
	 * 先用类名来 标识
	 */
	public HashSet<SortModel> getSelectDatas() {
		// Full class names are compared exactly, so a subclass with any other name adds nothing
		// and gets back the set as it stands.
		if (getClass().getName().equals("cn.com.pelrovio.projectk.act.memberselect.AllPeopleFragment")) {
			getPeople();
		} else if (getClass().getName().equals("cn.com.pelrovio.projectk.act.memberselect.DepartmentFragment")) {
			getDepartmentDatas(mDepartments);
		} else if (getClass().getName().equals("cn.com.pelrovio.projectk.act.memberselect.GroupFragment")) {
			getGroupDatas();
		} else if (getClass().getName().equals("cn.com.pelrovio.projectk.act.memberselect.SelectContackExternalFragment")) {
			getExternalContactData();
		}
		return mSelectMembers;
	}
	
}
