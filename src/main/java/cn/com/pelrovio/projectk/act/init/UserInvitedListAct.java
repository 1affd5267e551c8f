/*
 * Lets a newly registering user build a list of colleagues to invite and upload it. Entries come
 * either from an inline name-and-phone form or from the contact picker in UserSelectAct. The
 * members list is shared by the adapter, the fling-to-remove listener, the picker result handler
 * and the add form, and each change is followed by notifyDataSetChanged. The confirm button
 * serializes members to JSON and posts it with the token from the launching Intent, then moves on
 * to InvitedSucessPageAct when the server answers code 0. With an empty list it instead asks
 * whether to keep inviting or go ahead.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.todo.DragSortController;
import cn.com.pelrovio.projectk.act.todo.DragSortListView;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//   注册用户 邀请公司成员页面
public class UserInvitedListAct extends RegisterBaseActivity {
	/**
	 * Holds whichever menu dialog is showing, either the footer menu or the empty-list prompt;
	 * each item listener dismisses through this field, so it must point at the dialog that is
	 * currently open.
	 */
	private ListItemDialog listDialog;
	AQuery mAq;
	UserSelectAdp mAdapter;
	DragSortListView mListView;
	DragSortController mController;
	/**
	 * Invitees in display order. The same instance is handed to the adapter, so it is only ever
	 * changed in place and never replaced.
	 */
	ArrayList<SortModel> members = new ArrayList<SortModel>();

	private void initWidget() {
		mListView = (DragSortListView) mAq.id(R.id.todo_list).getView();
		// The controller serves both as float view manager and as touch listener so that it
		// receives flings; buildController turns sorting off, so a gesture can only remove a row.
		mController = buildController(mListView);
		mListView.setFloatViewManager(mController);
		mListView.setOnTouchListener(mController);
		mListView.setDragEnabled(true);

		// The footer row opens a two-item menu rather than adding anyone directly.
		View footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.init_userinvitedlist_footer, null);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listDialog = new ListItemDialog(getActivity());
				listDialog.setNoTitle();
				listDialog.setItems(new String[] { "添加成员", "从通讯录选择" },
						new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								listDialog.dismiss();
								// Position 0 reveals the inline add form; any other position
								// launches the contact picker with request code 100, which
								// onActivityResult checks for.
								if (position == 0) {// 添加成员
									mAq.id(R.id.userinvited_addlay).visibility(
											View.VISIBLE);
								} else {
									Intent intent = new Intent();
									intent.setClass(getActivity(), UserSelectAct.class);
									startActivityForResult(intent, 100);
								}
							}
						});
				listDialog.show();
			}
		});
		// Added before setAdapter, which ListView requires for footers on older Android versions;
		// passing false makes the footer non-selectable as a list item, while its own click
		// listener still handles taps.
		mListView.addFooterView(footerView, null, false);
		mListView.setRemoveListener(onRemove);
		mAdapter = new UserSelectAdp(getActivity(), members);
		mListView.setAdapter(mAdapter);
		setRightButtonListener(R.drawable.button_ensure_xml,
				new OnClickListener() {
					public void onClick(View v) {
						// Hides the keyboard and the add form before sending, so neither stays
						// open behind the progress dialog.
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(mAq.id(
								R.id.userinvited_edt_name).getView()
								.getWindowToken(), 0);
						mAq.id(R.id.userinvited_addlay).visibility(View.GONE);
						// members
						JSONArray memberJson = new JSONArray();
						// With no members nothing is uploaded; the else branch offers a choice
						// instead.
						if (members.size() > 0) {
							try {
								int index = 0;
								for (SortModel model : members) {
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("member_name",
											model.getMember_name());
									jsonObject.put("mobile", model.getMobile());
									// The index follows list order, so two members give a
									// two-element array of {"member_name", "mobile"} objects in
									// the same order as the rows.
									memberJson.put(index, jsonObject);
									index++;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ProgressBar_util.startProgressDialog(getActivity());

							Map<String, Object> parameterMap = new HashMap<String, Object>();

							// The token, like userName and password below, is taken unchanged from
							// the Intent that started this screen.
							parameterMap.put("token", getIntent()
									.getStringExtra("token"));
							parameterMap.put("source", "3");
							parameterMap.put("member_data",
									memberJson.toString());
							mAq.ajax(HttpAddress.REGISTER_UPLOADMEMBERS,
									parameterMap, String.class,
									new AjaxCallback<String>() {
										public void callback(String url,
												String jsonInfo,
												AjaxStatus status) {
											ProgressBar_util
													.stopProgressDialog();
											// Stops both progress indicators: the one started just
											// above and the base class's dialog.
											dismissProgressDialog();
											if (jsonInfo != null) {
												Log.e("=======REGISTER_UPLOADMEMBERS===========",
														jsonInfo);
												// Strips a leading U+FEFF byte-order mark, which
												// would otherwise make JSONObject reject the text.
												String json = jsonInfo.replace(
														"\ufeff", "");
												try {
													JSONObject jsonObject = new JSONObject(
															json);
													// Codes other than 0 and 10007 are shown through
													// ShowServiceMessage; 10007 matches neither branch,
													// so no message appears and the page stays open.
													if (jsonObject.getInt("code") != 0
															&& jsonObject
																	.getInt("code") != 10007) {
														ShowServiceMessage.Show(
																getActivity(),
																jsonObject
																		.getString("code"));
													} else if (jsonObject
															.getInt("code") == 0) {
														String failedMobileList = "";
														Intent intent = new Intent(
																getActivity(),
																InvitedSucessPageAct.class);
														// The whole members list is passed on so the next
														// page receives the same invitees.
														intent.putExtra(
																"updatedMembers",
																members);
														intent.putExtra(
																"userName",
																getIntent()
																		.getStringExtra(
																				"userName"));
														intent.putExtra(
																"password",
																getIntent()
																		.getStringExtra(
																				"password"));
														intent.putExtra(
																"token",
																getIntent()
																		.getStringExtra(
																				"token"));
														startActivity(intent);
														// Finishing removes this page from the back stack,
														// so Back from the next page does not return here.
														finish();
														if (!failedMobileList
																.equals("")) {
															failedMobileList = failedMobileList
																	.substring(
																			0,
																			failedMobileList
																					.length() - 2);
															Toast.makeText(
																	getActivity(),
																	failedMobileList
																			+ "以上手机用户添加失败(手机号已被使用)",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}

											} else {
												// A null body means the request produced no result,
												// so only a generic connection error is shown.
												Toast.makeText(getActivity(),
														R.string.toast_public_connecterror,
														Toast.LENGTH_SHORT)
														.show();
											}

										}
									});
						} else {
							listDialog = new ListItemDialog(getActivity());
							listDialog.setNoTitle();
							listDialog
									.setItems(new String[] { "继续邀请公司成员", "进入下一步" },
											new OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view,
														int position, long id) {
													listDialog.dismiss();
													// Position 0 ("continue inviting") only closes the
													// dialog; the other choice moves on without
													// uploading.
													if (position != 0) {
														Intent intent = new Intent(
																getActivity(),
																InvitedSucessPageAct.class);
														intent.putExtra(
																"updatedMembers",
																members);
														intent.putExtra(
																"userName",
																getIntent()
																		.getStringExtra(
																				"userName"));
														intent.putExtra(
																"password",
																getIntent()
																		.getStringExtra(
																				"password"));
														intent.putExtra(
																"token",
																getIntent()
																		.getStringExtra(
																				"token"));
														startActivity(intent);
														finish();
													}
												}
											});
							listDialog.show();
						}

					}
				});
	}

	/**
	 * Builds a controller that allows fling removal only, with sorting disabled.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new MyDSController(dslv);
		controller.setRemoveEnabled(true);
		controller.setSortEnabled(false);
		controller.setRemoveMode(DragSortController.FLING_REMOVE);
		return controller;
	}

	/**
	 * Uses which directly as an index into members and then refreshes the adapter, so adapter
	 * positions and list indexes must stay aligned.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which, int to) {
			members.remove(which);
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Float views are built from the adapter's own row view. Returning -1 from startDragPosition
	 * means a touch never starts a drag, which leaves fling removal as the only gesture.
	 */
	private class MyDSController extends DragSortController {

		DragSortListView mDslv;

		public MyDSController(DragSortListView dslv) {
			super(dslv);
			mDslv = dslv;
		}

		@Override
		public View onCreateFloatView(int position) {

			// Passing null as convertView builds a fresh row view each time instead of reusing a
			// list row.
			return mAdapter.getView(position, null, mDslv);
		}

		@Override
		public void onDestroyFloatView(View floatView) {
		}

		@Override
		public int startDragPosition(MotionEvent ev) {
			return -1;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 matches the contact-picker launch in the footer menu.
		if(resultCode == RESULT_OK && requestCode == 100){
			@SuppressWarnings("unchecked")
			ArrayList<SortModel> selsetPeople = (ArrayList<SortModel>) data.getSerializableExtra("selsetPeople");
			if(selsetPeople == null || selsetPeople.size() ==0)
				return;
			// A picked contact whose mobile already appears in members is flagged not useful and
			// skipped; for example, picking someone typed in earlier with the same number adds
			// nothing.
			for(SortModel newModel : selsetPeople){
				for(SortModel oldModel : members){
					if(newModel.getMobile().equals(oldModel.getMobile()))
						newModel.setUserful(false);
				}
			}
			for(SortModel newModel : selsetPeople){
				if(newModel.isUserful()){
					members.add(newModel);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place while the base
		// class's onCreate runs.
		setContentView(R.layout.init_userinvitedlist);
		super.onCreate(savedInstanceState);
		setTitle("邀请公司成员");
		mAq = new AQuery(getActivity());
		// um and pw are inherited from RegisterBaseActivity and are filled from the launching
		// Intent.
		um = getIntent().getStringExtra("userName");
		pw = getIntent().getStringExtra("password");
		initWidget();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the add form is open, Back closes it and hides the keyboard; only a second press
		// reaches the default handling.
		boolean isSuper = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回键
			if (mAq.id(R.id.userinvited_addlay).getView().getVisibility() == View.VISIBLE) {// 如果添加成员界面没有隐藏
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						mAq.id(R.id.userinvited_edt_name).getView()
								.getWindowToken(), 0);
				mAq.id(R.id.userinvited_addlay).visibility(View.GONE);
			} else {
				isSuper = super.onKeyDown(keyCode, event);
			}
		} else {
			isSuper = super.onKeyDown(keyCode, event);
		}
		return isSuper;
	}

	/**
	 * Handles taps on the add-form overlay, which closes the form, and on its add button.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.userinvited_addlay:
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					mAq.id(R.id.userinvited_edt_name).getView()
							.getWindowToken(), 0);
			mAq.id(R.id.userinvited_addlay).visibility(View.GONE);
			break;
		case R.id.userinvited_bt_add:
			String newPeople = mAq.id(R.id.userinvited_edt_name).getText()
					.toString();
			String phonenumb = mAq.id(R.id.userinvited_edt_phonenumb).getText()
					.toString();
			// An empty name or phone returns silently, leaving the form as it is.
			if (newPeople.equals("") || phonenumb.equals(""))
				return;
			SortModel model = new SortModel();
			model.setMember_name(newPeople);
			model.setMobile(phonenumb);
			// A duplicate mobile number is rejected with a toast, and the entered text is kept.
			for (SortModel people : members) {
				if (people.getMobile().equals(phonenumb)) {
					Toast.makeText(getActivity(), "已添加该手机号的数据", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			members.add(model);
			mAdapter.notifyDataSetChanged();
			// Scrolls to the new last row and clears both fields, leaving the form open for the
			// next entry.
			mListView.setSelection(members.size() - 1);
			mAq.id(R.id.userinvited_edt_name).text("");
			mAq.id(R.id.userinvited_edt_phonenumb).text("");

			break;

		default:
			break;
		}
	}
}
