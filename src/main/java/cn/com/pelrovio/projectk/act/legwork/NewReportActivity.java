/*
 * Lets a field worker write a report, attach up to four photos and send them to the server with
 * the current network-based location. Setup registers this activity on the application's shared
 * location client and starts a fix; onReceiveLocation fills the address and coordinates and then
 * stops the client. Photos come back through onActivityResult and are stored in mUploadFiles with
 * a thumbnail. The grid adapter draws that list and keeps an empty add cell at the end while fewer
 * than four are chosen. The confirm button runs checkForm and then submit, which posts text,
 * address, coordinates and image files as a multipart request, and on code 0 posts a refresh event
 * and closes.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DisplayUtil;
import cn.com.pelrovio.projectk.util.ImageUtils;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.SelectImageUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Produce;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写报告(外勤汇报)
 */
public class NewReportActivity extends LegWorkBaseActivity implements BDLocationListener{
	
	private GridView mUploadGrid;                //gridview
	private TextView mTxtAddress;                //地址
	private TextView mTxtRefresh;                //刷新
	private EditText mEditContent;               //输入汇报内容
	/**
	 * Cleared when a fix is requested and set when a network fix arrives; being static, it is
	 * shared by every instance of this screen.
	 */
	private static boolean IS_LOCATION_SUCCESS;  //是否定位成功
	/**
	 * Gives access to the application-wide location client and HTTP helper; it is set in
	 * initVariable, so it is null before that hook runs.
	 */
	private BaseApplication mApplication;  
	/**
	 * Latitude and longitude are filled only by onReceiveLocation; they stay 0.0 until a fix
	 * arrives and are sent as strings in submit.
	 */
	private double mLatitude;                    //纬度
	private double mLongitude;                    //经度
	
	/**
	 * Caps the grid: once four photos are chosen, addUploadFile stops appending the empty add
	 * cell.
	 */
	private static final int MAX_UPLOAD_SIZE = 4; //最大上传文件个数
	
	/**
	 * Chosen photos in pick order, followed by at most one placeholder whose path and bitmap are
	 * null. The list never becomes empty, because initVariable seeds the placeholder and a cell is
	 * removed only when it holds a photo; e.g. after two picks it holds [photo, photo,
	 * placeholder].
	 */
	private List<UploadFile> mUploadFiles = new ArrayList<UploadFile>();  //上传资源文件列表
	
	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.pub_back;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return R.drawable.icon_btn_confrim_btn_selector;
	}

	@Override
	protected void setActionBarTitle(TextView txtTitle) {
		txtTitle.setText("写报告");
	}

	@Override
	protected int getContentView() {
		return R.layout.new_report_layout;
	}

	@Override
	protected void initView() {
		mUploadGrid = (GridView) getView(R.id.upload_gridview); 
		mTxtAddress = (TextView) getView(R.id.new_report_txt_address);
		mTxtRefresh = (TextView) getView(R.id.new_report_txt_refresh);
		mEditContent = (EditText) getView(R.id.new_report_edit_content);
	}

	@Override
	protected void initData() {
		// Uses mApplication, so initVariable must have run first; registering the listener before
		// location() makes sure the first fix is delivered here.
		mUploadGrid.setAdapter(mGridviewAdapter);
		//定位监听
		mApplication.mLocationClient.registerLocationListener(this);
		//开始定位
		location();
	}

	@Override
	protected void initVariable() {
		mApplication = BaseApplication.getInstance();
		//默认状态
		mUploadFiles.add(new UploadFile());
	}

	@Override
	protected void initListener() {
		
		mUploadGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the placeholder opens the camera or gallery chooser, and a tap on any
				// filled cell removes that photo at once.
				String imgPath = mUploadFiles.get(position).imgPath;
				if(imgPath == null || imgPath.equals("")){  //拍照或者从相册获取
					SelectImageUtils.showSelectImageDialog(NewReportActivity.this, false, 1);
				}else{  //从gridview中移除
					delUploadFile(position);
				}
			}
		});
		
		mTxtRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击刷新定位
            	location();
			}
		});
	}

	@Override
	protected void onActionBarLeftClick() {
		finish();
	}

	@Override
	protected void onActionBarRightClick() {
		// Nothing is sent unless every check passes; each failing check shows its own toast.
		if(checkForm()) submit();
	}
	
	/**
	 * Renders mUploadFiles directly, so every change to that list must be followed by
	 * notifyDataSetChanged; each call inflates a new cell rather than reusing convertView.
	 */
	private BaseAdapter mGridviewAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = LayoutInflater.from(NewReportActivity.this).inflate(R.layout.upload_image, null);
			
			ImageView imgView = (ImageView) view.findViewById(R.id.img);
			ImageView delView = (ImageView) view.findViewById(R.id.img_del);
			UploadFile item = getItem(position);
			
			//设置gridview中的图片
			if(item.imgPath == null || item.equals(""))
			{
				// Placeholder cell: shows the add icon with the delete badge hidden.
				imgView.setImageResource(R.drawable.bottona_tianjia);
				delView.setVisibility(View.GONE);
			}else{
				// A chosen photo shows the thumbnail from getThumbBitmap, not the full image, and
				// makes the delete badge visible.
				imgView.setImageBitmap(item.bitmap);
				delView.setVisibility(View.VISIBLE);
			}
			return view;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public UploadFile getItem(int position) {
			return mUploadFiles.get(position);
		}
		
		@Override
		public int getCount() {
			return mUploadFiles.size();
		}
	};
	
	/**
	 * 移除图片
	 * @param position
	 */
	private void delUploadFile(int position){
		// After the removal, a scan for a null bitmap tells whether a placeholder is still
		// present; if there is none, one is appended so the user can add again. E.g. [a, b, c, d]
		// minus b gives [a, c, d] and then [a, c, d, placeholder], while [a, placeholder] minus a
		// leaves just [placeholder].
		mUploadFiles.remove(position);
		
		boolean flag = true;
		for(int i = 0; i < mUploadFiles.size(); i++){
			
			if(mUploadFiles.get(i).bitmap == null){
				flag = false;
				break;
			}
		}
		if(flag){
			mUploadFiles.add(new UploadFile());
		}
		mGridviewAdapter.notifyDataSetChanged();
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled picks are ignored, and a null path from either source leaves the list
		// unchanged.
		if(resultCode == RESULT_OK)
		{
			String imgPath = null;
			
			switch (requestCode) {
			case SelectImageUtils.REQUEST_CODE_GALLERY:   //相册
				imgPath = SelectImageUtils.getPhotoImagePath(this, data, DisplayUtil.getScreenWidth(this)); //获取相册图片的途径
				if(imgPath != null){
					addUploadFile(imgPath,getThumbBitmap(imgPath));
				}
				break;

			case SelectImageUtils.REQUEST_CODE_CAMERA: //照相机
				imgPath = SelectImageUtils.getCameraImagePath(this, data, DisplayUtil.getScreenWidth(this)); //获取相机图片的途径
				if(imgPath != null){
					addUploadFile(imgPath,getThumbBitmap(imgPath));
				}
				break;
			}
		}
	}
	
	/**
	 *  得到相机或者相册的缩略图
	 */
	private Bitmap getThumbBitmap(String path){
		//缩略图的宽度
        int dstWidth = (int) getResources().getDimension(R.dimen.upload_new_report_image_width); 
        //缩略图的高度
        int dstHeight = (int) getResources().getDimension(R.dimen.upload_new_report_image_width);

		// Both target sides come from the same width dimension, so the thumbnail is requested as a
		// square.
		return ImageUtils.loadImgThumbnail(path, dstWidth, dstHeight);
	}
	
	/**
	 * 添加一张图片
	 */
	private void addUploadFile(String imgPath,Bitmap thumBitmap){
		//设置图片
		for(UploadFile file : mUploadFiles){
			// Writes the photo into every cell that still has no bitmap, which under the list's
			// invariant is only the trailing placeholder. A new placeholder is then appended if
			// there is room: [a, b, placeholder] becomes [a, b, c, placeholder], while [a, b, c,
			// placeholder] becomes [a, b, c, d] with no add cell left.
			if(file.bitmap == null){
				file.imgPath = imgPath;
				file.bitmap = thumBitmap;
			}
		}
		//添加图片到最后一个
		if(mUploadFiles.size() < MAX_UPLOAD_SIZE){
			mUploadFiles.add(new UploadFile());
		}
		mGridviewAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * 校验
	 * @return
	 */
	private boolean checkForm(){
		// Checks run in a fixed order and stop at the first failure: network first, then a filled
		// address, then non-blank report text, then at least one photo.
		if(!NetworkUtils.isNetworkConnected(this)){          //没网络
			Toast.makeText(NewReportActivity.this, R.string.network_unconnected, Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(mTxtAddress.getText().toString())){    //没有位置
			Toast.makeText(NewReportActivity.this, "请等待定位完成", Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(mEditContent.getText().toString().trim())){ //没有输入汇报内容
			Toast.makeText(NewReportActivity.this, "请输入汇报情况", Toast.LENGTH_LONG).show();
		}else{  //至少要上传一张照片
			// The loop stops at the first cell with a path and fails only if the last index is
			// reached without finding one; e.g. [placeholder] fails at i = 0, while [a,
			// placeholder] breaks at i = 0 and passes.
			for(int i = 0; i < mUploadFiles.size(); i++){
				UploadFile file = mUploadFiles.get(i);
				if(file.imgPath != null && !file.imgPath.equals("")){
					break;
				}
				if(i == mUploadFiles.size() - 1){
					Toast.makeText(NewReportActivity.this, "请上传至少一张照片", Toast.LENGTH_LONG).show();
					return false; 
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 压缩图片
	 * @param imgPath      原图路径
	 * @param desImgPath   缩略图路径
	 */
	private void compressImage(String imgPath, String desImgPath) throws IOException{
	
		//缩放图片的宽
		int width =  DisplayUtil.getScreenWidth(this);
		//压缩图片
		ImageUtils.createImageThumbnail(this,imgPath,desImgPath,width,85);
	}
	
	
	/**
	 * 上传文件封装类
	 */
	private class UploadFile{
		/**
		 * An empty or null imgPath with a null bitmap marks the add placeholder; a chosen photo
		 * keeps its file path for upload and a thumbnail for display.
		 */
		String imgPath;
		Bitmap bitmap;
	}
	
	
	/**
	 * 提交
	 */
	private void submit(){
		
		// The progress indicator is hidden again in both the success and the failure callback.
		showProgress("提交中...");

		RequestParams params = new RequestParams();
		params.addBodyParameter("token",Login_util.getInstance().getToken(NewReportActivity.this));
		// Content is sent untrimmed, although checkForm trims it for the emptiness check.
		params.addBodyParameter("content",mEditContent.getText().toString());
		params.addBodyParameter("address", mTxtAddress.getText().toString());
		params.addBodyParameter("longitude", String.valueOf(mLongitude));
		params.addBodyParameter("latitude", String.valueOf(mLatitude));
		
		// Part names come from the list index plus one, and photos always come before the
		// placeholder, so [a, b, placeholder] gives parts File1 and File2. The original file is
		// sent, not the thumbnail.
		for(int i = 0; i < mUploadFiles.size(); i++){
			
			UploadFile file = mUploadFiles.get(i);
			
			if(file.imgPath != null && !file.imgPath.equals("")){
				params.addBodyParameter("File"+ (i+1), new File(file.imgPath));
			}
		}
		
		// Sets the response-cache expiry to zero for this send, so no cached result is reused.
		mApplication.getHttpUtils().configCurrentHttpCacheExpiry(0);
		mApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpAddress.NEW_REPORT, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				
				hideProgress();
				Log.i("zj","NewReportActivity onFailure="+msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				hideProgress();
				
				// A reply counts as accepted only with HTTP 200 and a JSON body whose code is 0.
				// Any other code is shown through ShowServiceMessage, and a body that is not valid
				// JSON is only printed.
				if(responseInfo != null && responseInfo.statusCode == 200) {
					
					String result = responseInfo.result;
					Log.i("zj", "NewReportActivity result="+result);
					
					try {
						JSONObject jobj = new JSONObject(result);
						int code = jobj.getInt("code");
						if (code == 0) {
							Toast.makeText(NewReportActivity.this, "提交成功", Toast.LENGTH_LONG).show();
							// Posts a new event object on the Otto bus so the report list can
							// reload, then closes this screen.
							BusProvider.getInstance().post(onNewReportEvent()); // 刷新汇报列表
							finish();
						}else{
							ShowServiceMessage.Show(NewReportActivity.this, jobj.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(NewReportActivity.this, getResources().getString(R.string.error_connect), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * 开始定位
	 */
	private void location(){
		// Resets the flag before each request; requestLocation is called only if start() left the
		// client running.
		IS_LOCATION_SUCCESS = false;
		mApplication.mLocationClient.start();
		if (mApplication.mLocationClient.isStarted()) {
			mApplication.mLocationClient.requestLocation();
		}
	}
	
	@Produce
	public Object onNewReportEvent() {
		return new Object();
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {

		if (location == null) {
			return;
		}
		Log.i("zj","locType = "+location.getLocType());

		// Only network fixes are accepted; a fix of any other type is ignored and the client keeps
		// running.
		if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
			IS_LOCATION_SUCCESS = true;
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			//显示位置
			mTxtAddress.setText(location.getAddrStr());

			//定位成功,关闭定位监听客户端
			if (mApplication.mLocationClient.isStarted()) {
				// Stops the shared client once a fix is taken; tapping refresh starts it again
				// through location().
				mApplication.mLocationClient.stop();
			}
			// Builds a debug summary that is only written to the log.
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());
			if (location.getLocType() == BDLocation.TypeGpsLocation) {// gps定位结果
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());// 单位：公里每小时
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
			}
			Log.i("zj","-->"+sb.toString());
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client belongs to the application and outlives this screen, so the listener
		// is removed here to keep fixes from reaching a destroyed activity.
		if (mApplication.mLocationClient != null) {
			mApplication.mLocationClient.unRegisterLocationListener(this);
		}
	}
}
