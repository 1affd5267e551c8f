/*
 * Lists plugins from the server for a new account and lets the user enable them one by one or all
 * at once. onCreate sets up the list and its "select all" footer, then getSoftWares fills
 * listDatas. Tapping an unselected row calls showProgress, which starts a progressChangeT thread
 * to animate that row's bar and sends an openSoftWares request for that row. The response speeds
 * up the thread and marks the row selected or not. progressThread, keyed by list position, is
 * shared by the adapter, the click handler, the request callbacks and the worker threads, which
 * remove their own entry when done. The select-all request and the title button both log in
 * through Login_util with credentials from the Intent.
 */
package cn.com.pelrovio.projectk.act.init;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class Register_OpensoftwareAct extends BaseActivity {
    public Register_OpensoftwareAct() {
	}
    
    private AQuery mAq;
    private List<SoftBean> listDatas = new ArrayList<SoftBean>();
   /**
    * Gson fills this class from the server's "data" array; the isSelect and isShowProgress flags
    * are changed on the client to drive the row display.
    */
   class SoftBean{
    	String app_name;
    	boolean isSelect;
    	boolean isShowProgress;
    	String app_img;
    	String app_intro;
    	int app_id;
    	String app_used_id;
    	String company_id;
    	String status;
    	String installed;
		public String getApp_img() {
			return app_img;
		}
		public void setApp_img(String app_img) {
			this.app_img = app_img;
		}
		public String getApp_intro() {
			return app_intro;
		}
		public void setApp_intro(String app_intro) {
			this.app_intro = app_intro;
		}
		public String getApp_name() {
			return app_name;
		}
		public void setApp_name(String app_name) {
			this.app_name = app_name;
		}
		public boolean isSelect() {
			return isSelect;
		}
		public void setSelect(boolean isSelect) {
			this.isSelect = isSelect;
		}
		public boolean isShowProgress() {
			return isShowProgress;
		}
		public void setShowProgress(boolean isShowProgress) {
			this.isShowProgress = isShowProgress;
		}
		public int getApp_id() {
			return app_id;
		}
		public void setApp_id(int app_id) {
			this.app_id = app_id;
		}
		public String getApp_used_id() {
			return app_used_id;
		}
		public void setApp_used_id(String app_used_id) {
			this.app_used_id = app_used_id;
		}
		public String getCompany_id() {
			return company_id;
		}
		public void setCompany_id(String company_id) {
			this.company_id = company_id;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getInstalled() {
			return installed;
		}
		public void setInstalled(String installed) {
			this.installed = installed;
		}
    }
    
    class Adapter extends BaseAdapter{
		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			 if(view==null){
				 view = getLayoutInflater().inflate(R.layout.init_opensoftware_item, null);
			 }
			 AQuery aq = new AQuery(view);
			 SoftBean bean = listDatas.get(position);
			 if(bean.isSelect()){
				 aq.id(R.id.init_software_checkbox).visibility(View.VISIBLE);
			 }else {
				 aq.id(R.id.init_software_checkbox).visibility(View.INVISIBLE);
			}
			 if(bean.isShowProgress()){
				 // A selected row whose thread has finished or is missing is drawn as complete;
				 // 15000 matches progress_totalTime, so the bar is full.
				 if(bean.isSelect()&&((progressThread.get(position)==null)||!progressThread.get(position).getIsRun())){
					 aq.id(R.id.init_software_txt_progress).text("100%");
					 aq.id(R.id.seekbar).getProgressBar().setProgress(15000);
				 }
				 aq.id(R.id.progress_lay).visibility(View.VISIBLE);
			 }else {
				 aq.id(R.id.progress_lay).visibility(View.GONE);
			 }
			 // The cached placeholder bitmap is shown while the plugin image loads from GL_ADDRESS
			 // plus the relative path in app_img.
			 Bitmap bm = aq.getCachedImage(R.drawable.icon_pic);
			 String url = HttpAddress.GL_ADDRESS+bean.getApp_img();
			 aq.id(R.id.init_software_img).image(url, true, true,100, R.drawable.icon_pic, bm,0, 1.0f);
			 aq.id(R.id.init_software_txt_name).text(bean.getApp_name());
			 aq.id(R.id.init_software_txt_des).text(bean.getApp_intro());
			return view;
		}
    	
    }
    @SuppressWarnings("deprecation")
	 class progressChangeT extends Thread{
        float progress_totalTime =15000;// 进度条总长度，每次前进100
        int sleeptime=100;// 每步的间隔（毫秒）
        ProgressBar progressbar ;
        TextView tv;
        int currentProgress=0;
        int position;
        public progressChangeT(ProgressBar v,TextView tv_v,int position) {
			progressbar = v;
			this.tv=tv_v;
			this.position = position;
		}
		public boolean getIsRun(){
			// Reports not running once currentProgress reaches 15000, even though run still
			// performs one last step to 15100.
			return progress_totalTime>currentProgress;
		}
		public void setSleepTime(int sleeptime){
			this.sleeptime = sleeptime;
		}
		@Override
		public void run() {
				// The loop uses >=, so it ends at 15100. The label then shows
				// (int)(15100*100/15000f) = (int)100.66 = 100%.
				while (progress_totalTime>=currentProgress) {
					try {
						Thread.sleep(sleeptime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					currentProgress+=100;
					// The Runnable reads currentProgress when it runs on the UI thread, so it may
					// show a later value than the one just set.
					runOnUiThread(new Runnable() {
						public void run() {
							tv.setText((int)(currentProgress*100/progress_totalTime)+"%");
							progressbar.setProgress(currentProgress);
						}
					});
				}
				// Removing the entry lets the adapter and the click handler treat this position as
				// idle again.
				progressThread.remove(position);
			super.run();
		}
        
    }
    Map<Integer,progressChangeT> progressThread = new HashMap<Integer, progressChangeT>();
    
    /**
     * 获取服务器插件列表
     * */
    private void getSoftWares(){
    	// pub_progress is hidden again in the callback whatever the outcome. Results are appended
    	// to listDatas, not replaced, and the list is refreshed on every path.
    	mAq.id(R.id.pub_progress).visibility(View.VISIBLE);
    	Map<String, Object> params =new HashMap<String, Object>();
    	params.put("token", getIntent().getStringExtra("token"));
    	params.put("source", "3");
    	params.put("per_page",100);

    	mAq.ajax(HttpAddress.REGISTER_GETOFTWARE, params, String.class, new AjaxCallback<String>() {
			
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				mAq.id(R.id.pub_progress).visibility(View.GONE);
				if(json==null){
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
		        }else {
		        	Log.e("=======REGISTER_GETOFTWARE=========", json);
		        	json = json.replace("\ufeff", "");
					try {
						JSONObject o = new JSONObject(json);
						int c = o.getInt("code");
						if (c == 0||c==10007) {
							if(o.getInt("code")==0){
								List<SoftBean> list =(new Gson()).fromJson(o.getString("data"),new TypeToken<List<SoftBean>>(){}.getType());
								if(list!=null){
									listDatas.addAll(list);
								}
							}
						}else {
							ShowServiceMessage.Show(getActivity(),o.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        }
				adapter.notifyDataSetChanged();
			}
		});
    }
    /**
     * With openAll 0, the app_id of the given row is sent. With openAll 1, install_all is sent
     * with no app_id, a progress dialog is shown, and position is not used.
     */
    private void openSoftWares(final int position,final int openAll){
    	Map<String, Object> params =new HashMap<String, Object>();
    	params.put("token", getIntent().getStringExtra("token"));
    	params.put("source", "3");
    	if(openAll==0)
    	params.put("app_id", listDatas.get(position).getApp_id());
    	params.put("install_all", openAll);
    	if(openAll==1)
    		showProgreessDialog(null);
    	mAq.ajax(HttpAddress.REGISTER_OPENOFTWARE, params, String.class, new AjaxCallback<String>() {
			
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				if(openAll==1)dismissProgressDialog();
				else {
					// The row's animation is sped up once the server answers, whatever the result,
					// so the bar finishes soon after the request.
					progressChangeT thread = progressThread.get(position);
					if(thread!=null)
					thread.setSleepTime(5);
				}
				
				if(json==null){
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
		        }else {
		        	Log.e("=======REGISTER_OPENOFTWARE=========", json);
		        	json = json.replace("\ufeff", "");
					try {
						JSONObject o = new JSONObject(json);
						if(openAll==0){
							int c = o.getInt("code");
							// Codes 0 and 10007 mark the row enabled; any other code shows the
							// server message and clears the row's selected and progress flags.
							if (c == 0||c==10007) {
								SoftBean bean=  listDatas.get(position);
								bean.setSelect(true);
								bean.setShowProgress(true);
								}else {
								ShowServiceMessage.Show(getActivity(),o.getString("code"));
								SoftBean bean=  listDatas.get(position);
								bean.setSelect(false);
								bean.setShowProgress(false);
							}
						}else {
							int c = o.getInt("code");
							if (c == 0||c==10007) {
								// Once all plugins are enabled, the user is logged in with the
								// account name and password passed in by the previous screen.
								Login_util.getInstance().login(getIntent().getStringExtra("userName"), getIntent().getStringExtra("password"), "",getActivity(),false);
							}else {
								ShowServiceMessage.Show(getActivity(),o.getString("code"));
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The list is refreshed only when a body was received; on a connection error
					// the rows keep their current flags.
					adapter.notifyDataSetChanged();
		        }
				
			}
		});
    }
    /**
     * Sets the flag and refreshes first so that the progress area is visible. It then takes the
     * bar and label from the tapped row view, starts the thread, and records it under the position
     * before sending the request.
     */
    private void showProgress(int position,View view){
    	listDatas.get(position).setShowProgress(true);
    	adapter.notifyDataSetChanged();
    	ProgressBar v = (ProgressBar)view.findViewById(R.id.seekbar);
    	TextView tv = (TextView)view.findViewById(R.id.init_software_txt_progress);
         progressChangeT thread = new progressChangeT(v,tv,position);
         thread.start();// 进度条开始转动 
         progressThread.put(position, thread);
    	openSoftWares(position, 0);
    }
    
    
    private ListView mLv;
    private Adapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.init_register_setleader);
		super.onCreate(savedInstanceState);
		mAq= new AQuery(getActivity());
		// initWidget must run before getSoftWares, because the request callback calls
		// adapter.notifyDataSetChanged.
		initWidget();
		setTitle("开通插件");
		getSoftWares();//获取服务器插件列表
	}
	private void initWidget() {
		mAq.id(R.id.title_right1).visibility(View.VISIBLE);
		mLv = (ListView)findViewById(R.id.init_register_setleader);
		View v = getLayoutInflater().inflate(R.layout.init_opensoftware_footer, null);
		v.findViewById(R.id.init_opensoftware_footer_selecet).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every row is marked selected before the request is sent, and the select-all
				// response never clears these marks.
				Iterator<SoftBean> iterator = listDatas.iterator();
		    	while (iterator.hasNext()) {
		    		SoftBean bean = iterator.next();
					bean.setSelect(true);
				}
		    	adapter.notifyDataSetChanged();
		    	openSoftWares(0, 1);
			}
		});
		
		mLv.addFooterView(v);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// The footer row's position equals listDatas.size(), so this check ignores taps on
				// the footer.
				if(position<listDatas.size()){
					// Rows that are already enabled, or still animating, are ignored, so each row
					// starts at most one thread at a time.
					if(!listDatas.get(position).isSelect())
					if(progressThread.get(position)==null||!progressThread.get(position).getIsRun())showProgress(position,view);
				}
			}
		});
		adapter = new Adapter();
		mLv.setAdapter(adapter);
		
	}
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_right1:
			// The title button skips plugin setup and logs in with the credentials passed through
			// the Intent.
			Login_util.getInstance().login(getIntent().getStringExtra("userName"), getIntent().getStringExtra("password"), "",getActivity(),false);
			break;
		default:
			break;
		}
	}
}
