/*
 * Shows one personnel-fee approval form and handles its single attachment. setContent picks one of
 * two modes from the launching Intent: starting a new application (ApvProcessListBean), or viewing
 * an existing one that may be approved, rejected or returned (ApvStatueBean). Both modes set
 * fileHttpAddress, which downloadFile, getNativeFile, openFile and submitData then share to find
 * the remote attachment and its local copy. The isDownloadFileing flag is set by downloadFile and
 * cleared in its callback, and runDownloadAnim's thread keeps animating the label for as long as
 * that flag stays true.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ScardFold_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Finance_PersonelAct extends FinanceBaseAct
{
	private AQuery mAq;
	ListItemDialog listDialog;
	private String fileHttpAddress;
	/**
	 * Guards against starting a second download, and tells the animation thread when to stop; it
	 * is written from the callback thread and read from another thread.
	 */
	private boolean isDownloadFileing = false;

	/**
	 * Clicking again while a download is running does nothing. A relative address gets the server
	 * prefix, so "/files/a.xls" becomes HttpAddress.GL_ADDRESS + "/files/a.xls". The flag must be
	 * set before runDownloadAnim, or its loop would end at once.
	 */
	private void downloadFile()
			throws IOException {
		if (isDownloadFileing) {
			return;
		}
		if (fileHttpAddress == null || fileHttpAddress.equals("")) {
			Toast.makeText(getActivity(), "获取附件失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (fileHttpAddress.startsWith("http") == false) {
			fileHttpAddress = HttpAddress.GL_ADDRESS + fileHttpAddress;
		}
		isDownloadFileing = true;
		runDownloadAnim();
		// 下载到临时文件
		mAq.ajax(fileHttpAddress, File.class, new AjaxCallback<File>() {
			@Override
			public void callback(String url, File object, AjaxStatus status) {
				// Clearing the flag here lets the animation thread leave its loop and put the
				// final label in place.
				isDownloadFileing = false;
				if (object == null) {
					Toast.makeText(getActivity(), "获取附件失败！", Toast.LENGTH_SHORT).show();
					return;
				}

				File nativeFile = getNativeFile();
				// The temporary file is first renamed into the download folder; a copy is tried
				// only if the rename fails, for example when the two paths are on different
				// storage.
				if (!object.renameTo(nativeFile) && !copyFile(object, nativeFile)) {
					Toast.makeText(getActivity(), "获取附件失败！", Toast.LENGTH_SHORT).show();
					return;
				}
				openFile(nativeFile);

			}
		});
	}

	/**
	 * Copies in 8 KB chunks. On success it deletes the source, which makes this act like a move.
	 * On any IOException it deletes the partly written target and returns false.
	 */
	private boolean copyFile(File from, File to) {
		try {
			FileInputStream in = new FileInputStream(from);
			try {
				FileOutputStream out = new FileOutputStream(to);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			from.delete();
			return true;
		} catch (IOException e) {
			to.delete();
			return false;
		}
	}

	/**
	 * The local name is whatever follows the last "/", so ".../doc/report.xls" maps to
	 * "report.xls". An address with no "/" is used whole, because lastIndexOf returns -1.
	 */
	private File getNativeFile() {
		String fileName = fileHttpAddress.substring(fileHttpAddress.lastIndexOf("/") + 1);
		return new File(ScardFold_Util.getSdcard_path(ScardFold_Util.downFile_approvefile),
				fileName);
	}

	private void initWidget() {
		setTitle(getIntent().getStringExtra("title"));
		setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitData();

			}
		});

	}

	private void openFile(File f) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// "xlsx" does not end with "xls", so the two branches never overlap. Any other suffix
		// leaves the Intent with no data or type.
		if (fileHttpAddress.endsWith("xls")) {
			intent.setDataAndType(Uri.fromFile(f), "application/vnd.ms-excel");
		} else if (fileHttpAddress.endsWith("xlsx")) {
			intent.setDataAndType(Uri.fromFile(f), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");

		}
		try {
			startActivity(intent);
		} catch (Exception e) {
			M_Dialog mdlg = new M_Dialog(getActivity());
			mdlg.setTitle("提示");
			mdlg.setMessage("当前没有可打开文档的应用，是否下载金山WPS");
			mdlg.setOK(R.string.determine, new M_Dialog.M_DialogClick() {

				@Override
				public void click(Dialog _dialog, View view) {
					Uri uri = Uri.parse("http://www.vendor.example/downloads/pak/soft/wps.apk");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);

				}
			});
			mdlg.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {

				@Override
				public void click(Dialog _dialog, View view) {
					_dialog.dismiss();

				}
			});
			mdlg.show();
		}
	}

	/**
	 * While the download flag is set, this thread appends dots every 400 ms. maxIndex cycles 1, 2,
	 * 3, so the label shows 1, then 3, then 6 dots before the text resets.
	 */
	private void runDownloadAnim() {
		Thread animaThread = new Thread() {
			int maxIndex = 1;
			String downText = "下载中";

			@Override
			public void run() {
				while (isDownloadFileing) {
					for (int index = 0; index < maxIndex; index++) {
						downText += ".";

					}
					try {
						Thread.sleep(400);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mAq.id(R.id.finance_upload_addfile_txt).text(downText);

						}
					});
					if (maxIndex == 3) {
						maxIndex = 1;
						downText = "下载中";
						continue;
					}
					maxIndex++;
				}
				// After the download ends, the title follows the mode: a status bean means
				// view-only. The label shows the local file name only if the file now exists; an
				// empty label makes submitData reject the form.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Serializable serializableExtra = getIntent().getSerializableExtra("ApvStatueBean");
						if (serializableExtra != null) {
							mAq.id(R.id.finance_upload_addfile_txt_title).text("查看附件:");

						} else {
							mAq.id(R.id.finance_upload_addfile_txt_title).text("编辑附件:");
						}
						File nativeFile = getNativeFile();
						mAq.id(R.id.finance_upload_addfile_txt).text(nativeFile.exists() ? nativeFile.getName() : "");

					}
				});

			}

		};
		animaThread.start();
	}

	/**
	 * When both beans are absent, nothing is filled in.
	 */
	private void setContent()
			throws JSONException {
		ApvProcessListBean apvProcessListBean = getApvProcessListBean();
		ApvStatueBean apvStatueBean = getApvStatueBean();
		if (apvProcessListBean != null) {
			JSONObject jsonExamProcess = new JSONObject(apvProcessListBean.getCurrent_audit_process());
			List<String> processList = new ArrayList<String>();
			for (String processKey : apvProcessListBean.getCurrent_audit_process_key()) {
				// Each entry is the key followed by its value, so key "1" with value "manager"
				// becomes "1manager".
				processList.add(processKey + jsonExamProcess.getString(processKey));
			}
			JSONObject jsonFiles = new JSONObject(apvProcessListBean.getFiles());
			mAq.id(R.id.finance_download_state).text("说明:  \n    " + apvProcessListBean.getContent());
			fileHttpAddress = jsonFiles.getString("url");
			File nativeFile = getNativeFile();
			// A copy downloaded earlier counts as the attachment, so its name fills the label and
			// the form can be submitted without downloading again.
			if (nativeFile.exists()) {
				mAq.id(R.id.finance_upload_addfile_txt_title).text("编辑附件:");
				mAq.id(R.id.finance_upload_addfile_txt).text(nativeFile.getName());
			}
			SetProcess.setProcess(mAq, getActivity(), 0, processList, false);
		} else if (apvStatueBean != null) {
			// The listener blocker is told the attachment view may still take touches, so a
			// read-only form can still download its file.
			getListenerBlocker().addCanTouchView(mAq.id(R.id.finance_upload_addfile).getView());
			setRightButtonListener(R.drawable.icon_fanhui_white, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Finance_PersonelAct.this.listDialog == null) {
						Finance_PersonelAct.this.listDialog = new ListItemDialog(getActivity());
						Finance_PersonelAct.this.listDialog.setNoTitle();
						Finance_PersonelAct.this.listDialog.setItems(new String[] { "同意", "拒绝", "退回" }, new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Adds one to the list position, so the three choices send 1, 2
								// and 3. On success the result is set to RESULT_OK and the screen
								// closes.
								ApproveProcessDo.audit_do(getActivity(), position + 1, getIntent().getIntExtra("flow_id", 0), new ApproveProcessDo.CallBack() {

									@Override
									public void callback() {
										setResult(RESULT_OK);
										finish();

									}
								});
								Finance_PersonelAct.this.listDialog.dismiss();

							}

						});
					}
					Finance_PersonelAct.this.listDialog.show();

				}
			});
			// Reviewers who are not allowed to reply have no action button.
			if (!getIntent().getBooleanExtra("isReplyable", false)) {
				hideRightButton();
			}

			mAq.id(R.id.finance_remark).enabled(false);
			mAq.id(R.id.finance_time).enabled(false);
			JSONObject personelFeeContent = new JSONObject(apvStatueBean.getContent());
			// An empty or missing pay_time hides the date row instead of showing a blank value.
			if (personelFeeContent.optString("pay_time") != null && personelFeeContent.optString("pay_time").equals("") == false) {
				mAq.id(R.id.finance_time_txt).text(personelFeeContent.getString("pay_time"));
			} else {
				mAq.id(R.id.finance_time).visibility(View.GONE);
			}
			mAq.id(R.id.finance_remark).text(personelFeeContent.getString("content"));
			mAq.id(R.id.normal_bt_addnew).visibility(View.GONE);
			JSONObject jsonExamProcess = new JSONObject(apvStatueBean.getCurrent_audit_process());
			List<String> processList = new ArrayList<String>();
			for (String processKey : apvStatueBean.getCurrent_audit_process_key()) {
				processList.add(processKey + jsonExamProcess.getString(processKey));
			}

			JSONObject jsonFiles = new JSONObject(apvStatueBean.getFiles());
			mAq.id(R.id.finance_download_state).text("说明:  \n    " + apvStatueBean.getFlow_desc());
			fileHttpAddress = jsonFiles.getString("url");
			mAq.id(R.id.finance_upload_addfile_txt_title).text("下载附件：");

			// The audit level marks how far the flow has gone; 0 is used when creating a new
			// application.
			SetProcess.setProcess(mAq, getActivity(), apvStatueBean.getAudit_level(), processList, true);
		}

	}

	/**
	 * Checks run in order: attachment, then pay date, then remark length, which must be 6 to 300
	 * characters inclusive. The first failure shows a toast and nothing is sent.
	 */
	private void submitData() {
		String attachName = mAq.id(R.id.finance_upload_addfile_txt).getText().toString();
		String payTime = mAq.id(R.id.finance_time_txt).getText().toString();
		String remark = mAq.id(R.id.finance_remark).getText().toString();

		if (attachName.equals("")) {
			Toast.makeText(getActivity(), "请添加附件!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (payTime.equals("")) {
			Toast.makeText(getActivity(), "请选择付款日期", Toast.LENGTH_SHORT).show();
			return;
		}
		if (remark.length() < 6 || remark.length() > 300) {
			Toast.makeText(getActivity(), "请完善备注信息(6~300)！", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, Object> requestparams = getRequestparams();
		// The upload uses the local copy that getNativeFile resolves, which exists because the
		// attachment label was non-empty.
		requestparams.put("file", getNativeFile());
		requestparams.put("flow_id", getIntent().getIntExtra("flow_id", 0));
		requestparams.put("type_id", getIntent().getIntExtra("type_id", 0));
		requestparams.put("pay_time", payTime);
		requestparams.put("content", remark);
		ProgressBar_util.startProgressDialog(getActivity());
		mAq.ajax(HttpAddress.APPROVALPROCESS_CREAT, requestparams, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				ProgressBar_util.stopProgressDialog();
				if (status.getCode() == 200) {
					Log.i("=======APPROVALPROCESS_CREAT========", json);
					try {
						JSONObject jObject;
						try {
							jObject = new JSONObject(json);

						}
						catch (JSONException e) {
							// If the body does not parse, one leading character is dropped and
							// parsing is tried again.
							jObject = new JSONObject(json.substring(1));
						}
						int code = jObject.getInt("code");
						if (code == 0) {
							Toast.makeText(getActivity(), "提交申请成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							// A nonzero code is handed on as text to ShowServiceMessage, and the
							// screen stays open.
							ShowServiceMessage.Show(getActivity(), code + "");
						}

					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(), "网络请求失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.approvalprocess_finance_personelfee);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());
		initWidget();
		try {
			setContent();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		EditText ed = (EditText) this.findViewById(R.id.title_edi_text);
		ed.setText("自定义财务报销");

	}

	@Override
	public void onDetialSendBack(JSONObject formDetailInfo) {

	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.finance_time:
			DatePickerDialog.OnDateSetListener listen = new MyDatePickerDialog();
			Date date = new Date(System.currentTimeMillis());
			// Date.getYear counts from 1900, so 1900 is added to open the picker on today's date.
			DatePickerDialog dialog2 = new DatePickerDialog(getActivity(), listen, date.getYear() + 1900, date.getMonth(), date.getDate());
			dialog2.show();
			break;

		case R.id.finance_upload_addfile:
			// With no address set, downloadFile is reached and shows the failure toast.
			File nativeFile = fileHttpAddress == null ? null : getNativeFile();
			if (nativeFile != null && nativeFile.exists()) {
				openFile(nativeFile);
			} else {
				try {
					downloadFile();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;

		}

	}

	/**
	 * Writes the chosen date as year-month-day. The picker's month is zero-based, so March 5
	 * arrives as month 2 and is shown as "-3-5", with no zero padding.
	 */
	public class MyDatePickerDialog implements DatePickerDialog.OnDateSetListener
	{

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			mAq.id(R.id.finance_time_txt).text(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		}

	}

}
