/*
 * Shows a member's profile and, on the signed-in user's own profile, lets them replace the avatar
 * or background image. The profile comes from one of three sources: the global signed-in user
 * fields, a server lookup by member id, or a serialized User_Info passed in the intent. Every
 * source ends in initDatas, which fills the views. For the own profile, a tap opens a chooser, and
 * a picked or captured image goes through the system crop activity. The cropped image is saved
 * under the sdcard image folder, then uploaded and shown. The shared field code_camera tells each
 * of these steps whether the avatar or the background is being changed.
 */
package cn.com.pelrovio.projectk.act.person;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.User_Info;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ScardFold_Util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoAct  extends BaseActivity{
	/**
	 * True only when the intent flags the own profile; it enables image editing and takes priority
	 * over UserID.
	 */
	boolean isME = false   ;
	AQuery aq   ;
    /**
     * The profile being shown; it stays null until the server reply arrives when a member id is
     * given.
     */
    User_Info userbean = null  ;   //** 个人信息  */
    /**
     * Request code for the result of UerIconAct, which is opened from the third chooser item.
     */
    public static final int   	UserInternetIcon	=  1004  ;  //*从网络获取头像  */
    /**
     * Member id from the intent; a non-empty value triggers the server lookup.
     */
    String UserID = null  ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.person_info);
        super.onCreate(savedInstanceState);
        setTitle(R.string.person_information);
        isME = getIntent().getBooleanExtra("isME", false) ;
        UserID = getIntent().getStringExtra("UserID") ;
        aq = new AQuery(this);
        // The checks run in order: own profile first, then a non-empty UserID, then the serialized
        // "userBean" extra.
        if(isME){
        	userbean = new User_Info() ;
        	userbean.setAvatar(GlobalVar.UserInfo.avatar);
        	userbean.setAccount(GlobalVar.UserInfo.account);
        	userbean.setBackground_images(GlobalVar.UserInfo.backgroud);
        	userbean.setBirthday(GlobalVar.UserInfo.birthday);
        	userbean.setDepartment_name(GlobalVar.UserInfo.department_name);
        	userbean.setDetails(GlobalVar.UserInfo.details);
        	userbean.setEmail(GlobalVar.UserInfo.email);
        	userbean.setExp(GlobalVar.UserInfo.exp);
        	userbean.setScore(GlobalVar.UserInfo.score);
        	userbean.setMember_name(GlobalVar.UserInfo.member_name);
        	userbean.setMobile(GlobalVar.UserInfo.mobile);
        	userbean.setPosition_name(GlobalVar.UserInfo.position_name);
        	userbean.setQq(GlobalVar.UserInfo.qq);
        	userbean.setSex(GlobalVar.UserInfo.sex);
        	userbean.setWeibo(GlobalVar.UserInfo.weibo);
        	userbean.setWeixin(GlobalVar.UserInfo.weixin);
        	userbean.setNickname(GlobalVar.UserInfo.nickname);
        	initDatas();
        }else if(UserID != null && !UserID.equals("")){// 查看其他人的个人信息
        	getUserInfo() ;
        }else{
        	userbean = (User_Info) getIntent().getSerializableExtra("userBean");
        	initDatas();
        }
    }

	/**  查看他人个人信息 */
	private void getUserInfo() {
		  // Sends token, source "2" and member_id; the reply's "data" object is mapped onto
		  // User_Info with Gson.
		  Map<String, Object>  params = new HashMap<String, Object>();
		  params.put("token", Login_util.getInstance().getToken(getActivity())) ;
		  params.put("source", "2") ;
		  params.put("member_id", UserID) ;
		  aq.ajax(HttpAddress.GET_USERINFO,params, String.class, new AjaxCallback<String>(){
		      @Override
		      public void callback(String url, String json, AjaxStatus status) {
		    	 // A null body means the request failed; a message is shown and the request is not
		    	 // sent again.
		    	 if(json == null){
		    		 Toast.makeText(PersonInfoAct.this,R.string.toas_person_incon_bg_false, Toast.LENGTH_SHORT).show() ;
		    	 }else{
		        Log.i("GET_USERINFO",json.toString());
		         try {
					JSONObject jon = null ;
		        	 try {
		        		 // If the body does not parse, it is retried without its first character,
		        		 // for replies that carry one leading character before the JSON.
		        		 jon = new JSONObject(json);
		            } catch (JSONException e) {
						 jon = new JSONObject(json.substring(1));
					}
		              int  code = jon.getInt("code");
		              // A non-zero code shows the failure toast and stops when no profile is
		              // loaded yet; otherwise the earlier profile is shown again.
		              if(code!= 0){
		          		  Toast.makeText(PersonInfoAct.this,R.string.toas_person_incon_bg_false, Toast.LENGTH_SHORT).show() ;
		          		  if(userbean == null){
		          			  return;
		          		  }
		              }else{
		              Gson gson  = new Gson(); 
		             userbean = gson.fromJson( jon.getString("data"), User_Info.class);
		              }
		            	// Relative image paths get the server prefix, e.g. "a/b.jpg" becomes
		            	// GL_ADDRESS + "a/b.jpg"; any path that already contains "http" is kept as
		            	// is.
		            	if(! userbean.getAvatar().contains("http")){
		            		userbean.setAvatar(HttpAddress.GL_ADDRESS + userbean.getAvatar() ) ;
		            	}
		            	if(! userbean.getBackground_images().contains("http")){
		            		userbean.setBackground_images (HttpAddress.GL_ADDRESS +userbean.getBackground_images()  ) ;
		            	}
	            	    initDatas();
		         } catch (JSONException e) {
		            e.printStackTrace();
		        }
		        }
		      }
		  });
	}
	
    /**
     * Requires a non-null userbean; it is called only after one of the three sources has set it.
     */
    private void initDatas(){
    	 // A cached avatar is drawn at once with rounded corners. Otherwise it is downloaded
    	 // without the memory cache, with the file cache, at width 100. The callback shows the
    	 // default avatar when no bitmap comes back.
    	 if(aq.getCachedImage(userbean.getAvatar())!= null){
    		 ImageOptions options = new ImageOptions() ;
    		 options.round  = 2  ;
    		 aq.id(R.id.person_info_unincon).image(userbean.getAvatar() , options );
    	 }else{
    	     aq.id(R.id.person_info_unincon).image(userbean.getAvatar() , false  , true , 100  , 0 , new BitmapAjaxCallback() {
			      protected void callback(String url, ImageView iv, Bitmap bm,AjaxStatus status) {
			    	  if(bm != null){
			    		  iv.setImageBitmap(bm) ;
			    	  }else{
			    		  iv.setImageResource(R.drawable.user_default_avator);
			    	  }
			      }
			}  );
    	 }
    	 // The background loads at width 500 and falls back to default_personal_bg.
    	 aq.id(R.id.title_imagebag).image(userbean.getBackground_images(), false, true, 500, R.drawable.default_personal_bg);
   	    setTitle(userbean.getMember_name() );
   	    aq.id(R.id.person_info_account_text).text(userbean.getAccount());
   	    aq.id(R.id.integration).getTextView().setText(userbean.getScore() );
   	    aq.id(R.id.rank).getTextView().setText(getString(R.string.person_rank)+":"+userbean.getExp());
   	    aq.id(R.id.person_info_untext).getTextView().setText(userbean.getDetails());
   	    aq.id(R.id.person_info_nick_text).getTextView().setText(userbean.getNickname());
   	    aq.id(R.id.person_info_dp_text).getTextView().setText(userbean.getDepartment_name());
   	    aq.id(R.id.person_info_post_text).getTextView().setText(userbean.getPosition_name());
   	    String birthday = userbean.getBirthday() ;
   	    // Drops the first five characters, e.g. "1990-03-15" becomes "03-15"; values of five
   	    // characters or fewer are shown whole.
   	    if(birthday !=null && birthday.length() > 5){
   	    	birthday = birthday.substring(5) ;
   	    }
   	    aq.id(R.id.person_info_birthday_text).text(birthday);
   	    // Only "1" shows female; any other value, null included, shows male.
   	    if("1".equals(userbean.getSex())){
   	    	aq.id(R.id.person_info_sex_text).getTextView().setText("女");
   	    }else{
   	    	aq.id(R.id.person_info_sex_text).getTextView().setText("男");
   	    }
   	    aq.id(R.id.person_info_email_text).text(userbean.getEmail());
   	    aq.id(R.id.person_info_mobile_text).text(userbean.getMobile()) ;
   	    // The dial intent reads userbean at tap time, so it uses the profile shown when the user
   	    // taps.
   	    aq.id(R.id.person_info_mobile_text).clicked(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + userbean.getMobile()));
			startActivity(intent);
		}
	});
   	   aq.id(R.id.person_info_phone_text).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + userbean.getPhone()));
				startActivity(intent);
			}
		});
   	    aq.id(R.id.person_info_phone_text).getTextView().setText(userbean.getPhone());
	
   	   // A QQ value of "0" is shown as blank.
   	   aq.id(R.id.person_info_qq_text).getTextView().setText(userbean.getQq().equals("0") ? "": userbean.getQq() );
   	   aq.id(R.id.person_info_weibo_text).getTextView().setText(userbean.getWeibo());
   	   aq.id(R.id.person_info_weixin_text).getTextView().setText(userbean.getWeixin());
   	    
    }
    
    /**
     * Handles taps on the background and avatar views. On the own profile each opens the image
     * chooser, and on other profiles an avatar tap opens PersonMessageAct.
     */
    public void onclick(View v){
    	switch (v.getId()) {
		case R.id.title_imagebag:// 设置背景墙
			if(isME){
			setPhoto()  ;
			// This is set after setPhoto returns, but the dialog acts only on a later tap, so the
			// choice always sees the new value.
			code_camera = 1 ;
			}
			break;
		case R.id.person_info_unincon:
			if(isME){
				setPhoto()  ;
				code_camera = 0   ;
			}else{
				Intent  intent=new Intent(getActivity(), PersonMessageAct.class);
				// Passes the member id, mobile and name under the keys PersonMessageAct reads;
				// "menber_name" is used as is.
				intent.putExtra("Member_id",UserID);
				intent.putExtra("phone", userbean.getMobile());
				intent.putExtra("menber_name", userbean.getMember_name());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
    }

    @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Gallery and camera results both end in startPhotoZoom. The crop result is saved and
       // uploaded. A UerIconAct result is only uploaded and redisplayed.
       if (requestCode == GALLEY) {    //*用户本机头像
           if (resultCode == RESULT_OK) {
        	   startPhotoZoom(data.getData()) ;
           }
       }else if(requestCode ==  CAMERA ){  //* 拍照
    	  if(resultCode == RESULT_OK){
   		    Uri uri = data.getData() ;
   		    if(uri!= null){
   		      // A content URI from the camera is resolved through the MediaStore DATA column to a
   		      // file path, then turned into a file URI for the crop intent.
   		      String[] prj = {MediaStore.Images.Media.DATA} ;
   		      ContentResolver cr = getContentResolver() ;
   		      Cursor cursor = cr.query(uri,  prj, null , null, null) ;
   		      cursor.moveToFirst() ;
   		      int columnIndex = cursor.getColumnIndex(prj[0]) ;
   		      String path =  cursor.getString(columnIndex);
   		      uri = Uri.fromFile(new File(path)) ;
   		     startPhotoZoom(uri) ;
   		    }else{
   		    	// 从相机返回的数据
   			Bitmap   bitmap = (Bitmap) data.getExtras().get("data");
   			// Without a URI, the small bitmap in the "data" extra is written as JPEG at quality 90
   			// to pic_cake.jpg. Each capture overwrites the previous one, and the file is then
   			// cropped.
   			String filepath = ScardFold_Util.getSdcard_path(ScardFold_Util.imagecake) ;
   			File folder = new File(filepath) ;
   			File file = new File(folder, "pic_cake.jpg");
   			try {
   				file.createNewFile() ;
   			FileOutputStream outj = new FileOutputStream(file);
   		      bitmap.compress(Bitmap.CompressFormat.JPEG, 90 , outj) ;
   		      outj.flush() ;
   		      outj.close() ;
   		      startPhotoZoom(Uri.fromFile(file)) ;
   			} catch (IOException e) {
   				e.printStackTrace();
   			}
   		    } 
      }
       }else if(requestCode ==  CUTOUT  ){
    	   if(resultCode == RESULT_OK && data != null  ){
        		// 从剪切图片返回的数据
       		Bitmap bitmap = data.getExtras().getParcelable("data");
       		String filename = null;
     	   // The global path is set before the file is written, so it points at the new file even
     	   // when writing fails.
     	   if(code_camera == 0 ){// 用户头像
    		  filename = "useravatar.jpg" ;
    		  GlobalVar.UserInfo.avatar = ScardFold_Util.getSdcard_path(ScardFold_Util.imagecake) + "useravatar.jpg";
    	   }else{//*背景墙
    		    filename = "userbg.jpg" ;
    		    GlobalVar.UserInfo.backgroud = ScardFold_Util.getSdcard_path(ScardFold_Util.imagecake) +"userbg.jpg" ;
    	   }
       		String filepath = ScardFold_Util.getSdcard_path(ScardFold_Util.imagecake) ;
       		File folder = new File(filepath) ;
   			File  file=new File(folder,filename);
       		try {
   				file.createNewFile() ;
            BufferedOutputStream outj = new BufferedOutputStream(new FileOutputStream(file));
       		// PNG is lossless, so the quality value 90 has no effect here.
       		bitmap.compress(Bitmap.CompressFormat.PNG, 90, outj);
              outj.flush() ;
       		outj.close() ;
       		     
       		} catch (FileNotFoundException e) {
   				e.printStackTrace();
   				Toast.makeText(getBaseContext(), R.string.toas_public_sdcard_null, Toast.LENGTH_LONG).show() ;
   			} catch (IOException e) {
   				e.printStackTrace();
   			}
       		// Upload and redisplay both run right away. setImgaes reads the local path without
       		// waiting for the server reply.
       		updateBgIcon() ;
       		setImgaes() ;
    	   }
       }else if(requestCode == UserInternetIcon){
    	   if(resultCode == RESULT_OK){
    	     updateBgIcon() ;
    	     setImgaes() ;
    	   }
       }
     }
    
    /**
     * A path containing "sdcard" counts as a local file and is decoded directly. Otherwise the
     * avatar is taken only from the AQuery cache, and it stays unchanged when not cached. The
     * background is loaded from the network with the file cache on.
     */
    private void setImgaes(){
    	if(GlobalVar.UserInfo.avatar.contains("sdcard")){
    		 aq.id(R.id.person_info_unincon).getImageView().setImageBitmap(BitmapFactory.decodeFile(GlobalVar.UserInfo.avatar)) ;;
    	}else{
    		Bitmap cachedImage = aq.getCachedImage(GlobalVar.UserInfo.avatar);
		     if(cachedImage != null){
		    	 aq.id(R.id.person_info_unincon).getImageView().setImageBitmap(cachedImage);
		     }
    	}
    	if(GlobalVar.UserInfo.backgroud.contains("sdcard")){
    		 aq.id(R.id.title_imagebag).getImageView().setImageBitmap(BitmapFactory.decodeFile(GlobalVar.UserInfo.backgroud)) ;
    	}else{
    		aq.id(R.id.title_imagebag).image(GlobalVar.UserInfo.backgroud, false, true) ;
    	}
    }
    
    
    /** * 保存头像 */
	private void updateBgIcon() {
		// Posts to the avatar or background endpoint chosen by code_camera. A local path is sent
		// as the file field "imageData" and any other path as "imageUrl". The avatar test is "not
		// starting with http", e.g. ".../sdcard/.../useravatar.jpg" is sent as a file, while the
		// background test is "contains sdcard".
		Map<String, Object> params = new HashMap<String,Object>() ;
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source","2") ;
		 String  url = null  ;
		 if(code_camera==0){//  0 用户头像
			 url = HttpAddress.SETTING_AVATAR  ;
			 if(!GlobalVar.UserInfo.avatar.startsWith("http")){
				 File photo = new File(GlobalVar.UserInfo.avatar)  ;
				 params.put("imageData", photo);
			 }else{
				 params.put("imageUrl", GlobalVar.UserInfo.avatar);
			 }
		 }else{   //*背景墙
			 url = HttpAddress.SETTING_BACKGROUND  ;
			 if(GlobalVar.UserInfo.backgroud.contains("sdcard")){
			    File photo = new File(GlobalVar.UserInfo.backgroud)  ;
			    params.put("imageData", photo);
			 }else{
				 params.put("imageUrl", GlobalVar.UserInfo.backgroud);
			 }
		 }
		aq.ajax(url, params, String.class, new AjaxCallback<String>(){
		    @Override
		    public void callback(String url, String json, AjaxStatus status) {
		     // When the request fails, the avatar view gets the default image. The background view
		     // gets the default drawable as its background resource, not its image.
		     if(json == null){
		    	 Toast.makeText(PersonInfoAct.this,R.string.toas_person_incon_bg_false, Toast.LENGTH_SHORT).show() ;
		    	 if(code_camera == 0){
		    		 aq.id(R.id.person_info_unincon).getImageView().setImageResource(R.drawable.user_default_avator);
		    	 }else{
		    		 aq.id(R.id.title_imagebag).getImageView().setBackgroundResource(R.drawable.default_personal_bg) ;
		    	 }
		     }else{
		     try {
				    JSONObject jon = null ;
					Log.e("======updateAvatar=========", json.toString());
					try {
						 jon = new JSONObject(json);
					} catch (JSONException e) {
						 jon = new JSONObject(json.substring(1));
					}
		            int code = jon.getInt("code");
		            // Code 0 means success; the reply's other fields are not read.
		            if(code != 0  ){
		            	Toast.makeText(getApplicationContext(), R.string.toas_person_incon_bg_false, Toast.LENGTH_SHORT).show();
		            	if(code_camera == 0){
		            		aq.id(R.id.person_info_unincon).getImageView().setImageResource(R.drawable.user_default_avator);
		            	}else{
		            		aq.id(R.id.title_imagebag).getImageView().setBackgroundResource(R.drawable.default_personal_bg) ;
		            	}
		            }
		     } catch (JSONException e) {
				e.printStackTrace();
			}

		     }
		    }
		});
	}


    /** *相机 .图库  回调的方法 */
    public static final int GALLEY = 10001 ;// *用户本机头像
	public static final int CAMERA = 10002 ;// *拍照
	public static final int CUTOUT = 10003 ;//*裁剪用户头像
    /**
     * Launches the system crop activity. Backgrounds are cropped 2:1 to 500x250 and avatars 1:1 to
     * 100x100. With return-data true, the cropped bitmap arrives in the "data" extra handled in
     * the CUTOUT branch.
     */
    public void  startPhotoZoom(Uri uri){
      Intent  intent  = new Intent("com.android.camera.action.CROP")  ;
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        if(code_camera == 1){
        intent.putExtra("aspectX", 2 );
        intent.putExtra("aspectY", 1 );
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 250);
        }else if(code_camera == 0){
        	   intent.putExtra("aspectX",  1 );
               intent.putExtra("aspectY", 1 );
               intent.putExtra("outputX", 100);
               intent.putExtra("outputY", 100);
        }
        intent.putExtra("return-data", true);
		startActivityForResult(intent, CUTOUT );
		
    }
    
   /**
    * Built on the first setPhoto call and reused after that.
    */
   private ListItemDialog listDialog;
   /**
    * Read when cropping, saving and uploading; it keeps its last value between changes.
    */
   private int   code_camera = 0   ;  //* 0: 表头像   1 表背景墙 
	/**
	 * Chooser items are local album, camera, system album and cancel. Cancel only dismisses the
	 * dialog. The listener reads code_camera when tapped, so one dialog serves both the avatar and
	 * the background.
	 */
	private  void setPhoto() {
		String items[] = new String[] { "本地相册", "拍照", "系统相册","取消" };
		if (listDialog == null) {
			listDialog = new ListItemDialog(getActivity());
			listDialog.setTitle("选择头像");
			listDialog.setItems(items, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
					if (position == 0) {
						// Without an sdcard path this returns before dismiss, so the dialog stays
						// open.
						if (ScardFold_Util.getSdcard_path("") == null) {
							Toast.makeText(getBaseContext(),R.string.toas_public_sdcard_null, Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
						startActivityForResult(intent, GALLEY);
					} else if (position == 1) {
						if (ScardFold_Util.getSdcard_path("") == null) {
							Toast.makeText(getBaseContext(),R.string.toas_public_sdcard_null, Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, CAMERA);
					}else if(position == 2){
						Intent intent = new Intent() ;
						 intent.setClass(PersonInfoAct.this, UerIconAct.class) ;
						 // Tells UerIconAct whether the avatar (0) or the background (1) is being
						 // chosen.
						 intent.putExtra("BgType", code_camera) ;
						 startActivityForResult(intent, UserInternetIcon) ;
					}
					listDialog.dismiss();
				}
			});
		}
		listDialog.show();
    }

}
