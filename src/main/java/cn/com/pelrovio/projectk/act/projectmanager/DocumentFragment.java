/*
 * Lists the documents of one project folder in a pull-to-refresh list and opens a chosen one.
 * Creating the view starts a refresh, whose listener fetches the list for the folder id held by
 * the ProjectListBean and installs a new DocumentListAdp. Tapping a row asks the server for that
 * document's file address and opens ShowPDF with it. The listDocument field is shared by both
 * paths: each refresh replaces it, and taps index into the latest one.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.document_center.ShowPDF;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Document_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint warning is suppressed because the fragment takes its bean through a constructor
 * argument and not through arguments.
 */
@SuppressLint("ValidFragment")
public class DocumentFragment extends Fragment{
	
	private AQuery aq;
	
	private List<Document_bean> listDocument=new ArrayList<Document_bean>();
	private PullToRefreshListView listview;
	private FrameLayout listviewLay;
	private DocumentListAdp adp;
	/**
	 * Source of the folder id for every list request; it is set only by the constructor.
	 */
	private ProjectListBean bean;
	
	public DocumentFragment(ProjectListBean bean){
		this.bean=bean;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflates against the container without attaching, so the layout's own parameters apply
		// and the fragment manager adds the view.
		View v = inflater.inflate(R.layout.document_parent, container, false);
             
		// This AQuery is bound to the fragment's root view, so the id lookups below resolve inside
		// it, and it also sends both requests.
		aq = new AQuery(v);
		aq.id(R.id.title_document).text("项目文档");
		
		listview=(PullToRefreshListView) v.findViewById(R.id.listview_document);
		listviewLay=(FrameLayout) v.findViewById(R.id.doc_list_listview_lay);
		
		aq.id(R.id.back_document).image(R.drawable.pub_back_xml);
		aq.id(R.id.back_document).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		aq.id(R.id.title_right).visibility(View.INVISIBLE);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The pull-to-refresh list counts its header row in the position, so one is
				// subtracted to index listDocument; a tap on the first document (position 1) opens
				// index 0.
				downloadPDF(position-1);
			}
		});
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
				        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
				                | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Every pull, including the one started programmatically below, reloads the whole
				// list for this folder.
				getDocumentList(DocumentFragment.this.bean.getFolder_id());
			}
		});
		listview.setFailureLoadBg(R.drawable.pub_connectfailed, "网络加载失败,请尝试刷新!");
		listview.setAdapter(null);
		// Starting the refresh here triggers the refresh listener, which performs the first load.
		listview.setRefreshing();
		return v;
	}
	
	
	/**
	 * Fetches the file address for the document at this index of listDocument and opens it in
	 * ShowPDF; a loading dialog is shown until the reply arrives.
	 */
	public void downloadPDF(final int position){
		ProgressDialogUtils.showProgress("加载中...", getActivity());
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		// The index must be valid in the current listDocument; it comes from a tap on the adapter
		// built from this same list.
		params.put("documents_id", listDocument.get(position).getDocuments_id());
		
		aq.ajax(HttpAddress.DOCUMENT_DOWNLOAD, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						// The dialog is hidden first so it closes on every outcome, including
						// failures.
						ProgressDialogUtils.hideProgress();
						if (status.getCode() == 200 && json != null) {
								Log.i("downloadPDF",json);
								// Strips a byte-order mark, which would otherwise stop JSONObject
								// from parsing the body.
								json=json.replace("\ufeff", "");
								try {
									JSONObject jobject=new JSONObject(json);
									if(jobject.getInt("code")==0){
										JSONObject data=jobject.getJSONObject("data");
										
										Intent intent=new Intent(getActivity(),ShowPDF.class);
										intent.putExtra("url", data.getString("file_url"));
										// The document's file_read value goes with the URL so
										// ShowPDF receives both.
										intent.putExtra("file_read",listDocument.get(position).getFile_read());
										startActivity(intent);
									}else{
										// A non-zero code is turned into text and shown through
										// ShowServiceMessage.
										ShowServiceMessage.Show(getActivity(),""+ jobject.getInt("code"));
									}
								} catch (Exception e) {
									Log.getStackTraceString(e);
								}
								
						} else {
							Toast.makeText(getActivity(),R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	
	/**
	 * 请求文档列表数据
	 * @param folder_id --文件夹ID
	 */
	public void getDocumentList(int folder_id) {

		// Request parameters: type 1 and an empty dir_path are sent with the folder id and the
		// login token.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("type", 1);
		params.put("folder_id", folder_id);
		params.put("dir_path", "");
		aq.ajax(HttpAddress.DOCUMENT_LIST, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String json,
							AjaxStatus status) {

						// Both branches end the refresh, so the spinner stops whether or not the
						// request succeeds.
						if (status.getCode() == 200 && json != null) {
								listview.onRefreshComplete();
								Log.d("======DOCUMENT_LIST=========",json);
								try {
									JSONObject jsonObject = new JSONObject(json);
									if (jsonObject.getInt("code") == 0) {
										JSONObject data = jsonObject.getJSONObject("data");
										// Replacing the field, instead of filling the old list, is
										// what lets downloadPDF index the list the new adapter
										// shows.
										listDocument = Document_bean.str2List(data.getString("documents_list"));
										// An empty list shows the no-data background; otherwise
										// the plain body color replaces any earlier failure
										// background.
										if(listDocument.size()==0){
											listview.setFailureLoadBg(R.drawable.pub_fauseload_icon,"没有更多数据!");
									}else{
										listview.setBackgroundColor(getResources().getColor(R.color.body_bg));
									}
									// A fresh adapter is built on each refresh, with type 1 and
									// isFirstPage true, and given the frame that holds expanded
									// sub-views.
									adp = new DocumentListAdp(getActivity(),
											listDocument, listview.getRefreshableView(),1,listviewLay,true);

									listview.setAdapter(adp);
									} else {
										ShowServiceMessage.Show(getActivity(),""+ jsonObject.getInt("code"));
										}

								} catch (JSONException e) {
									e.printStackTrace();
								}

						} else {
							listview.onRefreshComplete();
							// On a failed request the list shows the connection-failed background
							// and prompt.
							listview.setFailureLoadBg(R.drawable.pub_connectfailed, "网络加载失败,请尝试刷新!");
						}
					}
				});
	}
	
	public static List<DocumentListSub> SubViews = new ArrayList<DocumentListSub>();
}
