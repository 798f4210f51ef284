/*
 * Feeds a list of bubble drawables into a RecyclerView. Each row is inflated from the
 * item_bubble_text layout and handed to a BubbleDrawableViewHolder, which shows the drawable and
 * reports taps through the listener given here. The adapter keeps a reference to the caller's list
 * and reads it on every bind and count.
 */
package com.fennora.john.comicbubble.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennora.john.comicbubble.R;
import com.fennora.john.comicbubble.adapters.holder.BubbleDrawableViewHolder;

import java.util.List;

public class RvAdapterBubbleDrawable extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener onItemClickListener;
    private List<Drawable> list;
    private Context context;

    public RvAdapterBubbleDrawable(List<Drawable> list, OnItemClickListener onItemClickListener, Context context) {
        this.onItemClickListener = onItemClickListener;
        this.list = list;
        this.context = context;
    }

    @Override
    public BubbleDrawableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bubble_text, parent, false);
        return new BubbleDrawableViewHolder(itemView, onItemClickListener, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder is the only place rows are created, and it
        // returns this holder type.
        BubbleDrawableViewHolder bubbleDrawableViewHolder = (BubbleDrawableViewHolder) holder;
        bubbleDrawableViewHolder.bindItem(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Implementers must also supply onClick, since this extends View.OnClickListener. The holder
     * here calls only onItemClick.
     */
    public interface OnItemClickListener extends View.OnClickListener {
        void onItemClick(ImageView ivIcon, int position);
    }
}
