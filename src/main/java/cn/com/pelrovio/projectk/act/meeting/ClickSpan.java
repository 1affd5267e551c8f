/*
 * Shows one chosen member as a clickable chip inside an EditText. The member's name is drawn by an
 * inflated TextView into a bitmap and wrapped in an underlined FriendsSpan. Clicks are forwarded
 * to the EditText, which must implement OnChangeSpanListener. A chip has two states:
 * setReadyToDelete rebuilds the image with a delete icon and switches onClick from onChangeSpan to
 * removeSpan. Because the image is rebuilt, callers must fetch getSpan again after changing the
 * state.
 */
package cn.com.pelrovio.projectk.act.meeting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.DisplayUtil;

import com.example.androidwidgetlibrary.sortlistview.SortModel;

public class ClickSpan extends ClickableSpan
{
	private SortModel sortModel;

	private Context context;
	private OnChangeSpanListener listener;

	/**
	 * Image shown for the chip; replaced by a new object whenever the delete state changes.
	 */
	private FriendsSpan span;
	/**
	 * Decides both which listener method onClick calls and whether the chip image shows the delete
	 * icon.
	 */
	private boolean readyToDelete = false;

	static class FriendsSpan extends ImageSpan
	{

		public FriendsSpan(BitmapDrawable d)
		{
			super(d);
		}

		// 显示下划线
		@Override
		public void updateDrawState(TextPaint ds)
		{
			ds.setUnderlineText(true);
		}

	}

	/**
	 * The EditText itself is the listener; if it does not implement OnChangeSpanListener, the
	 * constructor fails with a ClassCastException naming its class.
	 */
	public ClickSpan(SortModel sortModel, Context context, EditText listener)
	{
		this.context = context;
		this.sortModel = sortModel;
		// Building the image needs context and sortModel, so both are set before this call.
		span = createImageSpan(false);
		try
		{
			this.listener = (OnChangeSpanListener) listener;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(listener.getClass().getSimpleName().toString()
					+ " must implement OnChangeSpanListener");
		}
	}

	private BitmapDrawable createDrawableForSpan(SortModel model, boolean ready)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView spanText = (TextView) inflater.inflate(R.layout.chips_edittext, null);
		spanText.setTextSize(DisplayUtil.sp2px(context, 12));
		spanText.setText(model.getMember_name());

		if (ready)
		{
			spanText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.image_delete, 0);
			spanText.setPadding(spanText.getPaddingLeft(), spanText.getPaddingTop(), DisplayUtil.dip2px(context, 3),
					spanText.getPaddingBottom());
		}

		// An UNSPECIFIED spec lets the TextView take its natural size; measure and layout must
		// both run before the view has a width and height to draw into a bitmap.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		spanText.measure(spec, spec);
		spanText.layout(0, 0, spanText.getMeasuredWidth(), spanText.getMeasuredHeight());
		Bitmap viewBmp = Bitmap.createBitmap(spanText.getWidth(), spanText.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(viewBmp);
		canvas.translate(-spanText.getScrollX(), -spanText.getScrollY());
		spanText.draw(canvas);
		spanText.setDrawingCacheEnabled(true);
		// The drawing cache is copied into a mutable ARGB_8888 bitmap before the cache is
		// destroyed, so the drawable keeps its own pixels.
		Bitmap bmp = spanText.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
		spanText.destroyDrawingCache();
		BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);

		// The left bound starts at 5dp, which shifts the chip right of the preceding text.
		bmpDrawable.setBounds(DisplayUtil.dip2px(context, 5), 0, bmpDrawable.getIntrinsicWidth(),
				bmpDrawable.getIntrinsicHeight());
		return bmpDrawable;
	}

	private FriendsSpan createImageSpan(boolean ready)
	{
		BitmapDrawable d = createDrawableForSpan(getSortModel(), ready);
		return new FriendsSpan(d);
	}

	public SortModel getSortModel()
	{
		return sortModel;
	}

	public FriendsSpan getSpan()
	{
		return span;
	}

	public boolean isReadyToDelete()
	{
		return readyToDelete;
	}

	@Override
	public void onClick(View view)
	{

		Log.i("zj", "((TextView)view).getText() = " + ((TextView) view).getText());
		Log.i("zj", "sortModel.getName = " + sortModel.getMember_name());
		// A normal chip asks the listener to change the selection; a chip in the delete state asks
		// it to remove this member.
		if (!readyToDelete)
		{
			listener.onChangeSpan(sortModel);
		} else
		{
			listener.removeSpan(sortModel);
		}

	}

	public void setFriends(FriendsSpan span)
	{
		this.span = span;
	}

	public void setReadyToDelete(boolean readyToDelete)
	{
		this.readyToDelete = readyToDelete;
		// The old span object stays in the text until the caller swaps in the new one from
		// getSpan.
		span = createImageSpan(readyToDelete);
	}

	public void setSortModel(SortModel friends)
	{
		this.sortModel = friends;
	}

	public static interface OnChangeSpanListener
	{
		public void onChangeSpan(SortModel select);

		public void removeSpan(SortModel select);
	}

	// 显示下划线
	@Override
	public void updateDrawState(TextPaint ds)
	{
		ds.setUnderlineText(true);
	}
}
