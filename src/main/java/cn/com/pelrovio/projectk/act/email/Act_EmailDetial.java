/*
 * Shows one micromail message: onCreate reads the message type, prepares the WebView and requests
 * the message by the "emailID" extra, and a successful reply is parsed with Gson into the
 * emailDetialBean field that every later step reads. initDatas then fills the header, body,
 * recipient lists and attachment list, and the click handler, reply menu and attachment dialog all
 * depend on that bean having arrived. Attachment rows tell the click path whether a file can be
 * previewed through a flag the adapter sets while drawing them. Deleting posts a second request
 * and, on success, returns a result code to the caller and finishes.
 */
package cn.com.pelrovio.projectk.act.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.WeiyouDetial;
import cn.com.pelrovio.projectk.domain.WeiyouDetial.SubMenber;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_EmailDetial extends BaseActivity {
	public static int OPERATE_CODE_DELETE=100;
	public static int OPERATE_CODE_SETREADED=101;
	private AQuery aq;

	private int weiyouType;
	/**
	 * Null until the detail request succeeds; showOperaDialog checks for this so the reply menu
	 * does nothing before the data loads.
	 */
	private WeiyouDetial emailDetialBean; // 接收消息展示
	private ListView listview;
	/**
	 * Filled once per successful load by initRecievers and never cleared, then rendered into the
	 * recipient text view.
	 */
	private HashSet<SortModel> receiveMembers = new HashSet<SortModel>(); // 可见人集合
	private HashSet<SortModel> copytoMembers = new HashSet<SortModel>(); // 抄送人集合
	private WebView webV;
	/**
	 * Created lazily on the first reply tap and reused afterwards, so its listener reads the
	 * current emailDetialBean at click time.
	 */
	private ListItemDialog listDialog;

	/**
	 * Posts token, message id and the type as "tab"; the callback runs on success, on a server
	 * error code and on a failed connection.
	 */
	private void getEmailDetialData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("micromail_id", getIntent().getStringExtra("emailID"));
		params.put("tab", weiyouType);
		aq.ajax(HttpAddress.WEIYOU_DETIAL, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						// Hidden in every outcome, while pub_progress_lay below is hidden only
						// when the data is parsed.
						aq.id(R.id.pub_progress).visibility(View.GONE);
						if (status.getCode() == HttpStatus.SC_OK) {
							Log.e("=====WEIYOU_DETIAL=======", object);
							// Strips a leading byte order mark, which JSONObject would otherwise
							// reject as the start of the text.
							String json = object.replace("\uFEFF", "");

							try {
								JSONObject jsonResp = new JSONObject(json);
								int resultCode = jsonResp.getInt("code");
								// A nonzero "code" is a server-side failure; its number is passed
								// as text to ShowServiceMessage and the bean stays null.
								if (resultCode != 0) {
									aq.id(R.id.pub_progress).visibility(
											View.GONE);
									ShowServiceMessage.Show(getActivity(), ""
											+ jsonResp.getInt("code"));
								} else {
									Gson gson = new Gson();
									String jsonData = jsonResp
											.getString("data");
									emailDetialBean = gson.fromJson(jsonData,
											WeiyouDetial.class);
									aq.id(R.id.pub_progress_lay).visibility(
											View.GONE);
									initDatas();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Requires emailDetialBean to be set; called only from the success branch of
	 * getEmailDetialData.
	 */
	private void initDatas() {
		initRecievers();
		aq.id(R.id.email_detial_publisher).text(emailDetialBean.getSend_name());
		aq.id(R.id.email_detial_title_title).text(
				emailDetialBean.getSubject());
		aq.id(R.id.email_detial_title_time).text(
				"时间：" + emailDetialBean.getCreate_datetime());
		System.out.println("AAA: "+emailDetialBean.getContent());
		// The body is loaded as HTML with an empty base URL, so relative links in it have no host
		// to resolve against.
		webV.loadDataWithBaseURL("", emailDetialBean.getContent(), "text/html",
				"UTF-8", "");
		
		List<SubMenber> files = emailDetialBean.getFiles();
		// A null or empty files list leaves the count label and list in their layout state.
		if (files != null && files.size() != 0) {
			aq.id(R.id.email_detial_title_added).visibility(View.VISIBLE);
			aq.id(R.id.email_detial_title_added).text("附件数："+files.size());
			listview.setVisibility(View.VISIBLE);
			// The list is sized to fit every row instead of scrolling: with 3 files and a
			// dimension of 2 px the height is 3 * 2 * 50 = 300 px.
			listview.getLayoutParams().height = files.size()
					* getResources().getDimensionPixelSize(R.dimen.public_dimen_dp)
					* 50;
			listview.setAdapter(new Addapter(files));
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
					// Reads from the same list the adapter holds, so the isDoc flag set while
					// drawing that row is visible here.
					SubMenber subMember=emailDetialBean.getFiles().get(position);
					showFujianDialog(subMember);
				}
			});
		}
	}

	/**
	 * Turns the bean's member, department and group lists into SortModel entries typed 0, 1 and 2,
	 * first for visible recipients and then for copies, and each block skips a null list.
	 */
	private void initRecievers() {
		// 可见人
		if (emailDetialBean.getSend_to_members() != null) {
			for (SubMenber member : emailDetialBean.getSend_to_members()) {
				SortModel sortModel = new SortModel();
				sortModel.setMember_id(member.getId() + "");
				sortModel.setMember_name(member.getName());
				sortModel.setType(0);
				receiveMembers.add(sortModel);
			}
		}
		if (emailDetialBean.getSend_departments() != null) {
			for (SubMenber member : emailDetialBean.getSend_departments()) {
				SortModel sortModel = new SortModel();
				sortModel.setDepartment_id(member.getId());
				// Cuts the name at its last "(", so "Sales(12)" becomes "Sales"; with no "("
				// lastIndexOf gives -1, substring throws, and the full name is kept.
				try{
					sortModel.setDepartment_name(member.getName().substring(0,
							member.getName().lastIndexOf("(")));
				}catch(StringIndexOutOfBoundsException e) {
					sortModel.setDepartment_name(member.getName());
				}
				sortModel.setType(1);
				receiveMembers.add(sortModel);
			}
		}
		if (emailDetialBean.getSend_groups() != null) {
			for (SubMenber member : emailDetialBean.getSend_groups()) {
				SortModel sortModel = new SortModel();
				sortModel.setGroup_id(member.getId());
				try {
					sortModel.setGroup_name(member.getName().substring(
							0, member.getName().lastIndexOf("(")));
				} catch (StringIndexOutOfBoundsException e) {
					sortModel.setGroup_name(member.getName());
				}
				sortModel.setType(2);
				receiveMembers.add(sortModel);
			}
		}
		// Renders the visible set into report_new_sender before the copy set is built.
		RichText_Namelist.PaseNameList(aq.id(R.id.report_new_sender)
				.getTextView(),  receiveMembers,false);
		// 抄送人
		if (emailDetialBean.getCc_members() != null) {
			// Copy members get no setType call, unlike the visible members above.
			for (SubMenber member : emailDetialBean.getCc_members()) {
				SortModel sortModel = new SortModel();
				sortModel.setMember_id(member.getId());
				sortModel.setMember_name(member.getName());
				copytoMembers.add(sortModel);
			}
		}
		if (emailDetialBean.getCc_departments() != null) {
			for (SubMenber member : emailDetialBean.getCc_departments()) {
				SortModel sortModel = new SortModel();
				sortModel.setDepartment_id(member.getId());
				try{
					sortModel.setDepartment_name(member.getName().substring(0,
							member.getName().lastIndexOf("(")));
				}catch(StringIndexOutOfBoundsException e) {
					sortModel.setDepartment_name(member.getName());
				}
				sortModel.setType(1);
				copytoMembers.add(sortModel);
			}
		}
		if (emailDetialBean.getCc_groups() != null) {
			for (SubMenber member : emailDetialBean.getCc_groups()) {
				SortModel sortModel = new SortModel();
				sortModel.setGroup_id(member.getId());
				try {
					sortModel.setGroup_name(member.getName().substring(
							0, member.getName().lastIndexOf("(")));
				} catch (StringIndexOutOfBoundsException e) {
					sortModel.setGroup_name(member.getName());
				}
				sortModel.setType(2);
				copytoMembers.add(sortModel);
			}
		}
		// Rendered the same way as the visible set, into report_new_copyto.
		RichText_Namelist.PaseNameList(aq.id(R.id.report_new_copyto)
						.getTextView(), copytoMembers,false);
	}

	private void initWidget() {
		listview = (ListView) findViewById(R.id.email_detial_content_added);
		webV = (WebView) findViewById(R.id.email_detial_content);
		// JavaScript is turned off, so scripts in the message HTML do not run.
		webV.getSettings().setDefaultTextEncodingName("UTF-8");
		webV.getSettings().setJavaScriptEnabled(false);
		webV.setWebChromeClient(new WebChromeClient());
	}

	private void showFujianDialog(SubMenber subMember){
		String docUrl = subMember.getName();
		if(!docUrl.startsWith("http://"))	docUrl=HttpAddress.GL_ADDRESS + subMember.getName();
		final String docName = subMember.getFile_name();
		// Only rows whose adapter set isDoc get the preview-or-download choice; all others go
		// straight to the download screen.
		if(!subMember.isDoc()) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ActFileDownLoad.class);
			intent.putExtra("DownLoadUrl", docUrl);
			intent.putExtra("FileName", docName);
			startActivity(intent);
		}else {
			// Copied to a final local so the anonymous dialog listener can capture it.
			final String docUrl2=docUrl;
			CharSequence[] items = { "在线预览", "下载查看" };
			new AlertDialog.Builder(this)
			.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						// Preview opens an external viewer through ACTION_VIEW with the file
						// address appended as a query parameter.
						Uri uri = Uri.parse("http://docs.google.com/gview?embedded=true&url="+docUrl2);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					} else if (which == 1) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), ActFileDownLoad.class);
						intent.putExtra("DownLoadUrl", docUrl2);
						intent.putExtra("FileName", docName);
						startActivity(intent);
					}
				}
			})
			.create().show();
		}
	}

	/**
	 * Offers reply, reply all and forward, passing replyType 0, 1 or 2 with the message type to
	 * the compose screen.
	 */
	private void showOperaDialog() {
		if (emailDetialBean == null) {
			return;
		}
		String[] options={"回复","回复全部","转发"};
		if (listDialog==null) {
			listDialog=new ListItemDialog(getActivity());
			listDialog.setNoTitle();
			listDialog.setItems(options,  new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					if (position==0) {
						emailDetialBean.setReplyType(0);
						emailDetialBean.setWeiyouType(weiyouType);
						startAct_EmailNew();
					}else if (position==1) {
						emailDetialBean.setReplyType(1);
						emailDetialBean.setWeiyouType(weiyouType);
						startAct_EmailNew();
					}else if (position==2) {
						WeiyouDetial original = emailDetialBean;
						Gson gson = new Gson();
						// A Gson round trip builds an independent copy, so clearing lists below
						// does not touch the loaded message.
						emailDetialBean = gson.fromJson(gson.toJson(original), WeiyouDetial.class);
						emailDetialBean.setReplyType(2);
						// Forwarding clears the direct and cc recipients on a copy of the bean before
						// it is passed to the compose screen. The loaded bean keeps them.
						emailDetialBean.setCc_members(null);
						emailDetialBean.setWeiyouType(weiyouType);
						emailDetialBean.setSend_to_members(null);
						startAct_EmailNew();
						// Restores the loaded bean so later reply or reply-all taps still see the
						// full recipient lists.
						emailDetialBean = original;
					}
					listDialog.dismiss();
				}
				
			} );
		}
		listDialog.show();
	}
	
	/**
	 * Hands whatever emailDetialBean currently refers to to Act_EmailNew, which is why forwarding
	 * swaps the field before calling this.
	 */
	private void startAct_EmailNew(){
		Intent intent = new Intent();
		intent.putExtra("emailDetialBean", emailDetialBean);
		intent.setClass(getActivity(), Act_EmailNew.class);
		startActivity(intent);
	}
	
	/**
	 * Handles the reply, delete and fold buttons.
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.email_detial_reply:
			showOperaDialog();
			break;
		case R.id.email_detial_delete:
			ProgressBar_util.startProgressDialog(getActivity());
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", Login_util.getInstance().getToken(getActivity()));
			params.put("source", "3");
			params.put("micromail_id", getIntent().getStringExtra("emailID"));
			params.put("tab", weiyouType);
			// The extra "confirm" parameter is sent only for types 0 and 1.
			if(weiyouType==0||weiyouType==1)  params.put("confirm", "1");
			aq.ajax(HttpAddress.WEIYOU_DELETE, params, String.class,
					new AjaxCallback<String>() {
						@Override
						public void callback(String url, String object,
								AjaxStatus status) {
							// The progress dialog is stopped before any branch, so it closes on
							// success, on a server error and on a failed connection.
							ProgressBar_util.stopProgressDialog();
							if (status.getCode() == HttpStatus.SC_OK) {
								Log.i("======WEIYOU_DELETE======", object);
								String json = object.replace("\uFEFF", "");
								try {
									JSONObject jsonResp = new JSONObject(json);
									int resultCode = jsonResp.getInt("code");
									if (resultCode != 0) {
										aq.id(R.id.pub_progress).visibility(
												View.GONE);
										ShowServiceMessage.Show(getActivity(),
												""+ jsonResp.getInt("code"));
									} else {
										// Returns OPERATE_CODE_DELETE with RESULT_OK so the
										// calling screen can react to the removal.
										Intent intent=new Intent();
										intent.putExtra("OperateCode", OPERATE_CODE_DELETE);
										setResult(Activity.RESULT_OK, intent);
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else {
								Toast.makeText(getActivity(),"未能成功删除该邮件！",Toast.LENGTH_SHORT).show();
							}
						}
					});
			break;
		// Toggles the recipient panel and swaps the button text to match the new state.
		case R.id.email_detial_onfold:
			if(aq.id(R.id.email_detial_reciever_lay).getView().getVisibility()==View.VISIBLE){
				aq.id(R.id.email_detial_reciever_lay).visibility(View.GONE);
				aq.id(R.id.email_detial_onfold).text(R.string.wei_email_detialonfold);
			}else{
				aq.id(R.id.email_detial_onfold).text(R.string.wei_email_detialfold);
				aq.id(R.id.email_detial_reciever_lay).visibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the content view already exists when the
		// base class initialises.
		setContentView(R.layout.email_detial);
		super.onCreate(savedInstanceState);

		setTitle(R.string.wei_email_detial);
		aq = new AQuery(this);
		// Defaults to 0 when the caller sends no "EmailType"; the value is reused as "tab" in both
		// requests and copied into the bean for replies.
		weiyouType=getIntent().getIntExtra("EmailType", 0);
		initWidget();
		// The request runs last, after initWidget has bound listview and webV, which initDatas
		// uses.
		getEmailDetialData();
	}

	/**
	 * Draws each attachment row with an icon chosen from the file name's ending and marks
	 * previewable types on the element itself.
	 */
	private class Addapter extends BaseAdapter {
		List<SubMenber> files;

		Addapter(List<SubMenber> files) {
			this.files = files;
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is offered; a recycled row is fully
			// overwritten below.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.email_detial_item, null);
			}
			String file_name_str=files.get(position).getFile_name();
			
			AQuery query = new AQuery(convertView);
			query.id(R.id.email_detial_added_txt).text(
					files.get(position).getFile_name());
			// Endings are compared case-sensitively and without a dot, so "a.PDF" gets the generic
			// icon and no isDoc flag, and "a.docx" gets the Word icon with isDoc set.
			if (file_name_str.endsWith("xlsx")||file_name_str.endsWith("xls")) {
				query.id(R.id.email_detial_added_img).image(
						R.drawable.icon_excel);
				// Spreadsheet, text, Word, slide and PDF rows set isDoc, which showFujianDialog
				// reads to offer online preview.
				files.get(position).setDoc(true);
			}else if (file_name_str.endsWith("txt")) {
				query.id(R.id.email_detial_added_img).image(
						R.drawable.icon_txt);
				files.get(position).setDoc(true);
			}else if (file_name_str.endsWith("docx")||file_name_str.endsWith("doc")) {
				query.id(R.id.email_detial_added_img).image(
						R.drawable.icon_word);
				files.get(position).setDoc(true);
			}else if (file_name_str.endsWith("pptx")||file_name_str.endsWith("ppt")) {
				query.id(R.id.email_detial_added_img).image(
						R.drawable.icon_ppt);
				files.get(position).setDoc(true);
			}else if (file_name_str.endsWith("pdf")) {
				query.id(R.id.email_detial_added_img).image(
						R.drawable.icon_pdf);
				files.get(position).setDoc(true);
			}else if (file_name_str.endsWith("jpg")||file_name_str.endsWith("jpeg")||file_name_str.endsWith("png")||file_name_str.endsWith("bmp")){
				query.id(R.id.email_detial_added_img).image(
						R.drawable.icon_pic);
			}else if (file_name_str.endsWith("wav")||file_name_str.endsWith("mp3")||file_name_str.endsWith("wma")||file_name_str.endsWith("amr")){
				query.id(R.id.email_detial_added_img).image(
						R.drawable.icon_audio);
			}else if (file_name_str.endsWith("avi")||file_name_str.endsWith("3gp")||file_name_str.endsWith("mp4")||
					file_name_str.endsWith("mpg")||file_name_str.endsWith("mpeg")||file_name_str.endsWith("rm")||
					file_name_str.endsWith("rmvb")||file_name_str.endsWith("wmv")||file_name_str.endsWith("dat")||
					file_name_str.endsWith("ts")||file_name_str.endsWith("asx")){
				query.id(R.id.email_detial_added_img).image(
						R.drawable.icon_vedio);
			}else if (file_name_str.endsWith("rar")||file_name_str.endsWith("zip")){
				query.id(R.id.email_detial_added_img).image(
						R.drawable.icon_rar);
			}else {
				query.id(R.id.email_detial_added_img).image(
						R.drawable.icon_file);
			}
			return convertView;
		}
	}
}
