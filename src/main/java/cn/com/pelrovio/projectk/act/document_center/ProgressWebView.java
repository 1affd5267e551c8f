/*
 * A WebView that overlays a thin horizontal ProgressBar on its top edge. Its own chrome client
 * drives the bar from page-load progress. Scroll changes move the bar so it stays at the visible
 * top. Installing a different chrome client would stop the bar from updating.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView 
{
	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		progressbar = new ProgressBar(context, null,android.R.attr.progressBarStyleHorizontal);
		// WebView's LayoutParams here are absolute: full width, 6 pixels tall, placed at x=0, y=0.
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,6, 0, 0));
		addView(progressbar);

		setWebChromeClient(new WebChromeClient());
	}
	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) 
		{
			// At 100 the bar is hidden; any lower value makes it visible again and sets its level.
			if (newProgress==100) {
				progressbar.setVisibility(GONE);
			} else {
				if (progressbar.getVisibility()==GONE)
					progressbar.setVisibility(VISIBLE);
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Children of a WebView scroll with its content, so setting x and y to the scroll offset
		// keeps the bar pinned to the visible top-left.
		LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
