/*
 * Shows a modal input dialog with a title, a text field and confirm and cancel buttons, and hands
 * the trimmed text to a ConfirmCallBack when confirm is accepted. The views exist only after
 * onCreate, which Dialog runs on the first show(), so setTitle and setEditTextSinleline must be
 * called after show(). canSetNull is fixed when the dialog is built and decides whether a blank
 * entry is accepted.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.gl.GlobalVar;

public class ApprovalDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Context mContext;
	private Button mBtnConfirm, mBtnCancel;
	public EditText mEditText;
	public TextView mTxtTitle;
	/**
	 * When true, confirm passes an empty string instead of blocking. The constructor that takes a
	 * callback leaves it false.
	 */
	private boolean canSetNull = false;
	/**
	 * Set through the constructor or setConfirmCallBack. It must be set before confirm is tapped,
	 * since onClick invokes it directly.
	 */
	private ConfirmCallBack confirmCallBack;

	public ApprovalDialog(Context context, ConfirmCallBack confirmCallBack) {
		super(context, R.style.ClockingConfirmDialog);
		this.mContext = context;
		this.confirmCallBack = confirmCallBack;
	}
	
	public ApprovalDialog(Context context,boolean canSetNull) {
		super(context, R.style.ClockingConfirmDialog);
		this.canSetNull = canSetNull;
		this.mContext = context;
	}
	
	public interface ConfirmCallBack{
		public void clickdo(String content);
	}
	
	public void setConfirmCallBack(ConfirmCallBack confirmCallBack){
		this.confirmCallBack = confirmCallBack;
	}

	/**
	 * Returns false for an empty or whitespace-only field and shows a toast only when blanks are
	 * not allowed. onClick reaches this only while canSetNull is false.
	 */
	private boolean checkForm() {
		if (mEditText.getText().toString().trim() == null
				|| mEditText.getText().toString().trim().equals("")) {
			if (!canSetNull) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.clocking_check_content),
						Toast.LENGTH_LONG).show();
			}
			return false;
		}

		return true;
	}

	private void initListener() {
		mBtnConfirm.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.approval_confirm:
			// The trimmed text is passed and the dialog closes; a blank field does so only when
			// canSetNull is true, otherwise checkForm's toast shows and the dialog stays open.
			if (canSetNull || checkForm()) {
				confirmCallBack.clickdo(mEditText.getText().toString().trim());
				this.dismiss();
			}
			
			
			break;

		case R.id.approval_cancel:
			this.dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.approval_layout, null);
		mBtnConfirm = (Button) view.findViewById(R.id.approval_confirm);
		mBtnCancel = (Button) view.findViewById(R.id.approval_cancel);
		mEditText = (EditText) view.findViewById(R.id.approval_edit);
		mTxtTitle = (TextView) view.findViewById(R.id.approval_txt_title);
		// The root was inflated with a null parent and so has no layout params; these make it fill
		// the window's width and wrap its content in height.
		setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		initListener();

	}
	public void setEditTextSinleline(){
		mEditText.setSingleLine();
		// The height becomes 40 times the factor from GlobalVar.getPx, and requestLayout applies
		// the new height together with the single-line and centred settings.
		mEditText.getLayoutParams().height=(int) (40 * GlobalVar
				.getPx(getContext()));
		mEditText.setGravity(Gravity.CENTER);
		mEditText.requestLayout();
	}
	public void setTitle(String str){
		mTxtTitle.setText(str);
	}
}
