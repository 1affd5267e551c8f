/*
 * Opens the member-selection screen in multi-choice mode by adding MULTI_CHOICE_KEY=true to its
 * own intent before the parent's onCreate runs.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.os.Bundle;

import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;

/**
 * 多选同事：就是同事选择页的多选模式，确定后返回 RESULT_OK 和 "selectMembers"（HashSet&lt;SortModel&gt;）。
 */
public class MemberListActivity extends ActMemberSelect {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra(MULTI_CHOICE_KEY, true);
		super.onCreate(savedInstanceState);
	}
}
