/*
 * Plays a remote music file through a caller-supplied MediaPlayer while streaming it into a cache
 * file on external storage. The call order is setPlayer, then getMusicTime (which stores the url,
 * context, window manager and file name and reads or measures the duration), then startPlay.
 * startPlay launches DwonLoadMusic, which resumes from the byte offset saved in the database. It
 * posts message 1 to the handler once enough data arrives, and the handler then plays the cache
 * file. seekTo handles a jump beyond the downloaded bytes by stopping that thread and starting
 * MusicSeekTo, which fetches from an estimated byte offset into a separate file and posts message
 * 2. The threads share the outer fields and signal each other through their flag fields.
 */
package com.example.androidwidgetlibrary.musicplay;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class Music_DownAndPlay {
	private Context context=null;//上下文对象
	public static Music_DownAndPlay  instant=null;//实例对象
	private MediaPlayer player=null;//播放器
	/**
	 * Duration in milliseconds. It is also used as the SeekBar maximum, so SeekBar progress is a
	 * millisecond position.
	 */
	private int music_totletime=0; //文件总时间，单位为毫秒
	/**
	 * Total byte size of the remote file, computed by the download thread as the resumed offset
	 * plus Content-Length.
	 */
	private int  video_length=0; //文件大小
	private SeekBar seekbar=null;//进度条
	private String  musicFileName="";//文件名称
	/**
	 * Bytes present in the main cache file. The download thread advances it and seekTo compares it
	 * with video_length.
	 */
	private long downLoadedSize=0;//已经下载总大小
	private DwonLoadMusic  dwon_r=null;//下载线程
	private MusicSeekTo  seekto_r=null;//seekto下载线程
	/**
	 * The file the last download thread prepared: either the main cache file or the seek cache.
	 * The handler plays whichever it points to.
	 */
	private File  download_file;
	private  String url="";
	private  WindowManager windowManager=null;
	private TextView viewLoading=null;  //等待控件。
	private Music_DownAndPlay()
	{
		
	}
	/**
	 * 该过程是根据滑动条的新位置重新判断应该执行什么操作
	 * 这块需要注意下,其实是播放时间和播放文件
	 * 几点：1:((float)newPosition/1000)/((float)music_totletime/1000)
	 *  2:((float)downLoadedSize/video_length)    注意加  (float) 不然相除 是0  
	 */
	public void seekTo(int newPosition)
	{
		// Worked example: seeking to 90000 ms of 180000 ms gives 0.5 played. With 1,000,000 of
		// 4,000,000 bytes downloaded, 0.25 is available, so the seek branch runs with offset
		// 4,000,000 × 90 / 180 = 2,000,000.
		float currentPlayTimeFloat=(float)newPosition/1000;
		float totlePlayTimeFloat=(float)music_totletime/1000;
		float  currentPlayPricent=((float)newPosition/1000)/((float)music_totletime/1000);
		float downLoadedPricent=(float)downLoadedSize/(float)video_length;
		
		if(currentPlayPricent>downLoadedPricent&&downLoadedSize<video_length)
		{
			player.pause();
			showLoadingWindow();
			// Clearing the flag makes the main download loop exit and save its offset to the
			// database.
			this.dwon_r.flag=false;
			// Any earlier seek download is stopped before the new one starts.
			if(null!=seekto_r)
				seekto_r.flag=false;
			seekto_r=new MusicSeekTo();
			this.seekto_r.setSeekto((int)(((float)video_length*currentPlayTimeFloat)/totlePlayTimeFloat));
			seekto_r.flag=true;
			seekto_r.isstart=true;
			new Thread(seekto_r).start();
				
		}
		else
		{
			// Reached when the target is within the downloaded bytes, or when the download has
			// finished.
			if(downLoadedSize<video_length)
			{
				// If the main download is still running, only the seek thread is stopped.
				// Otherwise the same runnable is restarted with isstart false, so it resumes from
				// the saved offset without posting message 1 again.
				if(this.dwon_r.flag)
				{
					if(seekto_r!=null)
						seekto_r.flag=false;
				}else
				{
					if(seekto_r!=null)
						seekto_r.flag=false;
					this.dwon_r.flag=true;
					dwon_r.isstart=false;
					new Thread(dwon_r).start();
				}
			}
			else
			{
				if(seekto_r!=null)
					seekto_r.flag=false;
			}
			// Re-prepares the main cache file before seeking, since download_file may point to the
			// range cache if a seek download ran last.
			setPath(new File(Environment.getExternalStorageDirectory()+"/"+"muisc_donwload",musicFileName).getPath());
			
			// The position is applied after setPath has reprepared and started the main cache
			// file.
			player.seekTo(newPosition);
		}
	}
	/**
	 * 获取实例对象
	 * @return
	 */
	public static Music_DownAndPlay getInstant()
	{
		synchronized (Music_DownAndPlay.class) {
			if(instant==null)
				instant=new Music_DownAndPlay();
		}
		return instant;
	}
	/**
	 * Resets the player, then prepares and starts the given file synchronously on the calling
	 * thread. Failures are only printed.
	 */
	private void setPath(String path)
	{
		//播放器部分
		Uri uri_re = Uri.parse(path);
		 if(player!=null)
		 {
			 player.reset();
		 }
		try {
			player.setDataSource(context,uri_re);
			 player.prepare();
			 player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	public void startPlay()
	{
		this.showLoadingWindow();
		dwon_r=new DwonLoadMusic();
		new Thread(dwon_r).start();
	}
	public void setPlayer(MediaPlayer player) {
		this.player = player;
	}
	public MediaPlayer getPlayer()
	{
		return this.player;
	}
	/**
	 * 获取sdcard路径，无法获取时返回null
	 */
	public String getSdcard_path()
	{
		String sdcard_path_re=null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			try {
				//获取sdcard路径后面的斜杠
				sdcard_path_re = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator;
				}catch (Exception e) {
					Log.e("Sdard_error", e.toString());
				}			
			}	
		return sdcard_path_re;
	}
	/**
	 * handleMessage runs on the looper of the thread that built the singleton. Message 1 means the
	 * main cache file is playable, so it hides the loading window, attaches the SeekBar listener
	 * and plays download_file. Message 2 means the seek cache is ready; it is played from its
	 * beginning, which corresponds to the seek byte offset.
	 */
	Handler handler =new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1:
				stopLoadingWindow();
				setSeekBarListener();
				setPath(download_file.getPath());;
				break;
			case 2:
				stopLoadingWindow();
				setPath(download_file.getPath());
			}
		}
		
	};
	/**
	 *  对进度条添加事件
	 */
	private void setSeekBarListener(){
        if (seekbar != null) {
            SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                	// Seeking only happens when the user releases the thumb, so dragging does not
                	// start downloads.
                	Music_DownAndPlay.getInstant().seekTo(seekBar.getProgress());
                }
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                   
                }
            };
            seekbar.setMax(music_totletime);
            seekbar.setOnSeekBarChangeListener(seekBarChangeListener);
        }
    }
	
	
	/**
	  * 显示桌面上弹出的窗口等待提示
	  */
	 private void showLoadingWindow() {
		 // A TYPE_PHONE overlay spans the top of the screen and does not take focus.
		 WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
	        params.type = WindowManager.LayoutParams.TYPE_PHONE; //悬浮窗口类型,重要
	        params.width = WindowManager.LayoutParams.FILL_PARENT;
	        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	        params.gravity = Gravity.TOP;
	        params.alpha =90f;
	        params.x = 0;
	        params.y = 0;
	        // Removing the previous view first keeps at most one loading view attached.
	        stopLoadingWindow();
	        viewLoading = new TextView(context);
	        viewLoading.setText("\ufffd\ufffd\ufffd\u06bc\ufffd\ufffd\ufffd\ufffd\ufffd...");
	        viewLoading.setTextColor(Color.WHITE);
	        viewLoading.setTextSize(14);
	        viewLoading.setPadding(10, 5, 0, 5);
	        windowManager.addView(viewLoading, params);
	    }
	 

	 private void stopLoadingWindow() {
	        if (viewLoading != null) {
	        	windowManager.removeView(viewLoading);
	        	viewLoading = null;
	        }
	    }
	
	 /**
	     * 将毫秒数转换为时间字符串.
	     * @param time
	     * @return
	     */
	    public String Time_int2str(int time) {
	        // Example: 3725000 ms → 3725 s → s = 5, m = 62 % 60 = 2, h = 1 → "01:02:05".
	        time = time / 1000;
	        int s = time % 60;
	        int m = (time / 60) % 60;
	        int h = (time / 60) / 60;
	        return String.format("%02d:%02d:%02d", h,m,s);
	    }
	    /**
		 * 删除SD内的缓存文件跟数据库的内容
		 */
		public void deleteTheFileCahe()
		{
			// Deletes the whole database along with every file in the cache directory, including
			// both the main and the seek caches.
			context.deleteDatabase(DB_Helper.DATABASE_NAME);
			File tempcache=new File(Environment.getExternalStorageDirectory()+"/"+"muisc_donwload");
			if(tempcache.exists())
			{
				File[] filelist=tempcache.listFiles();
				for(File file:filelist)
					file.delete();
			}
	
		}
	/**
	 * 获取音乐的播放时间
	 * @param context
	 * @param music_url
	 */
	public String  getMusicTime(Context context,String music_url)
	{ 
		String	music_str_time_re=null;
		// Returns null when external storage is not mounted, and "00:00:00" when no player has
		// been set.
		if(this.getSdcard_path()!=null)
		{
			if(player==null)
			{
				music_str_time_re= "00:00:00";
			}
			else
			{
				url=music_url;
				this.context=context;
				windowManager=(WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
				// The name keeps the leading slash, e.g. ".../song.mp3" → "/song.mp3". It serves
				// both as the database key and as the file name in the cache directory.
				musicFileName=music_url.substring(music_url.lastIndexOf("/"));
				//此处需要进行判断，去数据库中查看是否此文件的totletime已经被下载了。
				Map<String, String> map=MusicDB_util.getInstant().getMusicInfo(context, this.musicFileName);
				if(map!=null)
				{
					// A stored duration avoids preparing the remote stream again.
					music_totletime=Integer.valueOf(map.get(DB_Helper.totlesize));				
					music_str_time_re=Time_int2str(music_totletime);
				}
				else
				{
					Uri uri_re = Uri.parse(music_url);
					try {
						music_str_time_re= "00:00:00";
						// Preparing the url directly blocks until the stream reports its duration.
						// The player is then paused and the duration is stored with a null tag, so
						// only totlesize is written.
						player.reset();
						player.setDataSource(context,uri_re);
						player.prepare();
						music_totletime=player.getDuration();
						music_str_time_re=Time_int2str(music_totletime);
						player.pause();
						MusicDB_util.getInstant().insertData(context, musicFileName,null, music_totletime);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}

		}
		return music_str_time_re;
	}
	
	class DwonLoadMusic implements Runnable
	{
	   	/**
	   	 * flag is the run/stop signal that seekTo clears. isstart means message 1 has not been
	   	 * posted yet.
	   	 */
	   	public boolean flag =true;
	   	public boolean isstart=true;
		@Override
		public void run() {
			long temp=0;
			InputStream _in = null;
			FileOutputStream _out =null;
			FileInputStream _in_temp=null;
			try{
				Log.d("==================start==============================","@@@@@@@@@@>"+downLoadedSize+"     "+video_length);
				HttpURLConnection cn = (HttpURLConnection) new URL(url).openConnection();
				Map<String, String> musicinfo=MusicDB_util.getInstant().getMusicInfo(context, musicFileName);
				if(musicinfo!=null)
				{
					String  dwnloadtag=musicinfo.get(DB_Helper.downlaodtag);
					if(dwnloadtag!=null&&!dwnloadtag.equals(""))
					{
						downLoadedSize=Long.valueOf(dwnloadtag);
					}
				}
				File file=new File(Environment.getExternalStorageDirectory()+"/"+"muisc_donwload");
				if(!file.exists())
				{
					file.mkdirs();
				}
				download_file=new File(file.getPath(),musicFileName);
				// A missing cache file resets the offset to 0, whatever the database says.
				if(!download_file.exists())
				{
					downLoadedSize=0;
					download_file.createNewFile();
				}
				//以追加方式写入
				 _out = new FileOutputStream(download_file,true);
				_in_temp= new FileInputStream(download_file);
				//设置用户代理
				cn.setRequestProperty("User-Agent", "NetFox");
				String range="bytes="+downLoadedSize+"-";
				// A Range header is only sent when resuming.
				if(downLoadedSize!=0)
					cn.setRequestProperty("RANGE", range);
				_in = cn.getInputStream();
				// A server that ignores the range sends the whole file, so the cache restarts from byte 0.
				if(downLoadedSize!=0&&cn.getResponseCode()!=HttpURLConnection.HTTP_PARTIAL)
				{
					downLoadedSize=0;
					_out.close();
					_out=new FileOutputStream(download_file);
				}
				
				// Example: resuming at 1,000,000 with Content-Length 3,000,000 gives 4,000,000.
				video_length=(int) (downLoadedSize+cn.getContentLength());
				if(_in==null) {
					return;
				}
				// A file that is already complete is announced immediately.
				if(downLoadedSize>=video_length)
				{
					handler.sendEmptyMessage(1);
					isstart=false;
				}
				byte[] bytes = new byte[1024];
				int c=0;
				
				// Reads 1 KB chunks until end of stream (-1) or until flag is cleared.
				while (c!=-1) {
					if(flag)
					{
						c= _in.read(bytes);
						if(c>0){
							_out.write(bytes, 0, c);
							downLoadedSize += c;
						}
						 if(isstart)
					      {
					    	 // Message 1 is posted once, after more than 204800 bytes beyond temp.
					    	 // temp starts at 0, so a resume offset above that posts after the
					    	 // first chunk.
					    	 if(downLoadedSize-temp>204800)
					    		{
					        	 	temp=downLoadedSize;
				    	    		handler.sendEmptyMessage(1);
				    	    		isstart=false;
					    		}
					    	  
					      }
					}
					else
					{
						// On being stopped, the current offset is saved before the loop ends.
						MusicDB_util.getInstant().insertData(context, musicFileName, downLoadedSize+"", 0);
						c=-1;
					}
				}	
				// After a normal finish the final offset is saved. A file too small to reach the
				// threshold triggers playback here.
				if(flag)
				{
					MusicDB_util.getInstant().insertData(context, musicFileName, downLoadedSize+"", 0);
					if(isstart)
						handler.sendEmptyMessage(1);
				}
				Log.d("==================stop==============================","@@@@@@@@@@>"+downLoadedSize+"     "+video_length);
			}catch(Exception e){
				e.printStackTrace();
			}
			finally
			{
				try {
					_out.close();
					if(_in!=null)
						_in.close();
					_in_temp.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		
	}
		
	
	/**
	 * Downloads from a chosen byte offset into a separate seek cache file, which is truncated on
	 * each run.
	 */
	class MusicSeekTo implements Runnable
	{
	    public boolean flag =true;
	   	public boolean isstart=true;
	   	private long seekto=0;
		@Override
		public void run() {
			InputStream _in = null;
			FileOutputStream _out =null;
			FileInputStream _in_temp=null;
			try{
				HttpURLConnection cn = (HttpURLConnection) new URL(url).openConnection();
				File file=new File(Environment.getExternalStorageDirectory()+"/"+"muisc_donwload");
				if(!file.exists())
				{
					file.mkdirs();
				}
				// Example: "/song.mp3" → "seektoCake.mp3".
				String fileName_s="seektoCake"+(musicFileName.lastIndexOf(".")>=0?musicFileName.substring(musicFileName.lastIndexOf(".")):"");
				download_file=new File(file.getPath(),fileName_s);
				if(!download_file.exists())
				{
					download_file.createNewFile();
				}
				//不支持追加数据
				 _out = new FileOutputStream(download_file);
				_in_temp= new FileInputStream(download_file);
				//设置用户代理
				cn.setRequestProperty("User-Agent", "NetFox");
				// seekto starts as the requested offset and grows with each chunk, so it counts
				// bytes from the start of the remote file.
				String range="bytes="+this.seekto+"-";
				Log.d("=========================", seekto+"     "+video_length);
				cn.setRequestProperty("RANGE",range);
				_in = cn.getInputStream();
				if(_in==null) {
					return;
				}
				byte[] bytes = new byte[1024];
				 int c=0;
				 long temp=0;
				 while (c!=-1) {
						if(flag)
						{
							c= _in.read(bytes);
							if(c>0){
								_out.write(bytes, 0, c);
								seekto += c;
							}
							 if(isstart)
						      {
						    	 // Because seekto already holds the start offset and temp starts
						    	 // at 0, any offset above 204800 posts message 2 after the first
						    	 // chunk.
						    	 if(this.seekto-temp>204800)
						    		{
						    		 	temp=this.seekto;
					    	    		handler.sendEmptyMessage(2);
					    	    		isstart=false;
						    		}
						    	  
						      }
						}
						else
						{
							c=-1;
						}
				}
				// A stream that ends before the threshold still triggers playback.
				if(flag&&isstart)
					handler.sendEmptyMessage(2);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally
			{
				try {
					_out.close();
					if(_in!=null)
						_in.close();
					_in_temp.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		/**
		 * Takes the byte offset estimated by seekTo.
		 */
		public void setSeekto(long seekto) {
			this.seekto = seekto;
		}
		
	}
}
