/*
 * Adapts a list of DynamicBean posts to rows showing an avatar, a comment count, the author name,
 * the date and the text. getView reuses a recycled row when it gets one and fills its text views
 * from the bean at that position. It then hands the avatar to setImageview, which loads it through
 * xUtils BitmapUtils and fades it in through fadeInDisplay on success. The field keeps the
 * caller's list reference, so callers change that list and then call notifyDataSetChanged.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.personelmanager.DynamicBean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class DynamicAdapter extends BaseAdapter {
    private Context mContext;
    private List<DynamicBean> mDynamicBeans;

    /**
     * Shared by all instances as the first, empty layer of each fade-in.
     */
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
            android.R.color.transparent);

    // bitmap
    private BitmapUtils mBitmapUtils;
    /**
     * Built from the default-avatar drawable, which the constructor passes for both of its
     * drawable arguments.
     */
    private BitmapDisplayConfig mDisplayConfig;

    public DynamicAdapter(Context mContext, List<DynamicBean> mDynamicBeans) {
        this.mContext = mContext;
        this.mDynamicBeans = mDynamicBeans;

        mBitmapUtils = new BitmapUtils(mContext);
        mDisplayConfig = BaseApplication.getInstance().getDisplayConfig(
                mContext.getResources().getDrawable(R.drawable.user_default_avator),
                mContext.getResources().getDrawable(R.drawable.user_default_avator)
        );
    }

    /**
     * Layers a transparent drawable under the loaded bitmap and cross-fades to the bitmap over 300
     * ms, replacing whatever drawable the view held.
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable = new TransitionDrawable(
                new Drawable[] { TRANSPARENT_DRAWABLE,
                        new BitmapDrawable(imageView.getResources(), bitmap) });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(300);
    }

    /**
     * Starts an asynchronous load. On success the callback swaps in the bitmap with a fade, and a
     * failed load runs the empty onLoadFailed.
     */
    private void setImageview(ImageView imageview, String url, int position) {
        mBitmapUtils.display(
                imageview,
                url,
                mDisplayConfig,
                new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView imageView,
                                                String paramString, Bitmap bitmap,
                                                BitmapDisplayConfig paramBitmapDisplayConfig,
                                                BitmapLoadFrom paramBitmapLoadFrom) {
                        fadeInDisplay(imageView, bitmap);
                    }

                    @Override
                    public void onLoadFailed(ImageView paramImageView,
                                             String paramString, Drawable paramDrawable) {
                    }
                });
        // Runs right after the load is started, so the avatar view is visible before any image
        // arrives.
        imageview.setVisibility(View.VISIBLE);
    }

    @Override
    public int getCount() {
        return mDynamicBeans.size();
    }

    @Override
    public DynamicBean getItem(int position) {
        return mDynamicBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so an item's id changes when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Every field below is overwritten, so no text from its
        // previous position remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.project_dynamic_item, null);
        }

        ImageView imgAvatar = ViewHolderUtils.get(convertView,
                R.id.img_avatar);
        TextView textCommentNum = ViewHolderUtils.get(convertView,
                R.id.txt_commentnum);
        TextView textUsername = ViewHolderUtils.get(convertView,
                R.id.username);
        TextView textDate = ViewHolderUtils.get(convertView,
                R.id.date);
        TextView textContent = ViewHolderUtils.get(convertView,
                R.id.content);

        DynamicBean bean = getItem(position);
        // Shows the bean's comment count, for example 5 shows as "评论 5".
        textCommentNum.setText("评论 " + bean.getComment_count());
        textUsername.setText(bean.getMember_name());
        textDate.setText(bean.getCreate_date());
        textContent.setText(bean.getContent());
        // A null avatar (shown as the default) or a value containing "http" is used as is.
        // Anything else is appended to GL_ADDRESS, so "/up/a.png" becomes GL_ADDRESS + "/up/a.png".
        if (bean.getAvatar() == null || bean.getAvatar().contains("http")){
            setImageview(imgAvatar, bean.getAvatar(), position);
        } else {
            setImageview(imgAvatar, HttpAddress.GL_ADDRESS + bean.getAvatar(), position);
        }

        return convertView;
    }
}
