/*
 * Shows the image paths of a FileTraversal passed in the "data" extra as a grid and lets the user
 * toggle selections through ImgsAdapter. sendfiles returns the selected paths to the caller under
 * the same "data" key with RESULT_OK, or shows a toast and stays open when nothing is selected.
 */
package cn.com.pelrovio.projectk.pubv.imgselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;

import java.util.ArrayList;

public class ImgsActivity extends Activity{
	GridView imgGridView;
	ImgsAdapter imgsAdapter;
	FileTraversal fileTraversal;	
	LinearLayout select_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.images_selector_imgs);
		imgGridView=(GridView)findViewById(R.id.gridView1);
		// The launching intent must carry a FileTraversal parcelable under "data"; its filecontent
		// list of paths is what the grid shows.
		fileTraversal=(FileTraversal)getIntent().getExtras().getParcelable("data");
		select_layout=(LinearLayout)findViewById(R.id.selected_image_layout);
		imgsAdapter=new ImgsAdapter(this, fileTraversal.filecontent,select_layout);
		imgGridView.setAdapter(imgsAdapter);
		imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each tap is handed to the adapter, which applies the selection limit and
				// rebuilds the selected-image strip.
				imgsAdapter.setchoose(position);	
			
			}

		});
	}
	public void sendfiles(View v)
	{
		Intent intent = new Intent();
		ArrayList<String>  selectImgs =  imgsAdapter.getSelectedImgLists();
		if(selectImgs.size()==0)
		{
			Toast.makeText(this, "你还没有选择任何图片", Toast.LENGTH_SHORT).show();
		}
		else 
		{
			intent.putStringArrayListExtra("data", selectImgs);
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}
	/**
	 * Finishes without calling setResult, so the caller receives the default RESULT_CANCELED.
	 */
	public void tobreak(View v)
	{
		finish();
	}
}
