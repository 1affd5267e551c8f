/*
 * Caches findViewById results for a view in a SparseArray kept as that view's tag, so repeated
 * lookups of the same id skip the search.
 */
package cn.com.pelrovio.projectk.util;

import android.util.SparseArray;
import android.view.View;

public class ViewHolderUtils {
    /**
     * 方法说明:ViewHolder
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The tag must hold only this cache, because any other tag object makes this cast fail.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
