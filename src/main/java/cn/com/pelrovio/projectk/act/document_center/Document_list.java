/*
 * Shows one document list, chosen from mine, shared to me, company or favourites by type and
 * is_favorite, and loads it from the server through pull-to-refresh. Each successful load replaces
 * listDocument and builds a new Document_list_adp, which stacks folder sub-lists into listviewLay.
 * The upload button works out its folder context from the topmost stacked sub-list and starts
 * DoucmentUploadAct with request code 101. When that activity returns RESULT_OK, onActivityResult
 * refreshes either the current sub-list or the whole list.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Document_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The system re-creates fragments through the empty constructor, so after re-creation type falls
 * back to 0 and is_favorite to null.
 */
@SuppressLint("ValidFragment")
public class Document_list extends Fragment{
	private int type = 0;
	private PullToRefreshListView listview;
	private List<Document_bean> listDocument = new ArrayList<Document_bean>();
	private Document_list_adp adp;
	public static List<Document_list_sub> SubViews = new ArrayList<Document_list_sub>();
	private Document_list_sub currentSubView;
	private FrameLayout listviewLay;
	private AQuery aq;
	private String is_favorite;
	public Document_list()
	{
		
	}
	public Document_list(int type,String is_favorite)
	{
		this.type = type;
		this.is_favorite = is_favorite;
	}
	 /**
	  * Posts the query and on success swaps in a new list and a new adapter marked as the first
	  * page; the refresh listener always asks for the top level.
	  */
	 public void getDocumentList(final int type,int folder_id,String dir_path,String is_favorite)
	   {
		 Map<String,Object> params = new HashMap<String,Object>();
		 params.put("token", Login_util.getInstance().getToken(getActivity()));
		 params.put("type", type);
		 params.put("folder_id", folder_id);
		 params.put("dir_path", dir_path);
		 // The favourites filter is sent only when set, so a null value asks for the unfiltered
		 // list.
		 if(is_favorite != null)
		 {
			 params.put("is_favorite", is_favorite);
		 }
		 aq.ajax(HttpAddress.DOCUMENT_LIST, params, String.class, new AjaxCallback<String>(){
			 @Override
			public void callback(String url, String json,
					AjaxStatus status) {
				if(status.getCode() == 200 && json != null)
				{
					listview.onRefreshComplete();
					Log.d("======DOCUMENT_LIST=========", json);
					try {
						JSONObject object = new JSONObject(json);
						// A nonzero server code shows its message and leaves the current list and
						// adapter unchanged.
						if(object.getInt("code") !=0)
						{
							ShowServiceMessage.Show(Document_list.this.getActivity(),object.getInt("code")+"");
							
						}
						else
						{
							JSONObject data = object.getJSONObject("data");
							// The item click handler reads from listDocument, so replacing it here
							// keeps clicks in line with the adapter built just below.
							listDocument = Document_bean.str2List(data.getString("documents_list"));
							// An empty result shows the "no more data" background but still
							// installs an adapter, which clears the old rows.
							if(listDocument.size()==0)
							{
								listview.setFailureLoadBg(R.drawable.pub_fauseload_icon,"没有更多数据!");
							}
							else
							{
								listview.setBackgroundColor(getResources().getColor(R.color.body_bg));
								
							}
							 adp = new Document_list_adp(Document_list.this.getActivity(),listDocument,listview.getRefreshableView(),type,listviewLay,true);
							 listview.setAdapter(adp);
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					listview.onRefreshComplete();
					listview.setFailureLoadBg(R.drawable.pub_connectfailed, "网络加载失败,请尝试刷新!");
				}
			 }
		 });
	   }
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRootView = inflater.inflate(R.layout.document_parent, container, false);
		aq = new AQuery(mRootView);
		// Type 0 is "my documents", type 3 is "shared to me" with the upload button hidden, and
		// any other type is the company list.
		if(type == 0)
		{
			aq.id(R.id.title_document).text(R.string.mydocument);
		}else if(type ==3)
		{
			aq.id(R.id.title_right).visibility(View.GONE);
			aq.id(R.id.title_document).text(R.string.sharetome);
		}
		else
		{
			aq.id(R.id.title_document).text(R.string.company_document);
		}
		//我的收藏
		if(is_favorite != null)
		{
			aq.id(R.id.title_right).visibility(View.GONE);
			aq.id(R.id.title_document).text(R.string.my_save_document);
		}
		listview = (PullToRefreshListView) mRootView.findViewById(R.id.listview_document);
		listviewLay = (FrameLayout) mRootView.findViewById(R.id.doc_list_listview_lay);
		aq.id(R.id.back_document).clicked(new View.OnClickListener()
		{
			public void onClick(View arg0) {
				((BaseFragActivity)getActivity()).showSlidmenuMenu();
			}
			
		});
		aq.id(R.id.title_right).clicked(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Document_bean doc = null;
				// More than one child in listviewLay means the adapter has stacked at least one
				// folder sub-list over the base list, and the last child is the topmost.
				if(listviewLay.getChildCount()>1)
				{
					View parentview = listviewLay.getChildAt(listviewLay.getChildCount()-1);
					ListView sublistview = (ListView) parentview.findViewById(R.id.contact_orgizationsub_listview);
					// The topmost sub-list is remembered so that onActivityResult can refresh just
					// that list after the upload.
					currentSubView = (Document_list_sub) sublistview.getTag();
					if(sublistview.getAdapter()!=null)
					{
						// Any item of the open folder's list serves as the folder reference passed
						// to the upload screen.
						doc = (Document_bean) sublistview.getAdapter().getItem(0);
					}
					else
					{
						// When the top sub-list has no adapter, the first visible item of the list
						// beneath it is used instead; with exactly two children that list is the
						// base list.
						if(listviewLay.getChildCount()==2)
						{
							int firstvisible = listview.getRefreshableView().getFirstVisiblePosition();
							doc = (Document_bean) listview.getRefreshableView().getAdapter().getItem(firstvisible);
							 
						}
						else
						{
							View pparentview = listviewLay.getChildAt(listviewLay.getChildCount()-2);
							ListView subpsublistview = (ListView) pparentview.findViewById(R.id.contact_orgizationsub_listview);
							int firstvisible = subpsublistview.getFirstVisiblePosition();
							doc = (Document_bean) subpsublistview.getAdapter().getItem(firstvisible);
							
						}
						
						
					}
					
				}
				else
				{
					// A null currentSubView marks a top-level upload, so the result triggers a
					// full reload.
					currentSubView = null;
				}
				Intent in = new Intent();
				in.putExtra("type", type);
				in.putExtra("Document_bean", doc);
				in.setClass(getActivity(), DoucmentUploadAct.class);
				// Request code 101 is the only code that onActivityResult reacts to.
				startActivityForResult(in, 101);
			};
			
		});
		listview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent in = new Intent(getActivity(),Document_Detail.class);
				// The position is shifted by one to skip the header row that the pull-to-refresh
				// list places before the data.
				in.putExtra(Document_Detail.DOCUMENTBEAN, (Serializable)listDocument.get(position-1));
				startActivity(in);
				
			}
			
		});
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A refresh always reloads the top level: folder 0 with an empty path.
				getDocumentList(type, 0, "",is_favorite);
			}
			
		});
		// The failure background and a null adapter are set up front; setRefreshing then fires
		// onRefresh, which sends the first request.
		listview.setFailureLoadBg(R.drawable.pub_connectfailed, "网络加载失败,请尝试刷新!");
		listview.setAdapter(null);
		listview.setRefreshing();
		return mRootView;
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Activity act = getActivity();
		if (resultCode == Activity.RESULT_OK && requestCode == 101) {
			if(currentSubView != null)
			{
				currentSubView.notifyDataSetChanged();
				
			}
			else
			{
				listview.setRefreshing();
			}

		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
