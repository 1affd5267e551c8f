/*
 * Shows one member's card. onCreateView builds the list with a pinned header, wires the password
 * panel and starts a request; the reply is parsed into a PersonCardBean, and initData flattens it
 * into listDatas, the list of label&&&value lists the adapter shares by reference. Rows whose
 * value asks for a password open a panel, and when the MD5 of the typed password matches the
 * bean's profile_view_password, initData runs again with psdSucc true. member_id comes from the
 * constructor or, after recreation, from the saved state, and must be set before the request is
 * sent.
 */
package cn.com.pelrovio.projectk.act.person.personelmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.grouplist.GroupListView;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PersonelCardFrag extends Fragment {
	/**
	 * Static, so it is shared across instances; each successful load overwrites it with the loaded
	 * member's profile_view_password.
	 */
	public static String Profile_view_password ="";
	AQuery mAq;
	ProgressBar mProgressbar;
	private String member_id;
	PersonelCardAdapter adapter;
	GroupListView listView;
	List<List<String>> listDatas = new ArrayList<List<String>>();
	
	
	/**
	 * The no-argument constructor lets the framework recreate the fragment; member_id is then
	 * restored in onCreateView from the saved state.
	 */
	public PersonelCardFrag() {
	}
	
	public PersonelCardFrag(String member_id) {
		this.member_id = member_id;
	}
	
	private void getPersonelCard() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("view_member_id", member_id);
		mAq.ajax(HttpAddress.PERSONELMANAGER_CARD, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						// A reply can arrive after the fragment is detached; getActivity() is then
						// null and nothing in the view is touched.
						if (getActivity() == null) {
							return;
						}
						mProgressbar.setVisibility(View.GONE);
						if (object == null) {
							// 连接出错
							Toast.makeText(getActivity(),R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
							return;
						}
						Log.e("========PERSONELMANAGER_CARD=========", member_id);
						// Removes a leading byte-order mark U+FEFF, which would otherwise stop
						// JSONObject from finding the opening brace.
						object = object.replace("\ufeff", "");
						try {
							JSONObject json = new JSONObject(object);
							int code = json.getInt("code");
							if (code == 0) {
								String data = json.getJSONObject("data").getString("member_info");//人员信息
								Gson gson = new Gson();
								personCardBean =gson.fromJson(data, PersonCardBean.class);
								// Copies the stored value into the static field so code outside
								// this fragment can read it.
								PersonelCardFrag.Profile_view_password = personCardBean.getProfile_view_password();
								initData(false);
							}else {
								// Any non-zero code is handed to ShowServiceMessage as a string. A
								// JSONException is only printed, which leaves the list empty with
								// the progress bar already hidden.
								ShowServiceMessage.Show(getActivity(),json.getString("code"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
	
	PersonCardBean personCardBean;
	/**
	 * Rebuilds listDatas in place, in the same order as the adapter's titles, so the adapter's
	 * reference stays valid. psdSucc is passed to the record and recruitment getters and is true
	 * only after the password check passes.
	 */
	private void initData(boolean psdSucc) {
		listDatas.clear();
		listDatas.add(personCardBean.getPositionInfo());
		listDatas.add(personCardBean.getGraduationInfo());
		listDatas.add(personCardBean.getRecordInfo(psdSucc));
		listDatas.add(personCardBean.getRecruitmentInfo(psdSucc));
		listDatas.add(personCardBean.getRelationInfo());
		listDatas.add(personCardBean.getExtra_field_infos());
		List<String> memberFiles =personCardBean.getMemberFiles();
		// The files group is added only when there are files, which makes seven lists. That count
		// is what makes the adapter create the seventh title and render group 6 as file rows.
		if (memberFiles.size()>0) {
			listDatas.add(memberFiles);
		}
		
		// The adapter is created on the first load only and its titles are fixed then; later calls
		// just notify it.
		if (adapter == null) {
			adapter = new PersonelCardAdapter(getActivity(), listView, listDatas);
			listView.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// When the fragment was built through the no-argument constructor, member_id is recovered
		// from the saved state.
		if (member_id == null && savedInstanceState != null) {
			member_id = savedInstanceState.getString("member_id");
		}
		View view = inflater.inflate(R.layout.personel_frag_card, null);
		mAq = new AQuery(view);
		listView = (GroupListView) view.findViewById(R.id.contacts_group_listview);
		// A title row set as the list's pinned header; its camera image and time are hidden to
		// match the group rows.
		View contanctView = getActivity().getLayoutInflater().inflate(R.layout.contact_group_title_addapter, null);
		contanctView.findViewById(R.id.contact_org_addapter_image).setVisibility(View.GONE);
		contanctView.findViewById(R.id.contact_org_addapter_t_time).setVisibility(View.GONE);
		listView.setHeaderView(contanctView);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				String[] data = listDatas.get(groupPosition).get(childPosition).split("&&&");
				if (data.length > 1) {
					// Only rows whose value contains the password prompt open the panel. Returning
					// false leaves default click handling in place.
					if (data[1].contains("输入密码")) {//查看密码
						final Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
						mAq.id(R.id.linlay_psd).getView().setAnimation(animation);
						mAq.id(R.id.linlay_psd).visibility(View.VISIBLE);
						animation.start();
					}
				}
				return false;
			}
		});
		
		mAq.id(R.id.bt_ensure).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 隐藏键盘
				((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(mAq.id(R.id.edt_psd).getView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				String psd  =mAq.id(R.id.edt_psd).getText().toString();
				// The typed text is hashed with MD5 and compared to the stored value. A match
				// reloads the lists with psdSucc true and hides the panel; a mismatch shows a
				// toast and keeps the panel open.
				String MD5 = Basic_Util.getInstance().MD5_Encryption(psd);
				if (MD5.equals(personCardBean.getProfile_view_password())) {
					initData(true);
					final Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
					mAq.id(R.id.linlay_psd).getView().setAnimation(animation);
					mAq.id(R.id.linlay_psd).visibility(View.GONE);
					animation.start();
				}else {
					Toast.makeText(getActivity(), "查看密码错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Tapping the panel layout itself fades it out without checking the password.
		mAq.id(R.id.linlay_psd).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
				mAq.id(R.id.linlay_psd).getView().setAnimation(animation);
				mAq.id(R.id.linlay_psd).visibility(View.GONE);
				animation.start();
			}
		});
		// Assigned before the request starts, because the callback hides it.
		mProgressbar = (ProgressBar) view.findViewById(R.id.pub_progress);
		getPersonelCard();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so a recreated instance can resume with the same member.
		outState.putString("member_id", member_id);
	}

	
}
