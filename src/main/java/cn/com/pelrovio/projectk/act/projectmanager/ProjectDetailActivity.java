/*
 * Shows one project as four tabbed fragments (tasks, dynamics, documents, details) that share one
 * content frame. The project comes either as a serialized ProjectListBean under "bean" or, when
 * that extra is absent, only as a "project_id" that is looked up on the server before the tabs are
 * built. Both paths fill mFragments and then call initVariable before initView, because initView
 * uses the fragment manager that initVariable fetches. Radio button changes then switch tabs
 * through selectItem, which finds each fragment by using its list position as its tag.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailActivity extends FragmentActivity{
	 private FragmentManager mFragmentManager;
	 private FragmentTransaction mTransaction;
	 /**
	  * Fixed-size list from Arrays.asList; its index order must match the radio id mapping in
	  * mOnCheckedChangeListener and the tags used by selectItem.
	  */
	 public List<Fragment> mFragments;
	 private RadioGroup mRadioGroup;
	 private AQuery mAq;
	 /**
	  * Handed to the task and document fragments through their constructors; replaced by a bean
	  * built from the server reply when the intent carries none.
	  */
	 public ProjectListBean bean;
	 private int[] tabIcons = { R.drawable.tab_homepage_selector,
				R.drawable.tab_recommend_selector,
				R.drawable.tab_schedule_selector,
				R.drawable.tab_more_selector };
	protected String[] mTabTags;
	private String[] mTabNames;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.project_layout);
	    mAq=new AQuery(this);
	    bean=(ProjectListBean) getIntent().getSerializableExtra("bean");
	    if (bean!=null) {
	    	mFragments = Arrays.asList(new Fragment[]{new TaskFragment(bean),new DynamicFragment(),new DocumentFragment(bean),new DetailFragment()});
		    initVariable();
		    initView();
		}else {
	    // Defaults to 0 when the intent has no id, and the request is still sent with that value.
	    int project_id=getIntent().getIntExtra("project_id", 0);	
		getData(project_id);
		}
	}
	/**
	 * Sends the token and project_id to the project detail address, and builds the tabs only when
	 * the reply has HTTP status 200 and a JSON "code" of 0; on any other result the activity stays
	 * without tabs and the radio group gets no listener.
	 */
	private void getData(int project_id)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(ProjectDetailActivity.this));
		params.put("project_id", project_id);
		ProgressDialogUtils.showProgress("加载总...", ProjectDetailActivity.this);
		mAq.ajax(HttpAddress.PROJECT_DETAIL,params, String.class, new AjaxCallback<String>(){
		     @Override
		     public void callback(String url, String json, AjaxStatus status) {
		           super.callback(url, json, status);
		           // The dialog is hidden before any branch, so it is dismissed on failures too.
		           ProgressDialogUtils.hideProgress();
		           Log.i("zj", "result="+result);
		          if(status.getCode()!=200){
		               Toast.makeText(ProjectDetailActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
		           }else{
		               try {
		                  JSONObject obj = new JSONObject(json);
		                  if (obj.getInt("code") == 0) {
		                	 // Only the id, name and documents_id are copied; documents_id becomes
		                	 // the bean's folder id, which DocumentFragment receives.
		                	 ProjectDetailBean detail = ProjectDetailBean.json2Obj(obj.getString("data"));
		                	 bean=new ProjectListBean();
		                	 bean.setProject_id(detail.getProject_id());
		                	 bean.setProject_name(detail.getProject_name());
		                	 bean.setFolder_id(detail.getDocuments_id());
		    				    mFragments = Arrays.asList(new Fragment[]{new TaskFragment(bean),new DynamicFragment(),new DocumentFragment(bean),new DetailFragment()});
		    					initVariable();
		    				    initView();
		                  } else {
		                      // Server error codes are passed as text to ShowServiceMessage for
		                      // display.
		                      ShowServiceMessage.Show(ProjectDetailActivity.this, obj.getString("code"));
		                  }
		               } catch (JSONException e) {
		                   // A malformed reply is only logged, so no message is shown and no tabs
		                   // are built.
		                   e.printStackTrace();
		               }
		         }
		   }
		});
	}
	 private void initVariable() {
	        mFragmentManager = getSupportFragmentManager();
	    }

	    private void initView() {
	        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
	        mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);

	        // Adds the first tab under tag "0", the same tag selectItem(0) looks up, so returning
	        // to the task tab shows this instance instead of adding a second one.
	        mFragmentManager.beginTransaction()
	                .add(R.id.content_frame, mFragments.get(0), "0").commit();
	    }

	/**
	 * Maps each radio id to its index in mFragments; any id not listed is ignored.
	 */
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rb_task:
				selectItem(0);
				break;
			case R.id.rb_dynamic:
				selectItem(1);
				break;
			case R.id.rb_document:
				selectItem(2);	
				break;
			case R.id.rb_detail:
				selectItem(3);
				break;
			}
		}
	};
	 /**
	  * Hides every other tag that has been added, then shows the target, or adds it on its first
	  * visit, so each fragment is created once and keeps its state while hidden. Example: going
	  * from tab 0 to tab 2 for the first time hides "0" and adds mFragments.get(2) as "2"; going
	  * back hides "2" and shows "0".
	  */
	 private void selectItem(int position) {
	        mTransaction = getSupportFragmentManager().beginTransaction();

	        for (int i = 0; i < mFragments.size(); i++) {
	            if (i != position) {
	                // "" + i gives the same tag string as String.valueOf(position) below.
	                Fragment fragment = mFragmentManager.findFragmentByTag("" + i);
	                if (fragment != null) {
	                    mTransaction.hide(fragment);
	                }
	            }
	        }

	        Fragment fragment = mFragmentManager
	                .findFragmentByTag(String.valueOf(position));
	        if (fragment == null) {
	            mTransaction.add(R.id.content_frame, mFragments.get(position),
	                    String.valueOf(position));
	            mTransaction.commit();
	        } else {
	            mTransaction.show(fragment).commit();
	        }
	    }
}
