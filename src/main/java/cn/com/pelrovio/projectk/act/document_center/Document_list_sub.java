/*
 * Builds a view that lists the children of one document folder and opens a detail screen when a
 * row is tapped. The constructor inflates the layout, wires the click listener, tags the ListView
 * with this instance and then loads the data. Loading either reuses the children already cached on
 * the bean or fetches them from DOCUMENT_LIST and stores them back on the bean. As a result, a
 * later instance built from the same bean skips the request. notifyDataSetChanged clears that
 * cache to force a fresh fetch. listdatas is shared by the loader and the click listener, so row
 * positions index the same list the adapter was given.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Document_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Document_list_sub 
{
	private int type; 
	Context context;
	AQuery aq;
	Document_bean bean;
	View mainView;
	private ImageView image;
	ListView listview;
	private FrameLayout frameLay;
	
	public Document_list_sub(Context context,Document_bean bean,int type,FrameLayout frameLay)
	{
		this.context=context;
		aq=new AQuery(context);
		this.bean=bean;
		this.type=type;
		this.frameLay=frameLay;
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		mainView=((Activity)context).getLayoutInflater().inflate(R.layout.document_parent_sub, null);
	
		image=(ImageView) mainView.findViewById(R.id.contact_orgizationsub_image);//标志
		listview=(ListView) mainView.findViewById(R.id.contact_orgizationsub_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				Intent intent=new Intent(context,Document_Detail.class);
				// Valid only after a load has filled listdatas; position maps straight onto that
				// list because the adapter was built from it.
				intent.putExtra(Document_Detail.DOCUMENTBEAN, listdatas.get(position));
				context.startActivity(intent);
			}
		});
		// The tag lets code that holds only the ListView get back to this instance.
		listview.setTag(this);
		
		
		getDepartment_menbers();
	}
	List<Document_bean> listdatas;
	private void getDepartment_menbers()
	{
		// Any non-null child list, even an empty one, counts as cached, so an empty folder shows
		// the toast without a new request.
		if(bean.getChildsBeans()!=null)// 缓存里面取
		{
			listdatas=bean.getChildsBeans();
			if(listdatas.size()==0)
			{
				Toast.makeText(context, "没有下级文件", Toast.LENGTH_LONG).show();
			}
			else
			{
				Document_list_adp	document_list_adp=new Document_list_adp(context,listdatas,listview,type,frameLay,false);
				document_list_adp.setImage(image);
				listview.setAdapter(document_list_adp);
			}
			return;
		}
		
		ProgressBar_util.startProgressDialog(context);
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("source","3");
		params.put("token", Login_util.getInstance().getToken(context));
		params.put("type",type);// 个人文档公司文档 type=0--个人文档
		params.put("folder_id",bean.getDocuments_id());
		params.put("dir_path",bean.getDir_path());// 当前文件路径
		// The callback runs after the request finishes; it stops the progress dialog first so the
		// dialog is closed on every outcome.
		aq.ajax(HttpAddress.DOCUMENT_LIST, params, String.class,new AjaxCallback<String>()
		{

			@Override
			public void callback(String url, String object, AjaxStatus status) 
			{
				ProgressBar_util.stopProgressDialog();
				Log.e("=======DOCUMENT_LIST==========", String.valueOf(object));
				// A null body means nothing usable came back, so only the connection-error toast
				// is shown.
				if (object==null)
				{
					Toast.makeText(context, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				}
				else
				{
					JSONObject obj=null;
					try {
						obj=new JSONObject(object);
					} catch (JSONException e) {
						try {
							// If the first parse fails, one leading character is dropped and
							// parsing is retried, covering a body prefixed by a stray character.
							// If the retry also fails, the method returns silently.
							obj = new JSONObject(object.substring(1));
						} catch (JSONException e1) {
							e1.printStackTrace();
							return;
						}
					}
					try {
						int code=obj.getInt("code");
						if (code==0)
						{
							JSONObject datas=obj.getJSONObject("data");
							listdatas=Document_bean.str2List(datas.getString("documents_list"));
							// Caching the parsed list on the bean is what lets the next load take
							// the early-return branch above.
							bean.setChildsBeans(listdatas);
							if(listdatas.size()==0)
							{
								// The adapter is removed so that rows from an earlier load do not
								// linger after a refresh returns an empty folder.
								listview.setAdapter(null);
								Toast.makeText(context, "没有下级文件", Toast.LENGTH_LONG).show();
							}
							else
							{
								Document_list_adp	document_list_adp=new Document_list_adp(context,listdatas,listview,type,frameLay,false);
								document_list_adp.setImage(image);
								listview.setAdapter(document_list_adp);
							}
						}
						else
						{
							// Any non-zero code is passed as a string to ShowServiceMessage.
							ShowServiceMessage.Show(context, obj.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}
	public View getContentView()
	{
		return mainView;
	}
	/**
	 * Nulling the cached children makes getDepartment_menbers skip the cache branch and refetch
	 * from the server.
	 */
	public void notifyDataSetChanged()
	{
		bean.setChildsBeans(null);
		getDepartment_menbers();
	}
}
