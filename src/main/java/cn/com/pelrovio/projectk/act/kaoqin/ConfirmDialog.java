/*
 * An activity used as a dialog that shows the text passed in the "distance" extra and closes when
 * its single button is pressed.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

/**
 * 提示确定的对话框
 */
public class ConfirmDialog extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.clocking_confirm_dialog);
		TextView textView = (TextView) findViewById(R.id.clocking_confirm_dialog_txt);
		Button button = (Button) findViewById(R.id.clocking_confirm_dialog_btn);

		// If the extras or the key are missing, the layout's own text is left in place.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			String str = extras.getString("distance");
			if (str != null)
			{
				textView.setText(str);
			}
		}

		button.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
	}
}
