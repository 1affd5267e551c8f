/*
 * Shows the user's to-do items in a drag-sortable list loaded from the server, and adds new items
 * typed into a text box. The list, adapter, drop and remove listeners and both network callbacks
 * all share mListdata, and index positions in it match the rows on screen. The order of item ids
 * is saved to SharedPreferences in onDestroy and reapplied by getOrderedTodo when the next load
 * returns. Dragging starts only from the left fifth of a row, and flinging a row goes through
 * onRemove, which acts on the item's operate status.
 */
package cn.com.pelrovio.projectk.act.todo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Todo_DoEvent;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ToDoListAct extends BaseActivity {
	AQuery aq;
	ToDoListAdp mAdapter;
	DragSortListView mListView;
	List<Todo_DoEvent> mListdata = new ArrayList<Todo_DoEvent>();
	EditText mEdt_new;

	private static final String SPF_TODO_ORDER = "todo_order";
	private static final String SPF_FIELD = "order";

	/**
	 * 获取待办事项的顺序
	 */
	final List<Todo_DoEvent> getOrderedTodo(List<Todo_DoEvent> datas) {
		if (datas.size() < 2)
			return null;
		List<Todo_DoEvent> temInfoList = new ArrayList<Todo_DoEvent>();

		SharedPreferences sharedPreferences = getSharedPreferences(
				SPF_TODO_ORDER, Context.MODE_PRIVATE);
		String saveData = sharedPreferences.getString(SPF_FIELD, "");
		// An empty saved string splits into one empty element, so a missing or one-id record also
		// falls into the null branch below.
		String[] savedIds = saveData.split("-");
		if (savedIds == null || savedIds.length < 2)
			return null;
		for (String id : savedIds) {
			for (Todo_DoEvent todo_DoEvent : datas) {
				if (id.equals(todo_DoEvent.getTodolist_id() + ""))
					temInfoList.add(todo_DoEvent);
			}
		}
		for (Todo_DoEvent todo_DoEvent : datas) {
			// Because each unknown item is inserted at index 0, several unknown items end up in
			// reverse of their server order.
			if (!temInfoList.contains(todo_DoEvent))
				temInfoList.add(0, todo_DoEvent);
		}
		return temInfoList;
	}

	// 拖拽功能-------start-------
	private void getToDoList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		params.put("status", -1);
		params.put("offset", 0);
		// The large page size asks for every item in a single request, starting at offset 0.
		params.put("per_page", 100000);
		aq.ajax(HttpAddress.TODOLIST, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						JSONObject jsonObject;

						if (object != null) {
							Log.i("====TODOLIST===", object.toString());
							try {
								jsonObject = new JSONObject(object);
							} catch (JSONException e) {
								// When the whole body does not parse, it retries once with the
								// first character dropped, and gives up silently if that fails
								// too.
								try {
									jsonObject = new JSONObject(object
											.substring(1));
								} catch (JSONException e1) {
									e1.printStackTrace();
									return;
								}
							}
							try {
								if (jsonObject.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(), ""
											+ jsonObject.getInt("code"));
									return;
								}
								List<Todo_DoEvent> datas = Todo_DoEvent
										.json2list(jsonObject
												.getString("data"));
								List<Todo_DoEvent> newDatas = getOrderedTodo(datas);
								if (newDatas != null)
									mListdata.addAll(newDatas);
								else
									mListdata.addAll(datas);
								mAdapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	/**
	 * 拖拽的监听
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				Todo_DoEvent item = mListdata.get(from);
				mListdata.remove(from);
				mListdata.add(to, item);
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * 删除的监听
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which, int action) {

			Todo_DoEvent item = mAdapter.getItem(which);
			if (item.getOperateStatue() == 0) {
				// With status 0 and item status 1, the row is dropped locally and a delete for its
				// id is sent to the server.
				if (item.getStatus() == 1) {
					mAdapter.removeItem(which);
					SetServerChange.deleteEvent(getActivity(),
							item.getTodolist_id());
				}

				else {
					// Otherwise a real fling action is stored as the item's operate status, and
					// ACTION_NONE leaves it unchanged.
					if (action != DragSortListView.ACTION_NONE) {
						item.setOperateStatue(action);
					}

				}

			} else if (item.getOperateStatue() == 2) {
				// In status 2, ACTION_NONE removes the row, and either way the status returns to
				// 0.
				if (action == DragSortListView.ACTION_NONE) {
					mAdapter.removeItem(which);
				}
				item.setOperateStatue(0);
			} else if (item.getOperateStatue() == 1) {
				// In status 1, each pending value is copied over only if its change flag is set,
				// then all flags are cleared so they cannot be applied twice.
				if (item.getIs_importantChange())
					item.setIs_important(item.getIs_important_c());

				if (item.getIs_urgentChange())
					item.setIs_urgent(item.getIs_urgent_c());
				if (item.getIs_tip_time())
					item.setTip_time(item.getTip_time_c());

				item.setIs_importantChange(false);
				item.setIs_urgentChange(false);
				item.setIs_tip_time(false);
				item.setOperateStatue(0);
			}
			mAdapter.notifyDataSetChanged();

		}
	};

	/**
	 * Saves ids joined by "-" in list order. An empty list stores an empty string, which
	 * getOrderedTodo treats as having no saved order.
	 */
	private void settoDoOrder(List<Todo_DoEvent> datas) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				SPF_TODO_ORDER, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sharedPreferences.edit();
		StringBuilder stringBuilder = new StringBuilder();
		for (Todo_DoEvent todo_DoEvent : datas) {
			stringBuilder.append(todo_DoEvent.getTodolist_id() + "-");
		}

		if (stringBuilder.length() != 0)
		{
			stringBuilder.deleteCharAt(stringBuilder.length() - 1); // 去掉末尾多余的分隔符
		}
		Log.e("========StringBuilder========", stringBuilder.toString());
		e.putString(SPF_FIELD, stringBuilder.toString());
		// commit writes synchronously, so the order is stored before the activity finishes tearing
		// down.
		e.commit();
	}

	private class MyDSController extends DragSortController {
		DragSortListView mDslv;

		public MyDSController(DragSortListView dslv) {
			super(dslv);

			mDslv = dslv;
		}

		@Override
		public View onCreateFloatView(int position) {
			// A new row view is built each time (no convertView), so the floating copy does not
			// share a view with the list.
			return mAdapter.getView(position, null, mDslv);
		}

		@Override
		public void onDestroyFloatView(View floatView) {
			// do nothing
		}

		@Override
		public int startDragPosition(MotionEvent ev) {
			int res = super.dragHandleHitPosition(ev);
			int width = mDslv.getWidth();
			int x = (int) ev.getX();
			// 只有在列表左侧五分之一的区域内才能开始拖拽
			if (x >= width / 5)
				res = DragSortController.MISS;
			return res;
		}
	}

	/**
	 * 创建拖拽的controller
	 */
	public DragSortController buildController(DragSortListView dslv) {
		MyDSController controller = new MyDSController(dslv);

		// Fling removal routes swiped rows to onRemove instead of deleting them directly.
		controller.setRemoveMode(DragSortController.FLING_REMOVE);
		controller.setRemoveEnabled(true);
		controller.setSortEnabled(true);
		return controller;
	}

	DragSortController mController;

	// 拖拽功能------end-------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.todo_list);
		super.onCreate(savedInstanceState);
		setTitle(R.string.todo_thing);
		aq = new AQuery(getActivity());
		mEdt_new = (EditText) findViewById(R.id.todo_new);
		mListView = ((DragSortListView) ((android.widget.ListView) aq.id(
				R.id.todo_list).getView()));

		mController = buildController(mListView);

		mListView.setFloatViewManager(mController);
		mListView.setOnTouchListener(mController);
		mListView.setDragEnabled(true);

		mListView.setDropListener(onDrop);
		mListView.setRemoveListener(onRemove);

		// The request is sent before mAdapter exists. The callback uses mAdapter when the response
		// arrives, after the assignment on the next line.
		getToDoList();
		mAdapter = new ToDoListAdp(mListdata, this, mListView);
		mListView.setAdapter(mAdapter);
		setRightButtonListener(R.drawable.button_ensure_xml,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String content = mEdt_new.getText().toString();
						// Text longer than 50 characters is ignored without a message. The watcher
						// below turns such text gray to match this limit.
						if (content.length() <= 50) {
							ProgressBar_util.startProgressDialog(getActivity());
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("token", Login_util.getInstance()
									.getToken(getActivity()));
							params.put("source", "3");
							params.put("is_important", 1);
							params.put("is_urgent", 1);
							params.put("content", content);
							aq.ajax(HttpAddress.TODOLIST_ADD, params,
									String.class, new AjaxCallback<String>() {
										@Override
										public void callback(String url,
												String object, AjaxStatus status) {

											JSONObject jsonObject;
											ProgressBar_util
													.stopProgressDialog();
											if (object != null) {
												Log.i("====TODOLIST_ADD===",
														object.toString());
												try {
													jsonObject = new JSONObject(
															object);
												} catch (JSONException e) {
													try {
														jsonObject = new JSONObject(
																object.substring(1));
													} catch (JSONException e1) {
														e1.printStackTrace();
														return;
													}
												}

												try {
													if (jsonObject
															.getInt("code") != 0) {
														ShowServiceMessage
																.Show(getActivity(),
																		""
																				+ jsonObject
																						.getInt("code"));
														return;
													}

													Todo_DoEvent event = new Gson()
															.fromJson(
																	jsonObject
																			.getString("data"),
																	Todo_DoEvent.class);

													// The new item goes to the top of the list, so it is
													// also saved first when the order is written in
													// onDestroy.
													mListdata.add(0, event);
													mAdapter.notifyDataSetInvalidated();
													// Clearing the box fires the watcher, which hides
													// the confirm button again.
													mEdt_new.setText("");

												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
									});
						}
					}
				});
		// The confirm button starts hidden because the box starts empty.
		aq.id(R.id.title_right).visibility(View.GONE);
		mEdt_new.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
				// The button is shown only while there is text.
				if (text.toString().equals("")) {
					aq.id(R.id.title_right).visibility(View.GONE);

				} else {
					aq.id(R.id.title_right).visibility(View.VISIBLE);
				}
				if (text.toString().length() > 50) {
					mEdt_new.setTextColor(getResources().getColor(R.color.gray));
				} else {
					mEdt_new.setTextColor(getResources().getColor(
							R.color.black));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The order is saved after the super call, from whatever mListdata holds at that moment,
		// including drags and additions made in this session.
		settoDoOrder(mListdata);
	}

}
