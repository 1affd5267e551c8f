/*
 * Builds paths of the form <external storage>/ProjectK/<fileDir> with no trailing separator, and
 * returns null when external storage is not mounted or the lookup throws.
 */
package cn.com.bc.pk.sd.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class ScardFold_Util {

	public static String getSdcard_path(String fileDir)
	{
		String sdcard_path = null;
		String sdStateString = Environment.getExternalStorageState();
		if(sdStateString.equals(Environment.MEDIA_MOUNTED))
		{
			
			try
			{
				File sdDir =Environment.getExternalStorageDirectory();
				sdcard_path=sdDir.getAbsolutePath()+File.separator+"ProjectK"+File.separator+fileDir;
				File dirFile=new File(sdcard_path);
				// Creates the folder on first use; the path is returned even if mkdirs fails.
				if(!dirFile.exists())
				{
					dirFile.mkdirs();
				}
			}
			catch(Exception e)
			{
				Log.e("Sdard_error", e.toString());
				return null;
			}
			
		}
		
		return sdcard_path;
		
		
		
	}
	public static String getImgPath(String fileDir)
	{
		String sdcard_path = null;
		String sdStateString = Environment.getExternalStorageState();
		if(sdStateString.equals(Environment.MEDIA_MOUNTED))
		{
			
			try
			{
				File sdDir =Environment.getExternalStorageDirectory();
				sdcard_path=sdDir.getAbsolutePath()+File.separator+"ProjectK"+File.separator+fileDir;
				File dirFile=new File(sdcard_path);
				// Unlike getSdcard_path, this never creates the folder and returns null unless the
				// folder already exists.
				if(dirFile.exists())
				{
					return sdcard_path;
				}
			}
			catch(Exception e)
			{
				Log.e("Sdard_error", e.toString());
				return null;
			}
			
		}
		
		return null;
		
	}
}
