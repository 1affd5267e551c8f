/*
 * Shows the image whose file path arrives in the "path" extra and lets the user rotate it by 90,
 * -90 or 180 degrees through ImageUtils, decoding the file again after each turn. Both title
 * buttons finish with RESULT_OK, the left one with "rotate" false and the right one with true.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ImageUtils;

public class ImagePhotoAct extends Activity implements View.OnClickListener{

	public static final String IMAGE_KEY = "image_key";
	private String mImagePath;
	private ImageView mImageView;
	
	private void setImage(){
		// If the file can't be decoded, decodeFile returns null and the view keeps its current
		// image.
		Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
		if(bitmap != null){
			mImageView.setImageBitmap(bitmap);
		}
	}
	
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.title_left:
			intent.putExtra("rotate", false);
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
			break;
		case R.id.title_right:
			intent.putExtra("rotate",true);
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
			break;
		case R.id.rotate_left:
			// Rotation needs a path; without the extra, these buttons do nothing.
			if(mImagePath != null){
				ImageUtils.rotateImage(mImagePath, -90);
				setImage();
			}
			break;
		case R.id.rotate_right:
			if(mImagePath != null){
				ImageUtils.rotateImage(mImagePath, 90);
				setImage();
			}
			break;	
		case R.id.rotate_half_turn:
			if(mImagePath != null){
				ImageUtils.rotateImage(mImagePath, 180);
				setImage();
			}
			break;	
			default:
				break;
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_photo_layout);
		mImageView = (ImageView)findViewById(R.id.image_photo_img);
		// Without extras or a path, the image view stays empty.
		Bundle mBundle = getIntent().getExtras();
		if(mBundle != null){
			mImagePath = mBundle.getString("path",null);
			if(mImagePath != null){
				setImage();
			}
		}
	}

}
