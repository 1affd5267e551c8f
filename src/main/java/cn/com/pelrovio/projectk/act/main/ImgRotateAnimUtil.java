/*
 * Rotates and fades a small spinner image. During a pull, showORfadeAway ties its angle and alpha
 * to the pull fraction. While refreshing, a thread advances the shared matrix every 50 ms and
 * posts to a Handler bound to the creating thread, which applies it to the view. startRun starts
 * that thread, and stopRun clears isRuning, which ends its loop.
 */
package cn.com.pelrovio.projectk.act.main;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class ImgRotateAnimUtil
{
	private Matrix matrix = new Matrix();
	private ImageView mImgV;
	private int[] centrePoint = new int [2];
	private boolean isRuning = false;
	public ImgRotateAnimUtil(ImageView imageView,Bitmap bitmap)
	{
		this.mImgV = imageView;
		imageView.setImageBitmap(bitmap);
		centrePoint[0] = bitmap.getWidth() /2;
		centrePoint[1] = bitmap.getHeight() /2;
		matrix.setRotate(0, centrePoint[0], centrePoint[1]);
		imageView.setImageMatrix(matrix);
		mImgV.setAlpha(0.0f);
	}
	
	public void showORfadeAway(float index)
	{
		// An index of 0.5 gives 360 degrees and alpha 1.5; an index of 0 leaves the image hidden.
		matrix.setRotate(720*index, centrePoint[0], centrePoint[1]);
		mImgV.setAlpha(3* index);
		mImgV.setImageMatrix(matrix);
	}
	private Handler mHandler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			mImgV.setImageMatrix(matrix);
		}
		
		
	};
	
	
	public void startRun()
	{
		if (!isRuning)
		{
			isRuning = true;
			new RotateTread().start();
		}
	}
	
	
	public void stopRun()
	{
		if (isRuning)
			isRuning = false;
	}
	
	
    class RotateTread extends Thread
    {
    	@Override
    	public void run()
    	{
    		float index = 0.0f;
    		matrix.set(mImgV.getImageMatrix());
    		while (isRuning)
    		{
    			try
    			{
					Thread.sleep(50);
				} catch (InterruptedException e)
    			{
					e.printStackTrace();
				}
    			// Each 50 ms tick adds 0.1 to index, which is 18 degrees, so one full turn takes
    			// about one second.
    			matrix.setRotate(180*index, centrePoint[0], centrePoint[1]);
    			mHandler.sendEmptyMessage(0);
    			index += 0.1f;
    		}
    		super.run();
    	}
    	
    }
    	


}
