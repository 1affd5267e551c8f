/*
 * Builds one level of a document folder browser: given a folder bean, it inflates a list, fills it
 * with the folder's child documents and opens a tapped entry as a PDF. The constructor inflates
 * the layout, wires item clicks to downloadPDF and immediately calls getDepartment_menbers. That
 * method either reuses children already cached on the bean or fetches them from DOCUMENT_LIST and
 * caches them there. downloadPDF indexes listdatas, the list getDepartment_menbers last set, so it
 * depends on that load having filled it. notifyDataSetChanged clears the bean's cache to force a
 * fresh fetch, and getContentView hands the inflated view to the caller.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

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
import cn.com.pelrovio.projectk.act.document_center.ShowPDF;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Document_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentListSub {
    /**
     * Children shown in the list. It stays null until getDepartment_menbers assigns it from the
     * bean or from the server response.
     */
    List<Document_bean> listdatas;
    Context context;
    AQuery aq;
    /**
     * Folder whose children are listed; its child list also serves as the cache of an earlier
     * load.
     */
    Document_bean bean;
    View mainView;
    private ImageView image;
    ListView listview;
    /**
     * Sent to the server as the "type" parameter and passed on to every DocumentListAdp this class
     * creates.
     */
    private int type;
    private FrameLayout frameLay;
    public DocumentListSub(Context context, Document_bean bean, int type ,FrameLayout frameLay) {
        this.context = context;
        aq = new AQuery(context);
        this.bean = bean;
        this.type = type;
        this.frameLay = frameLay;
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        mainView = ((Activity) context).getLayoutInflater().inflate(R.layout.document_parent_sub, null);
        image = (ImageView) mainView.findViewById(R.id.contact_orgizationsub_image);
        listview = (ListView) mainView.findViewById(R.id.contact_orgizationsub_listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 点击查看PDF
                downloadPDF(position);
            }
        });
        // Attaching this object to the ListView lets code that holds only the list reach this
        // controller through getTag().
        listview.setTag(this);
        // Loading starts in the constructor, so the list is filled, or a request is in flight, as
        // soon as the object exists.
        getDepartment_menbers();

    }

    /**
     * Branches on whether bean already holds a child list: non-null means an earlier load
     * finished, so no request is sent. An empty cached list only shows a toast and leaves any
     * adapter already set untouched.
     */
    private void getDepartment_menbers() {
        // 判断当前的parentBean是否已展开子树
        if (bean.getChildsBeans() != null) {
            listdatas = bean.getChildsBeans();
            if(listdatas.size()==0){
                Toast.makeText(context,"没有下级文件",Toast.LENGTH_LONG).show();
            }else{
                DocumentListAdp sfAdp = new DocumentListAdp(context, listdatas,
                        listview, type, frameLay, false);
                sfAdp.setImage(image);
                listview.setAdapter(sfAdp);
            }
            // 否则从网络获取子树数据
        } else {
            // The dialog is hidden first thing in the callback, whatever the outcome.
            ProgressDialogUtils.showProgress("加载中...",context);
            Map<String, Object> map = new HashMap<String, Object>();
            // Request parameters are a fixed source "3", the session token, the list type and the
            // folder's id and path.
            map.put("source","3");
            map.put("token", Login_util.getInstance().getToken(context));
            map.put("type",type);
            map.put("folder_id",bean.getDocuments_id());
            map.put("dir_path",bean.getDir_path());
            // 开始访问网络
            aq.ajax(HttpAddress.DOCUMENT_LIST, map, String.class,
                    new AjaxCallback<String>() {
                        @Override
                        public void callback(String url, String data,
                                             AjaxStatus status) {
                            ProgressDialogUtils.hideProgress();
                            if (data == null) {
                                Toast.makeText(context,
                                        R.string.toast_public_connecterror,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Log.e("=======DOCUMENT_LIST==========", data);
                                try {
                                    JSONObject object;
                                    try {
                                        object = new JSONObject(data);
                                    } catch (JSONException e2) {
                                        // If the body does not parse, it is retried without its
                                        // first character, so one leading non-JSON character still
                                        // parses. A second failure goes to the outer catch and is
                                        // only printed.
                                        object = new JSONObject(data.substring(1));
                                    }
                                    if (object.getInt("code") == 0) {
                                        JSONObject jsonObject = object
                                                .getJSONObject("data");
                                        listdatas = Document_bean
                                                .str2List(jsonObject
                                                        .getString("documents_list"));
                                        // Caches the parsed children on the bean, so the next call
                                        // for this folder takes the cached branch.
                                        bean.setChildsBeans(listdatas);
                                        if(listdatas.size()==0){
                                            // Unlike the cached branch, an empty server result
                                            // also removes any adapter still shown.
                                            listview.setAdapter(null);
                                            Toast.makeText(context,"没有下级文件",Toast.LENGTH_LONG).show();
                                        }else{
                                            DocumentListAdp sfAdp = new DocumentListAdp(
                                                    context, listdatas, listview,
                                                    type, frameLay,false);
                                            sfAdp.setImage(image);
                                            listview.setAdapter(sfAdp);
                                        }
                                    } else {
                                        // A non-zero code is passed as a string to
                                        // ShowServiceMessage, and the list stays as it was.
                                        ShowServiceMessage.Show(context,
                                                object.getString("code"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }

    }


    /**
     * Fetches a download link for the entry at position and opens it in ShowPDF. position indexes
     * listdatas directly, which matches the row index because no header views are added to this
     * list here. Any status other than 200, or a null body, shows the connection-error toast, and
     * exceptions while parsing or starting the activity are caught.
     */
    public void downloadPDF(final int position) {
        ProgressDialogUtils.showProgress("加载中...",context);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", Login_util.getInstance().getToken(context));
        // Clicks can only arrive once an adapter is set, which happens only after listdatas holds
        // at least one entry.
        map.put("documents_id", listdatas.get(position).getDocuments_id());
        // 开始访问网络
        aq.ajax(HttpAddress.DOCUMENT_DOWNLOAD, map, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String data,
                                         AjaxStatus status) {
                        ProgressDialogUtils.hideProgress();
                        if (status.getCode() == 200) {
                            if (data != null) {
                                Log.i("downloadPDF", data);
                                String res = (data
                                        .replace("\uFEFF", ""));
                                JSONObject object;
                                try {
                                   object= new JSONObject(res);
                                    if (object.getInt("code") == 0) {
                                        JSONObject jsonObject = object
                                                .getJSONObject("data");
                                        Intent intent = new Intent(context,
                                                ShowPDF.class);
                                        String file_url = jsonObject
                                                .getString("file_url");
                                        intent.putExtra("url", file_url);
                                        // The entry's file_read value is sent to ShowPDF along
                                        // with the URL.
                                        intent.putExtra("file_read",listdatas.get(position).getFile_read());
                                        context.startActivity(intent);
                                    } else {
                                        ShowServiceMessage.Show(context, object.getInt("code")+"");
                                    }
                                } catch (Exception e) {
                                    Log.getStackTraceString(e);
                                }
                            } else {
                                Toast.makeText(context,
                                        R.string.toast_public_connecterror,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context,
                                    R.string.toast_public_connecterror,
                                    Toast.LENGTH_SHORT).show();
                        }


                    }
                });
    }
    public View getContentView() {
        return mainView;
    }

    /**
     * Drops the cached children, so getDepartment_menbers takes the network branch and replaces
     * the list with fresh data.
     */
    public void notifyDataSetChanged(){
        bean.setChildsBeans(null);
        getDepartment_menbers();
    }
}
