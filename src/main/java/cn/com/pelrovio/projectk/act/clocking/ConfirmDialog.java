/*
 * An activity shown as a confirmation box: it displays the "distance" string from its intent when
 * one is given, otherwise it keeps the layout's text, and its button closes it.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

public class ConfirmDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clocking_confirm_dialog);
		TextView textView = (TextView) findViewById(R.id.clocking_confirm_dialog_txt);
		Button button = (Button) findViewById(R.id.clocking_confirm_dialog_btn);
		Bundle extras= getIntent().getExtras();
		if(extras != null){
			String msg = extras.getString("distance");
			if(msg != null){
				textView.setText(msg);
			}
		}
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
	}
}
