/*
 * Static helpers that get the context, main-thread id and handler from GarbeniaApplication, then
 * build on them to inflate layouts, read strings, drawables, colors and arrays, convert between dp
 * and px, run code on the UI thread and resize views. Every resource call goes through
 * getResource, which goes through getContext, so they all depend on
 * GarbeniaApplication.getContext() returning a usable context.
 */
package com.garbenia.booking.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.garbenia.booking.global.GarbeniaApplication;

/**
 * UI工具类
 *
 */
public class UIUtils
{
    /**
     * 获取上下文
     *
     * @return Context
     */
    public static Context getContext()
    {
        return GarbeniaApplication.getContext();
    }

    /**
     * 获取主线程id
     *
     * @return 主线程id
     */
    public static long getMainThreadId()
    {
        return GarbeniaApplication.getMainThreadId();
    }

    /**
     * 获取handler
     *
     * @return handler
     */
    public static Handler getHandler()
    {
        return GarbeniaApplication.getHandler();
    }

    /**
     * 为viewId加载布局
     *
     * @param id layout文件id
     * @return View
     */
    public static View inflate(int id)
    {
        return View.inflate(getContext(), id, null);
    }

    /**
     * 获取资源
     *
     * @return Resources
     */
    public static Resources getResource()
    {
        return getContext().getResources();
    }

    /**
     * 由id为textView加载文字
     *
     * @param id string id
     * @return 加载的文字
     */
    public static String getString(int id)
    {
        return getResource().getString(id);
    }

    /**
     * 由id为view加载图片
     *
     * @param id drawable id
     * @return Drawable
     */
    public static Drawable getDrawable(int id)
    {
        return getResource().getDrawable(id);
    }

    /**
     * 将dp值对应成px值
     *
     * @param dp 像素单位
     * @return px
     */
    public static int dip2px(int dp)
    {
        // px/dp = 密度
        float desity = getResource().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest integer for non-negative values: 3
        // dp at density 1.5 is 4.5, plus 0.5 gives 5.0, so 5 px instead of the truncated 4.
        return (int) (dp * desity + 0.5);
    }

    /**
     * 将px值对应成dp值
     *
     * @param px 像素单位
     * @return dp值
     */
    public static int px2dip(int px)
    {
        float density = getResource().getDisplayMetrics().density;
        // The same rounding in reverse: 5 px at density 2 is 2.5, plus 0.5 gives 3.0, so 3 dp.
        return (int) (px / density + 0.5);
    }

    /**
     * 在主线程中运行runnable
     *
     * @param runnable 需要运行的代码
     */
    public static void runOnUIThread(Runnable runnable)
    {
        // On the main thread the runnable runs synchronously before this method returns; on any
        // other thread it is only queued on the application's handler and runs later, so callers
        // must not expect its effects right away.
        if (getMainThreadId() == Thread.currentThread().getId())
        {
            runnable.run();
        } else
        {
            getHandler().post(runnable);
        }
    }

    public static ColorStateList getColorStateList(int res)
    {
        return getResource().getColorStateList(res);
    }

    public static String[] getStringArray(int res)
    {
        return getResource().getStringArray(res);
    }

    public static void setViewLayoutParams(View v, int width, int height)
    {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        // Only calls setLayoutParams when a dimension differs, since setting params requests a new
        // layout; the view must already have layout params, because getLayoutParams is
        // dereferenced without a check.
        if (layoutParams.height != height || layoutParams.width != width)
        {
            layoutParams.width = width;
            layoutParams.height = height;
            v.setLayoutParams(layoutParams);
        }
    }

    public static void setViewLayoutHeight(View v, int height)
    {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        // Changes only the height and leaves the current width as it is.
        if (layoutParams.height != height)
        {
            layoutParams.height = height;
            v.setLayoutParams(layoutParams);
        }
    }
}
