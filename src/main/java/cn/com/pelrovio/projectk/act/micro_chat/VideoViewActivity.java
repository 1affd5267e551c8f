/*
 * Plays one video whose address arrives in the launching intent's "VedioUrl" extra. The screen has
 * a seek bar, elapsed and total time labels and a play/pause button. onCreate escapes the address
 * and hands it to initPlayInfo, whose prepared listener starts playback, sizes the seek bar in
 * milliseconds and starts updateSeekBar's once-a-second polling thread. The isPlaying flag is the
 * stop signal for that thread: onPause, onDestroy and the error listener clear it, and onResume
 * seeks back to the last polled position and polls again. Other buttons open feedback, discussion
 * or exam screens depending on boolean extras.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.act.course.DiscussionAct;
import cn.com.bc.pk.sd.act.course.ExamAct;
import cn.com.bc.pk.sd.act.course.FeedbackAct;
import cn.com.pelrovio.projectk.act.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VideoViewActivity extends BaseActivity {
	private ImageView btn_play;
	private VideoView mVideoView;
	private int mCurrentPlayTime = 0;

	private SeekBar seekBar;
	private TextView curTime, allTime;

	private int allDuration;
	private boolean isPlaying;
	private String VedioUrl = "";

	/**
	 * Seek bar progress is in milliseconds, matching the max that onPrepared sets from the video
	 * duration.
	 */
	private SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// A drag moves the video only while it is playing; while paused, the new thumb
			// position is not applied to the player.
			if (mVideoView != null && mVideoView.isPlaying()) {
				mVideoView.seekTo(seekBar.getProgress());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {

		}

		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			// The label shows mCurrentPlayTime, the position last polled by updateSeekBar, not the
			// progress argument passed in.
			curTime.setText(getTime(mCurrentPlayTime));
		}
	};

	/**
	 * Starts a background loop that copies the playback position into the seek bar every second
	 * until isPlaying turns false; each call starts a separate thread.
	 */
	private void updateSeekBar() {
		new Thread() {
			public void run() {
				try {
					isPlaying = true;
					while (isPlaying) {
						mCurrentPlayTime = mVideoView.getCurrentPosition();
						seekBar.setProgress(mCurrentPlayTime);
						Log.e("============getBufferPercentage============", "" + mVideoView.getBufferPercentage());
						// Buffered amount is converted to milliseconds: with 40 percent buffered
						// of a 200000 ms video, 40 * (200000 / 100) gives 80000.
						seekBar.setSecondaryProgress(mVideoView.getBufferPercentage()
								* (mVideoView.getDuration() / 100));
						sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Formats milliseconds with integer division. For example, 3725000 ms gives 3725 s, 62 min and
	 * 1 h, then 5 s and 2 min remain, so the result is "01:02:05". Hours are not wrapped, so more
	 * than 99 hours prints extra digits.
	 */
	public String getTime(int millSecond) {
		int second = millSecond / 1000;
		int minute = second / 60;
		int hour = minute / 60;
		second = second % 60;
		minute = minute % 60;
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	protected void initPlayInfo(String Url) {
		// Listeners are registered before setVideoURI, so the preparation of this address reports
		// to them.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideoView.start();
				// Playback begins at any position requested before preparation, else at the start.

				allDuration = mVideoView.getDuration();
				// Max and progress share the millisecond unit, so positions polled later map
				// straight onto the bar.
				seekBar.setMax(allDuration);
				allTime.setText(getTime(allDuration));
				updateSeekBar();
				// 隐藏加载对话框
				dismissProgressDialog();
			}
		});

		// On a playback error the activity finishes and the polling loop is told to stop.
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finish();
				isPlaying = false;

				return false;
			}
		});

		mVideoView.setVideoURI(Uri.parse(Url));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_main_video);
		seekBar = (SeekBar) findViewById(R.id.study_main_seekbar);
		mVideoView = (VideoView) findViewById(R.id.study_videoview);
		curTime = (TextView) findViewById(R.id.study_main_currenttime);
		allTime = (TextView) findViewById(R.id.study_main_totaltime);
		btn_play = (ImageView) findViewById(R.id.study_play_pause);
		seekBar.setOnSeekBarChangeListener(change);

		VedioUrl = getIntent().getStringExtra("VedioUrl");
		// With a null or empty address, a toast is shown and the activity finishes without setting
		// up the player.
		if (VedioUrl == null || VedioUrl.equals("")) {
			Toast.makeText(getActivity(), "该视频无法播放", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			findViewById(R.id.use_to_lay).setVisibility(View.GONE);
			showProgreessDialog("");
			try {
				// Encodes the whole address, then restores "/", ":", "?", "=", "&", "+" and existing
				// escapes so the address keeps its separators. Spaces become "%20". If
				// encoding fails, the raw address is used.
				VedioUrl = URLEncoder.encode(VedioUrl, "utf-8");
				// Order matters here: "+" (an encoded space) becomes "%20" before "%2B" is turned
				// back into "+". This way a literal plus in the address stays a plus rather than
				// becoming a space.
				VedioUrl = VedioUrl.replace("%2F", "/").replace("%3A", ":").replace("+", "%20").replace("%2B", "+")
						.replace("%3F", "?").replace("%3D", "=").replace("%26", "&").replace("%25", "%");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			initPlayInfo(VedioUrl);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag ends the polling loop before playback is stopped.
		isPlaying = false;
		mVideoView.stopPlayback();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling stops on every pause; the position kept in mCurrentPlayTime is what onResume
		// seeks back to.
		isPlaying = false;
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
			btn_play.setImageResource(R.drawable.vedio_play);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mVideoView != null) {
			// This also runs right after onCreate, when mCurrentPlayTime is still 0.
			mVideoView.seekTo(mCurrentPlayTime);
			btn_play.setImageResource(R.drawable.vedio_pause);
			updateSeekBar();
		}

	}

	/**
	 * The same intent object is filled only in a branch that launches a screen. The feedback and
	 * exam screens open only when their boolean extras are true, and each receives its matching id
	 * extra.
	 */
	public void onclick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.study_play_pause:
			playOrPause();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.study_main_reply:
			if (getIntent().getBooleanExtra("isFeedBack", false)) {
				intent.putExtra("feedback_id", getIntent().getStringExtra("feedback_id"));
				intent.setClass(getActivity(), FeedbackAct.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "暂不能反馈", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.study_main_comment:
			intent.setClass(getActivity(), DiscussionAct.class);
			startActivity(intent);
			break;
		case R.id.study_main_course:
			if (getIntent().getBooleanExtra("isExam", false)) {
				intent.putExtra("exam_id", getIntent().getStringExtra("exam_id"));
				intent.setClass(getActivity(), ExamAct.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "暂不能考试", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles based on the player's own state and keeps the icon in step: the play icon while
	 * paused, the pause icon while playing.
	 */
	protected void playOrPause() {
		if (mVideoView != null) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				btn_play.setImageResource(R.drawable.vedio_play);
			} else {
				mVideoView.start();
				btn_play.setImageResource(R.drawable.vedio_pause);
			}
		}
	}
}
