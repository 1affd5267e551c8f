/*
 * Shows one document's details, passed in by Intent, above a paged list of its comments, and
 * handles four actions: opening the file, toggling the favorite flag, viewing permissions and
 * writing a comment. init wires the header buttons and the load-more footer, reads the document
 * bean, fills the header and requests the first comment page. Viewing goes through checkDocument,
 * which may first ask the server for the download permission, then downloads at once or after a
 * password prompt, and finally opens ShowPDF with the returned file URL. currentBean is changed in
 * place by the network callbacks, and list_Comments is the same list the adapter displays.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Document_bean;
import cn.com.pelrovio.projectk.domain.commentDocument_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Document_Detail extends BaseActivity {
	private document_detail_Adapter mAdapter;
	private ListView mListView;
	private AQuery aq;
	private Document_bean currentBean;

	/**
	 * Backs the adapter and is shared with it. Comment pages are appended here and newly written
	 * comments are inserted at the front. Its size is used as the offset for the next page.
	 */
	private List<commentDocument_bean> list_Comments = new ArrayList<commentDocument_bean>();
	/**
	 * Load-more footer. getCommentList attaches it only while the loaded count is a multiple of
	 * the page size.
	 */
	private View mFooterView;

	private Button lookOver_btn;
	private Button save_btn;
	private Button purview_btn;

	public static final String DETAIL = "documnet_detail";
	public static final String DOCUMENTBEAN = "document_bean";
	/**
	 * Request code for the comment-writing screen, matched again in onActivityResult.
	 */
	public static final int DOC_PL_RQ_CODE = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before BaseActivity's onCreate runs, and setTitle is called only after
		// both.
		this.setContentView(R.layout.document_detail);
		super.onCreate(savedInstanceState);
		setTitle(R.string.document_detail);
		init();
	}

	private void checkDocument() {
        // A download_auth of 1000 means the permission is not yet known. For example, with auth
        // 1000 and file_read 1, the first click fetches the permission. If the server returns 1,
        // checkDocument runs again and shows the password dialog.
        if(currentBean.getDownload_auth() == 1000){
            // 权限未知，先向服务器查询
            getDocumentContent();
        }else{
            // A file_read of 1 and of 2 follow the same rules: auth 0 downloads without a
            // password, auth 1 asks for one, and any other auth value is refused. A file_read
            // value outside 0 to 2 does nothing.
            if(currentBean.getFile_read() == 0)
                Toast.makeText(getActivity(),"对不起，该文档格式不支持在线查看！", Toast.LENGTH_SHORT).show();
            else if(currentBean.getFile_read() == 1){
                if(currentBean.getDownload_auth() == 0)
                    //直接下载
                    downloadPDF(null);
                else if (currentBean.getDownload_auth() == 1)
                    //输入密码
                    PWDDialog();
                else
                    //无下载权限
                    Toast.makeText(getActivity(),"您无权限查看此文档", Toast.LENGTH_SHORT).show();
            }else if(currentBean.getFile_read() == 2){
                if(currentBean.getDownload_auth() == 0)
                    //直接下载
                    downloadPDF(null);
                else if (currentBean.getDownload_auth() == 1)
                    //输入密码
                    PWDDialog();
                else
                    //无下载权限
                    Toast.makeText(getActivity(),"您无权限查看此文档", Toast.LENGTH_SHORT).show();
            }
        }
	}

	/**
	 * Requests one page of 10 comments starting at offset. Both the first load (offset 0) and each
	 * footer click use this method.
	 */
	private void getCommentList(int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("documents_id", currentBean.getDocuments_id());
		params.put("offset", offset);
		params.put("per_page", 10);
		aq.ajax(HttpAddress.COMMENT_DOCUMENT_LIST, params, String.class,
				new AjaxCallback<String>() {
					public void callback(String url, String json,
							AjaxStatus status) {
						// A non-200 status or a null body shows a connection error and puts the
						// footer back into its clickable state.
						if (status.getCode() == 200 && json != null) {
							Log.i("document_detail_commentlist", json);
							try {
								JSONObject jobj = null;
								try {
									jobj = new JSONObject(json);
								} catch (JSONException e) {
									Log.getStackTraceString(e);
									// When the body does not parse, parsing is retried with its
									// first character dropped. If that also fails, the outer catch
									// logs the error and the list stays unchanged.
									jobj = new JSONObject(json.substring(1));
								}
								if (jobj.getInt("code") == 0) {
									JSONObject job = jobj.getJSONObject("data");
									// The header count shows the server's total, not the number of
									// comments loaded so far.
									aq.id(R.id.document_detail_head_comment_num).text(
											job.getString("total")
													+ getActivity().getString(R.string.micro_comment));
									currentBean.setComment_totle(job
											.getInt("total"));
									list_Comments
											.addAll(commentDocument_bean
													.str2List(job
															.getJSONArray("documents_comment_list")
															.toString()));
									mAdapter.notifyDataSetChanged();
								} else {
									// On a non-zero code, the server message for that code is
									// shown. The early return skips the footer update below, so
									// resetLoadMore restores the footer first.
									ShowServiceMessage.Show(getActivity(),jobj.getString("code"));
									resetLoadMore();
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.getStackTraceString(e);
							}
							aq.id(R.id.progress_document_detail).visibility(
									View.GONE);
							// If no comments are loaded, the footer is left as it was and is not
							// attached.
							if (list_Comments.size() > 0) {
								mFooterView.setEnabled(true);
								((TextView) mFooterView
										.findViewById(R.id.list_footer_txt))
										.setText(R.string.micro_listview_loadmore);
								((ProgressBar) mFooterView
										.findViewById(R.id.list_footer_progress))
										.setVisibility(View.GONE);
								// A full page is taken to mean more may follow. For example, 20
								// loaded comments keep the footer, and the next click asks for
								// offset 20. With 23, the footer is removed.
								if (list_Comments.size() % 10 == 0) {
									// Checking the footer count keeps the same footer from being
									// added twice.
									if (mListView.getFooterViewsCount() == 0) {
										mListView.addFooterView(mFooterView);
									}
								} else {
									if (mListView.getFooterViewsCount() != 0) {
										mListView.removeFooterView(mFooterView);
									}
								}
							}
						} else {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
							resetLoadMore();
						}
					}

				});
	}

	/**
	 * Returns the footer to its idle, clickable state and hides the page spinner, without changing
	 * the list.
	 */
	private void resetLoadMore() {
		aq.id(R.id.progress_document_detail).visibility(View.GONE);
		mFooterView.setEnabled(true);
		((TextView) mFooterView.findViewById(R.id.list_footer_txt))
				.setText(R.string.micro_listview_loadmore);
		((ProgressBar) mFooterView.findViewById(R.id.list_footer_progress))
				.setVisibility(View.GONE);
	}

	/**
	 * Asks the server for this document's download permission, stores it in currentBean, and then
	 * runs checkDocument again to act on it.
	 */
	private void getDocumentContent() {
		ProgressBar_util.startProgressDialog(getActivity());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("documents_id", currentBean.getDocuments_id());
		aq.ajax(HttpAddress.DOCUMENT_CONTENT, params, String.class,
				new AjaxCallback<String>() {
					public void callback(String url, String json,
							AjaxStatus status) {
						// The progress dialog is stopped before the status is checked, so it
						// closes on every outcome. A non-200 reply shows nothing else.
						ProgressBar_util.stopProgressDialog();
						if (status.getCode() == 200 && json != null) {
							Log.i("getDocumentContent", json);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(json);
                                if(jsonObject.getInt("code") != 0){
                                    ShowServiceMessage.Show(getActivity(),jsonObject.getInt("code") + "");
                                }else{
                                    JSONObject dataObj = jsonObject.getJSONObject("data");
                                    currentBean.setDownload_auth(dataObj.getInt("download_auth"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                           // Without this guard, an unchanged value of 1000 would make
                           // checkDocument call this method again, and the two would keep calling
                           // each other.
                           if(currentBean.getDownload_auth() == 1000){
                               // 仍未取得权限信息
                               Toast.makeText(getActivity(),
                                       R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                           }else{
                               checkDocument();
                           }
						}
					}
				});
	}

	private void setDocumentContent(Document_bean bean) {
		if (bean.getIs_favorite() == 1)
			{
			save_btn.setText("已收藏");

			save_btn.setTextColor(getResources().getColor(R.color.orange));
			}
		else
		{
			save_btn.setText("收藏");
			save_btn.setTextColor(Color.BLACK);
		}
		aq.id(R.id.document_name).text(bean.getDocuments_name());
		setIcons(bean.getDocuments_name(), aq);
		aq.id(R.id.upload_username).text("上传者：" + bean.getMember_name());
		aq.id(R.id.last_editor).text(
				"最后编辑：" + bean.getLast_update_member_name());
		aq.id(R.id.document_size).text(
				"文件大小：" + bean.getFile_size() / 1024 + " KB");
		aq.id(R.id.document_time).text(
				"修改时间：" + bean.getLast_update_time());
        // Values other than 0 and 1 for is_auth or is_share leave the lock icons as the layout set
        // them.
        if(bean.getIs_auth() == 0)
		    aq.id(R.id.lock_left).getView().setVisibility(View.INVISIBLE);
        else if (bean.getIs_auth() == 1)
            aq.id(R.id.lock_left).getView().setVisibility(View.VISIBLE);
        if(bean.getIs_share() == 0)
		    aq.id(R.id.lock_right).getView().setVisibility(View.INVISIBLE);
        else if (bean.getIs_share() == 1)
            aq.id(R.id.lock_right).getView().setVisibility(View.VISIBLE);
	}

	private void setIcons(String documentsTitle, AQuery aq) {
		// Matches the end of the whole name, case-sensitively. For example, "plan.PDF" falls
		// through to the generic file icon.
		if (documentsTitle.endsWith("xlsx") || documentsTitle.endsWith("xls"))
			aq.id(R.id.document_icon).image(R.drawable.icon_excel);
		else if (documentsTitle.endsWith("txt"))
			aq.id(R.id.document_icon).image(R.drawable.icon_txt);
		else if (documentsTitle.endsWith("docx")
				|| documentsTitle.endsWith("doc"))
			aq.id(R.id.document_icon).image(R.drawable.icon_word);
		else if (documentsTitle.endsWith("pptx")
				|| documentsTitle.endsWith("ppt"))
			aq.id(R.id.document_icon).image(R.drawable.icon_ppt);
		else if (documentsTitle.endsWith("pdf"))
			aq.id(R.id.document_icon).image(R.drawable.icon_pdf);
		else if (documentsTitle.endsWith("jpg")
				|| documentsTitle.endsWith("jpeg")
				|| documentsTitle.endsWith("png")
				|| documentsTitle.endsWith("bmp")
				|| documentsTitle.endsWith("gif"))
			aq.id(R.id.document_icon).image(R.drawable.icon_pic);
		else
			aq.id(R.id.document_icon).image(R.drawable.icon_file);
	}

	/**
	 * 收藏文档
	 */
	public void CollectDocument() {
		// The same endpoint is called whether the document is being added or removed. The local
		// flag is flipped on any HTTP 200 reply with a body; the body itself is only printed.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("documents_id", currentBean.getDocuments_id());
		aq.ajax(HttpAddress.DOCUMENT_FAOVRIT, params, String.class,
				new AjaxCallback<String>() {
					public void callback(String url, String json,
							AjaxStatus status) {
						System.out.println("result:" + json);
						if (status.getCode() == 200 && json != null) {
							// Only 0 and 1 are flipped. Any other value is left unchanged, and the
							// button then shows the unfavorited text.
							if (currentBean.getIs_favorite() == 0)
								currentBean.setIs_favorite(1);
							else
							if (currentBean.getIs_favorite() == 1)
								currentBean.setIs_favorite(0);

							if (currentBean.getIs_favorite() == 1)
							{
								save_btn.setText("已收藏");
								save_btn.setTextColor(getResources().getColor(R.color.orange));
							}
							else
							{
								save_btn.setText("收藏");
								save_btn.setTextColor(Color.BLACK);
							}
						}
					}
				});
	}

	public void PWDDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setTitle(getString(R.string.prompt));
		dialog.setMessage(getString(R.string.lookoverpwd));
		// The password field is built in code and set as the dialog's only custom view.
		final EditText editDialog = new EditText(getActivity());
		editDialog.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editDialog.setHint("请输入密码");
		dialog.setView(editDialog);
		dialog.setButton(getString(R.string.determine),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String content = editDialog.getText().toString();
                        // An empty entry shows a password error and sends no request.
                        if (content == null || content.equals("")) {
                            Toast.makeText(getActivity(),
                                    R.string.toast_login_pwerror,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // The entered text is sent as the password parameter of the download
                            // request.
                            downloadPDF(content);
                            dialog.dismiss();
                        }
                    }
                });
		dialog.setButton2(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Requests the file URL for this document. A null content leaves the password parameter out,
	 * which is the path for documents that need no password.
	 */
	public void downloadPDF(String content) {
		ProgressBar_util.startProgressDialog(getActivity());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("documents_id", currentBean.getDocuments_id());
		if (content != null)
			params.put("password", content);
		aq.ajax(HttpAddress.DOCUMENT_DOWNLOAD, params, String.class,
				new AjaxCallback<String>() {
					public void callback(String url, String json,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						if (status.getCode() == 200 && json != null) {
                            Log.i("downloadPDF",json);
							try {
								JSONObject jobj = null;
								try {
									jobj = new JSONObject(json);
								} catch (Exception e) {
									Log.getStackTraceString(e);
									// Uses the same fallback as the comment list: a failed parse
									// is retried with the first character removed.
									jobj = new JSONObject(json.substring(1));
								}
								if (jobj.getInt("code") == 0) {
									JSONObject jrst = jobj
											.getJSONObject("data");
									String PDFurl = jrst.getString("file_url");
									// An empty or missing URL opens nothing and shows no message.
									if (PDFurl != null && PDFurl.length() > 0) {
										Intent intent = new Intent(
												Document_Detail.this,
												ShowPDF.class);
										intent.putExtra("url",
												jrst.getString("file_url"));
                                        // file_read is passed on so ShowPDF receives the
                                        // document's viewing mode along with the URL.
                                        intent.putExtra("file_read",currentBean.getFile_read());
										startActivity(intent);
									}
								} else {
									ShowServiceMessage.Show(getActivity(),jobj.getInt("code")+"");
									return;
								}
							} catch (Exception e) {
								Log.getStackTraceString(e);
							}
						} else {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * Order matters here. aq must exist before setDocumentContent and getCommentList use it, and
	 * currentBean must be read from the Intent before the header is filled.
	 */
	public void init() {
		View.OnClickListener buttonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any view id other than the three header buttons opens the discussion screen.
				// This includes the title bar button registered below, which uses this listener.
				switch (v.getId()) {
				case R.id.lookover_btn_id:
					checkDocument();
					break;
				case R.id.save_btn_id:
					CollectDocument();
					break;

				case R.id.purview_btn_id:
					Intent i = new Intent(getActivity(), PurviewDetail.class);
					i.putExtra(DOCUMENTBEAN, currentBean);
					startActivity(i);
					break;

				default:
					Intent intent = new Intent(getActivity(),
							Document_discussAct.class);
					intent.putExtra(Document_discussAct.DOCUMENT_ID,
							currentBean.getDocuments_id());
					// The result comes back to onActivityResult under DOC_PL_RQ_CODE.
					startActivityForResult(intent, DOC_PL_RQ_CODE);
					break;
				}
			}
		};
		setRightButtonListener(R.drawable.icon_xie_xml, buttonListener);
		
		aq = new AQuery(this);
		mListView = (ListView) findViewById(R.id.document_detail_list);

		mAdapter = new document_detail_Adapter(this, list_Comments);
		View mheadView = getLayoutInflater().inflate(
				R.layout.document_detail_head, null);
		// The header is added before setAdapter, as older ListView versions require.
		mListView.addHeaderView(mheadView);
		mListView.setAdapter(mAdapter);

		lookOver_btn = (Button) mheadView.findViewById(R.id.lookover_btn_id);
		save_btn = (Button) mheadView.findViewById(R.id.save_btn_id);
		purview_btn = (Button) mheadView.findViewById(R.id.purview_btn_id);

		lookOver_btn.setOnClickListener(buttonListener);
		save_btn.setOnClickListener(buttonListener);
		purview_btn.setOnClickListener(buttonListener);

		// The footer is created here but attached only by getCommentList, once a full page has
		// loaded.
		mFooterView = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabling the footer blocks repeated clicks while a page loads. It is enabled
				// again in the comment callback or by resetLoadMore.
				mFooterView.setEnabled(false);
				aq.id(R.id.list_footer_txt).text(
						R.string.micro_listview_loading);
				aq.id(R.id.list_footer_progress).visibility(View.VISIBLE);
				// The number of comments already held is used as the next offset.
				getCommentList(list_Comments.size());
			}
		});
		// The bean must have been put in the Intent under DOCUMENTBEAN, because every later step
		// reads it.
		currentBean = (Document_bean) getIntent().getSerializableExtra(
				DOCUMENTBEAN);

		setDocumentContent(currentBean);
		getCommentList(0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On success, the new comment is built locally from the global user info and the returned
		// text, and the list is not fetched again.
		if (requestCode == DOC_PL_RQ_CODE && resultCode == RESULT_OK)
		{
			commentDocument_bean bean = new commentDocument_bean();
			bean.setAvatar(GlobalVar.UserInfo.avatar);
			bean.setMember_id(Long.valueOf(GlobalVar.UserInfo.member_id));
			bean.setMember_name(GlobalVar.UserInfo.member_name);
			bean.setContent(data.getStringExtra("DocPL_content"));
			bean.setReply_id(0L);

			// The new comment goes to position 0 so it appears first. The header total is then
			// raised by one to match.
			list_Comments.add(0, bean);
			mAdapter.notifyDataSetChanged();
			currentBean.setComment_totle(currentBean.getComment_totle()+1);
			aq.id(R.id.document_detail_head_comment_num).text(currentBean.getComment_totle()+getActivity().getString(R.string.micro_comment));

		}
	}


}
