/*
 * Wraps each image path in an ImageBean that carries a selection flag, and draws each cell as a
 * thumbnail plus a checkbox that reflects the flag. setchoose toggles one bean, capped by
 * ImgSelectorActivity.maxCanSelectNum, then rebuilds the selected strip (the LinearLayout passed
 * in) with one thumbnail per selected bean. It also recounts selectednumber and writes the count
 * into the activity's txt_selected_num view. Tapping a thumbnail in the strip clears that bean's
 * flag and refreshes the grid. getSelectedImgLists reads the flags to produce the result.
 */
package cn.com.pelrovio.projectk.pubv.imgselector;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class ImgsAdapter extends BaseAdapter{
	/**
	 * Count of selected beans as of the last strip rebuild, lowered by one for each tap on a strip
	 * thumbnail; it starts at 0.
	 */
	private int selectednumber;
	Activity context;
	List<ImageBean> imageData=new ArrayList<ImageBean>();
	LinearLayout selectLay=null;
	/**
	 * Read once in the constructor; thumbnails are requested at ScreenWidth/6 wide, e.g. 120 px on
	 * a 720 px wide screen.
	 */
	int ScreenWidth=0;

	public ImgsAdapter(Activity context,List<String> imagelist,LinearLayout selectedlay)
	{
		super();
		this.context=context;
		this.selectLay = selectedlay;
		// Every bean starts unselected because boolean fields default to false; duplicate paths
		// become separate beans.
		for(String img:imagelist)
		{
			ImageBean im=new ImageBean();
			im.path=img;
			imageData.add(im);
		}
		DisplayMetrics dm = new DisplayMetrics();
		 WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		wm.getDefaultDisplay().getMetrics(dm);
		ScreenWidth = dm.widthPixels;

	}
	@Override
	public int getCount() {
		return imageData.size();
	}

	@Override
	public ImageBean getItem(int position) {
		return imageData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Paths come back in grid order, not in the order they were tapped, and the list is empty when
	 * nothing is selected.
	 */
	public ArrayList<String> getSelectedImgLists()
	{
		ArrayList<String> selectedpaths = new ArrayList<String>();
		for(ImageBean imagebean:imageData)
		{
			if(imagebean.isSelect)
			{
				selectedpaths.add(imagebean.path);
			}
			
		}
		return selectedpaths;
	}
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused; both the image and the checkbox are set on every call, so a
		// reused view never keeps another item's state.
		if(convertView==null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.images_selector_imgsitem, null);
		}
		AQuery aq = new AQuery(convertView);
		ImageBean bean = imageData.get(position);
		aq.id(R.id.imgselector_img).image(bean.path, true, true,ScreenWidth/6, 0,null, 0,1.2f);
		if(bean.isSelect)
		{
			aq.id(R.id.imgselector_checkbox).image(R.drawable.checkbox_p);
		}else
		    aq.id(R.id.imgselector_checkbox).image(R.drawable.checkbox);
		return convertView;
	}
	@SuppressWarnings("deprecation")
	public void setchoose(int index)
	{
		// The cap only blocks adding: with a limit of 9 and 9 selected, tapping an already
		// selected item still passes and deselects it.
		if(selectednumber>=ImgSelectorActivity.maxCanSelectNum&&!getItem(index).isSelect)
		{
			Toast.makeText(context, "最多只能选择("+ImgSelectorActivity.maxCanSelectNum+")张", Toast.LENGTH_SHORT).show();
		}
		else {
			getItem(index).isSelect=!getItem(index).isSelect;
			// The strip is cleared and rebuilt from all beans, so its order follows grid position.
			selectLay.removeAllViews();							
			
			// Strip thumbnails are square with side equal to the strip's measured height minus 10,
			// e.g. a 90 px strip gives 80 px thumbnails with a 10 px left margin.
			int height  = selectLay.getMeasuredHeight();		
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(height-10,  height-10);
			param.leftMargin=10;
			// Reset here and recounted by the loop below, so the count always matches the flags
			// after a rebuild.
			selectednumber=0;
				 
			
			AQuery aq = new AQuery(selectLay);
			for(int i=0;i<imageData.size();i++)
			{
				ImageView imageView = null;
				ImageBean ib = imageData.get(i);
				if(ib.isSelect){
					selectednumber ++;
					 imageView= new ImageView(context);
					 imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					 // The bean index stored in the tag lets the listener find its bean after the
					 // strip is rebuilt.
					 imageView.setTag(i);
					 // tapping a thumbnail in the selected strip deselects that image
					 imageView.setOnClickListener(new View.OnClickListener() {
				    	@Override
				    	public void onClick(View v) {
				    		
				    		int tag = (Integer)v.getTag();
				    		// Removes only this view and decrements the count instead of
				    		// rebuilding the strip.
				    		getItem(tag).isSelect = !getItem(tag).isSelect;
				    		notifyDataSetChanged();

				    		selectLay.removeView(v);	
				    		selectednumber--;
				    		AQuery activityAq = new AQuery(context);   
				    		activityAq.id(R.id.txt_selected_num).text("你已选择("+selectednumber+")张");
				    	}
					});
					 selectLay.addView(imageView,param);
					 aq.id(imageView).image(ib.path, true, true,ScreenWidth/6, 0,null, 0,0.9f);
				}
				
			}
			AQuery activityAq = new AQuery(context);
			activityAq.id(R.id.txt_selected_num).text("你已选择("+selectednumber+")张");
			// Refreshes the grid so its checkboxes match the new flags.
			notifyDataSetChanged();			
		}		
	}
	class ImageBean{
		boolean isSelect;
		String path ;
	}
}
