/*
 * A generic RecyclerView adapter over a list of items that subclasses fill in through convert.
 * Without a view-type provider, every row inflates the single layout passed to the constructor.
 * With a provider, the value its getViewType returns for an item is used both as the row's view
 * type and as the layout resource to inflate. An optional click listener receives the row's
 * position as it is at click time.
 */
package com.garbenia.booking.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 多数据类型的数据适配器
 */
public abstract class CommonRecycleAdapter<T> extends RecyclerView.Adapter<CommonViewHolder>
{

    /**
     * 数据源
     */
    private List<T> data;
    /**
     * 布局文件
     */
    private int layoutResId;
    /**
     * 加载布局文件
     */
    private LayoutInflater inflater;


    /**
     * Set only by the second constructor. When it is non-null, layoutResId is ignored and each
     * view type is treated as a layout id.
     */
    private OnItemClickListener2 viewTypeProvider;

    public CommonRecycleAdapter(Context context, List<T> data, int layoutResId)
    {
        this.data = data;
        this.layoutResId = layoutResId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so an item's id changes whenever rows are inserted or removed
        // before it.
        return position;
    }

    @Override
    public int getItemCount()
    {
        // The list is read live and must not be null. Changes to it become visible only after the
        // usual notify calls.
        return data.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        if (viewTypeProvider != null)
        {
            return viewTypeProvider.getViewType(data.get(position));
        }
        else
        {
            return super.getItemViewType(position);
        }

    }

    //数据适配
    protected abstract void convert(CommonViewHolder holder, final T t, int position);

    //返回ViewHolder
    @Override
    @NonNull
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        if (viewTypeProvider != null)
        {
            // layoutResId is overwritten on every creation, so the -1 set by the second
            // constructor is never inflated.
            layoutResId = viewType;

        }
        View view = inflater.inflate(layoutResId, parent, false);
        final CommonViewHolder holder = new CommonViewHolder(view);
        return holder;

    }


    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener listener)
    {
        itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final CommonViewHolder holder, int position)
    {
        // convert runs again each time a recycled holder is rebound, so it must reset every view
        // it changes.
        convert(holder, data.get(position), position);
        if (itemClickListener != null)
        {
            // A fresh listener replaces the previous one on each bind, so the holder never keeps a
            // click target from an older position.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Reports the holder's current adapter position, not the one captured at bind
                    // time.
                    int currentPosition = holder.getAdapterPosition();
                    // NO_POSITION means the item was removed or the adapter is mid-update. Such
                    // clicks are dropped.
                    if (currentPosition != RecyclerView.NO_POSITION)
                    {
                        itemClickListener.onItemClick(currentPosition);
                    }
                }
            });
        }
    }

    //适配多数据ViewHolder
    public CommonRecycleAdapter(Context context, List<T> data, OnItemClickListener2 viewTypeProvider)
    {
        // -1 is a placeholder layout id. Because viewTypeProvider is set here, onCreateViewHolder
        // always replaces it.
        this(context, data, -1);
        this.viewTypeProvider = viewTypeProvider;
    }
}
