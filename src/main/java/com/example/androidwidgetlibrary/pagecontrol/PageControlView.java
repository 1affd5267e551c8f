/*
 * Draws a horizontally centered row of page-indicator dots, one per page, and marks the selected
 * index differently. onMeasure stores the view size, and onDraw hands off to drawRadios.
 * drawRadios uses a scaled bitmap for each dot when images were set through
 * setPageControlViewEffect, and a filled circle in the configured color otherwise. The setters for
 * page count, selection, colors and size store the value and request a redraw.
 */
package com.example.androidwidgetlibrary.pagecontrol;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

/**
 * 该自定义控件圆点均从中间展开
 *
 */
public class PageControlView extends View
{
    public Resources ressources;//获取Resource的引用
    private int MAINVIEW_WIDTH = 0;//控件width
    private int MAINVIEW_HEIGHT = 0;//控件height
    /**
     * Optional dot images; while non-null, each replaces the colored circle for its state.
     */
    private Bitmap radio_selected;
    private Bitmap radio_noEffect;
    private int PageMaxNum = 1;//控件包含的图片总数
    private int CurrentSelectRadio = 0;
    Paint paint = null;
    private int RadioSize = 0;//圆点直径
    private int RadioSpace = 0;//圆点间隔
    private int selectRadioColor = Color.YELLOW;//当前显示圆点颜色
    private int noEffectRadioColor = Color.CYAN;//没有获取焦点圆点颜色


    public PageControlView(Context context) {
        super(context);
        this.ressources = this.getResources();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.CYAN);
        paint.setStyle(Style.FILL);
    }


    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ressources = this.getResources();
        paint = new Paint();
        paint.setAntiAlias(true);// 抗锯齿
        paint.setColor(Color.CYAN);
        paint.setStyle(Style.FILL);
    }

    /**
     * 绘制圆点
     */
    private void drawRadios(Canvas canvas)
    {
        //if RadioSize or RadioSpace not initial,initialize by "screenWidth/sum of radio"
        if (RadioSize == 0 && PageMaxNum != 0) {
            // Derived once and then kept, so a later change of width or page count does not
            // recompute it unless setRadioSize(0) is called. Example: width 400 with 5 pages gives
            // 400 / 20 = 20 px.
            RadioSize = (MAINVIEW_WIDTH / (PageMaxNum * 4));
        }
        if (RadioSpace == 0) {
            RadioSpace = (RadioSize);
        }
        //圆点起始位置
        int startX = (MAINVIEW_WIDTH - ((PageMaxNum * 2) - 1) * RadioSize) / 2;

        // startX above centers the dots plus the one-diameter gaps between them (2 × PageMaxNum −
        // 1 diameters): with width 400, 5 pages and size 20 it is (400 − 9 × 20) / 2 = 110.
        int startY = MAINVIEW_HEIGHT / 2;

        int i;
        // Dot i sits at startX + i × 2 × RadioSize + RadioSize / 8, so the example gives x = 112,
        // 152, 192, 232, 272. Circles use that x as their center with radius RadioSize / 2, while
        // bitmaps use it as their left edge and startY as their top.
        for (i = 0; i < PageMaxNum; i++)
        {
            // 绘制当前显示图标
            if (CurrentSelectRadio == i) {
                if (radio_selected != null) {
                    canvas.drawBitmap(
                            scaleImg(radio_selected, RadioSize),
                            (startX + i * 2 * RadioSize)
                                    + RadioSize / 8, startY, paint);
                } else {
                    paint.setColor(selectRadioColor);
                    canvas.drawCircle((startX + i * 2 * RadioSize)
                                    + RadioSize / 8,
                            startY, RadioSize / 2, paint);
                }

            } else {
                // 非当前显示图片
                if (radio_noEffect != null) {
                    canvas.drawBitmap(
                            scaleImg(radio_noEffect, RadioSize),
                            (startX + i * 2 * RadioSize)
                                    + RadioSize / 8, startY, paint);

                } else {
                    paint.setColor(noEffectRadioColor);
                    canvas.drawCircle((startX + i * 2 * RadioSize)
                                    + RadioSize / 8,
                            startY, RadioSize / 2, paint);
                }
            }
        }
    }

    /**
     * Returns a copy of img stretched to size × size, scaling each axis separately, so aspect
     * ratio is not kept: a 40 × 20 image with size 20 gets factors 0.5 and 1.0. A new copy is made
     * for every bitmap dot on every draw.
     */
    private Bitmap scaleImg(Bitmap img, int size) {
        if (img == null)
            return null;
        int width = img.getWidth();
        int height = img.getHeight();
        float scaleWidth = ((float) size / width);
        float scaleHeight = ((float) size / height);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(img, 0, 0, width, height, matrix, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRadios(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the spec sizes whatever the measure mode; drawRadios centers the dots in them.
        MAINVIEW_WIDTH = MeasureSpec.getSize(widthMeasureSpec);
        MAINVIEW_HEIGHT = MeasureSpec.getSize(heightMeasureSpec);
    }

    /**
     * 设置当前显示图标
     *
     * @param resid_selected 代表已选按钮的资源id
     * @param resid_noEffect 代表未选按钮的资源id
     */
    public void setPageControlViewEffect(int resid_selected, int resid_noEffect) {
        // Both images are decoded now but no redraw is requested, so they show from the next draw
        // on.
        this.radio_selected = BitmapFactory.decodeResource(ressources,
                resid_selected);
        this.radio_noEffect = BitmapFactory.decodeResource(ressources,
                resid_noEffect);
    }

    /**
     * 设置底部显示图标总数
     *
     * @param maxnum 图标总数
     */
    public void setPageMaxNum(int maxnum) {
        PageMaxNum = maxnum;
        this.invalidate();
    }

    /**
     * 设置底部指示器颜色
     *
     * @param selectColor 已选圆点颜色
     * @param noselectColor 未选圆点颜色
     */
    public void setRadioColor(int selectColor, int noselectColor) {
        this.selectRadioColor = selectColor;
        this.noEffectRadioColor = noselectColor;

        this.invalidate();
    }

    /**
     * 设置指示器大小(单位像素)
     *
     * @param size 圆点直径
     */
    public void setRadioSize(int size) {
        // Passing 0 makes the next draw derive the diameter from the width again.
        this.RadioSize = size;
        this.invalidate();
    }

    /**
     * 设置当前显示的按钮
     *
     * @param currentRadio 按钮序数
     */
    public void setSelectedRadio(int currentRadio) {
        // Indexes at or past the page count wrap to 0, so with 5 pages index 5 selects the first
        // dot.
        if (currentRadio >= PageMaxNum) {
            CurrentSelectRadio = 0;
        } else
            CurrentSelectRadio = currentRadio;
        this.invalidate();
    }
}
