/*
 * Lets the user pick an image or a document, preview it, and upload it into a folder. onCreate
 * reads the document type and an optional Document_bean to show the target path and to work out
 * folderID. The picker buttons start other screens, and onActivityResult stores the chosen path in
 * filePath and refreshes the preview. The confirm button calls uploadFile, which runs the upload
 * on a new thread. On success a dialog lets the new document either inherit the folder's
 * permissions through a request or open PurviewDetail to edit them. The filePath, type and
 * folderID fields carry state between these steps.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.ActDocList;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Document_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.http.UploadRequest;
import cn.com.pelrovio.projectk.http.UploadService;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.SelectImageUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoucmentUploadAct extends BaseActivity 
{
	AQuery mAq;
	String filePath="";
	int type=0;
	int folderID=0;
	
	public void onclick(View v)
	{
		switch (v.getId()) {
		case R.id.docment_upload_selectimg:
			// The picked image comes back through onActivityResult with request code 2 (camera) or
			// 4 (local).
			SelectImageUtils.showSelectImageDialog(getActivity(), false, 1);
			
			break;
		case R.id.docment_upload_selectdoc:
			Intent upload_intent=new Intent();
			upload_intent.setClass(getActivity(), ActDocList.class);
			// Request code 6 is matched in onActivityResult, which reads the chosen path from the
			// "data" extra.
			upload_intent.putExtra("filterString", "xlsx、docx、pptx、pdf");
			startActivityForResult(upload_intent, 6);
			break;
		default:
			break;
		}
	}
	
	private void showPermisionDialog(final int documentId)
	{
		final ListItemDialog	listDialog = new ListItemDialog(getActivity());
		  listDialog.setNoTitle();
		  listDialog.setItems(new String[] {"继承当前文件夹权限","编辑文件权限"},
	               new AdapterView.OnItemClickListener() 
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id)
					{
						// Both paths that finish this screen set RESULT_OK, so the
						// caller can refresh.
						if (position==0) extendsPsermision(documentId,folderID);
						else 
						if (position==1)
						{
							Document_bean bean=new Document_bean();
							bean.setMember_id(Integer.valueOf(GlobalVar.UserInfo.member_id));
							bean.setDocuments_id(documentId);
							
							Intent intent=new Intent();
							intent.putExtra("document_bean", bean);
							intent.setClass(getActivity(), PurviewDetail.class);
							startActivity(intent);
							setResult(RESULT_OK);
							finish();
						}
						// The dialog is dismissed after any tap; positions other than 0 and 1 do
						// nothing else.
						listDialog.dismiss();
					}
				});
		  listDialog.show();
	
	}
	
	/**
	 * @param documentId 文件或者文件夹的id
	 */
	private void extendsPsermision(int documentId,int folderID)
	{
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version","21");
		// A single id is sent under the plural key documents_ids, together with the folder whose
		// permissions it should take.
		params.put("documents_ids",documentId);
		params.put("folder_id",folderID);
		
		showProgreessDialog(null);
		mAq.ajax(HttpAddress.GL_ADDRESS+"api/documents/documents_succeed_auth_add", params, String.class,new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				dismissProgressDialog();
				if (object==null)
				{
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				}else
				{
					// A U+FEFF byte-order mark is stripped first, because JSONObject cannot parse
					// text that starts with it.
					object=object.replace("\ufeff", "");
					JSONObject obj=null;
					try 
					{
						obj=new JSONObject(object);
						// Only code 0 counts as success, which shows a toast, sets RESULT_OK and
						// finishes; any other code goes to ShowServiceMessage.
						if (obj.getInt("code")==0)
						{
							Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}else
						{
							ShowServiceMessage.Show(getActivity(), obj.getString("code"));
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private void uploadFile(final int type, final int folderID)
	{
		// onStart shows the progress dialog and onStop dismisses it; onProgress is left empty, so
		// no percentage is shown.
		final UploadRequest request = new UploadRequest(HttpAddress.GL_ADDRESS+"api/documents/upload", new UploadRequest.UploadProgressUpdate() {
			
			@Override
			public void onStop(int statusCode, String responseMsg) {
				dismissProgressDialog();
				// Only HTTP 200 is parsed; any other status just closes the dialog with no
				// message.
				if (statusCode==200)
				{
					responseMsg=responseMsg.replace("\ufeff", "");
					JSONObject data;
					try {
						data = new JSONObject(responseMsg);
						int code=data.getInt("code");
						if (code==0)
						{
							JSONObject object=data.getJSONObject("data");
							// optInt yields 0 when documents_id is missing, so the permission
							// dialog would then act on id 0.
							int id=object.optInt("documents_id");
							showPermisionDialog(id);
						}
						else
						{
							ShowServiceMessage.Show(getActivity(), data.getString("code"));
						}
					} catch (JSONException e) {e.printStackTrace();}
				}
				
			}
			
			@Override
			public void onStart() {
				showProgreessDialog(null);
				
			}
			
			@Override
			public void onProgress(int percent, long transfered, long total) {
				
				
			}
		});
		
		request.addParameter("token", Login_util.getInstance().getToken(getActivity()));
		request.addParameter("version", "21");
		request.addParameter("source", "3");
		request.addParameter("type", ""+type);
		request.addParameter("folder_id", folderID+"");// 父文件夹id
		// The file at filePath is sent in the multipart field Filedata, alongside the text
		// parameters above.
		request.addFileToUpload("Filedata", filePath);

		// startUpload runs on its own thread so the UI thread stays free while the upload runs; an
		// IOException is only printed.
		Thread thread=new Thread()
		{
			public void run() 
			{
				try {
					UploadService.getInstant().startUpload(request);
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		};
		thread.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled pickers leave filePath unchanged, so an earlier selection stays in place.
		if(resultCode==RESULT_OK)
		{
			if(requestCode==2)// 照相
			{
				filePath= SelectImageUtils.getCameraImagePath(getActivity(), data, GlobalVar.getSCREEN(getActivity())[0]);
			}
			else
			if(requestCode==4)// 本地
			{
				filePath= SelectImageUtils.getPhotoImagePath(getActivity(), data, GlobalVar.getSCREEN(getActivity())[0]);
			}
			else
			if(requestCode==6)// 文件
			{
				filePath=data.getStringExtra("data");
			}
			// An empty path skips the preview, and the confirm button also ignores an empty path.
			if (!filePath.equals("")) initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initData()
	{
		// Everything after the last slash is kept, e.g. "/sdcard/a/report.docx" gives
		// "report.docx".
		String fileName=filePath.substring(filePath.lastIndexOf("/")+1);
		
		// The suffix checks are case-sensitive, so "REPORT.PDF" falls through to the generic file
		// icon.
		if (fileName.endsWith("xlsx")||fileName.endsWith("xls"))// excel
		{
			mAq.id(R.id.docment_upload_fileicom).image(R.drawable.icon_excel);
		}
		else 
		if (fileName.endsWith("txt"))
		{
			mAq.id(R.id.docment_upload_fileicom).image(R.drawable.icon_txt);
		}
		else 
		if (fileName.endsWith("docx")||fileName.endsWith("doc"))
		{
			mAq.id(R.id.docment_upload_fileicom).image(R.drawable.icon_word);
		}
		else 
		if (fileName.endsWith("pptx")||fileName.endsWith("ppt"))
		{
			mAq.id(R.id.docment_upload_fileicom).image(R.drawable.icon_ppt);
		}
		else 
		if (fileName.endsWith("pdf"))
		{
			mAq.id(R.id.docment_upload_fileicom).image(R.drawable.icon_pdf);
		}
		else 
		if (fileName.endsWith("jpg")||fileName.endsWith("jpeg")||fileName.endsWith("png")||fileName.endsWith("bmp")||fileName.endsWith("gif"))// 图片
		{
			// For images, the file itself is loaded as the preview icon.
			mAq.id(R.id.docment_upload_fileicom).image(filePath);
		}
		else
		{
			mAq.id(R.id.docment_upload_fileicom).image(R.drawable.icon_file);
		}
		
		((View)mAq.id(R.id.docment_upload_filename).getView().getParent()).setVisibility(View.VISIBLE);
		mAq.id(R.id.docment_upload_filename).text(fileName);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.docment_upload);
		super.onCreate(savedInstanceState);
		mAq=new AQuery(getActivity());
		
		// A missing extra defaults to 0, the personal-document branch.
		type=getIntent().getIntExtra("type", 0);
		String src="";
		if (type==0)// 表示个人文档选择
		{
			src="个人文档";
		}
		else 
		{
			src="公司文档";
		}
		Document_bean bean=(Document_bean) getIntent().getSerializableExtra("Document_bean");
		if (bean!=null)
		{
			try 
			{
				// dir_path is URL-decoded and split on "/", and each non-empty segment has the
				// form name|id. For a folder "/Plans|12/Q1|34", the displayed path becomes
				// root/Plans/Q1 and folderID becomes 34. Each segment's id must be an integer, or
				// Integer.valueOf throws.
				String dirPath= URLDecoder.decode(bean.getDir_path(),"utf-8");
				String[] paths=dirPath.split("/");
				
				for (int i=0;i<paths.length;i++)// 路径
				{
					String path=paths[i];
					if (path!=null&&!path.equals(""))
					{
						if (bean.getIs_folder()==1)
						{
							src=src+"/"+path.split("\\|")[0];
							folderID=Integer.valueOf(path.split("\\|")[1]);
						}
						else 
						if (i!=paths.length-1) 
						{
							src=src+"/"+path.split("\\|")[0];
							folderID=Integer.valueOf(path.split("\\|")[1]);
						}
						
					}
				}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		mAq.id(R.id.docment_upload_directory).text(src);
		
		setTitle("文档上传");
		setRightButtonListener(R.drawable.button_ensure_xml,new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (!filePath.equals(""))	//合法性
				{
					uploadFile(type, folderID);
				}
				
			}
		});
	}
	
}
