/*
 * Binds one drawable into a RecyclerView row and forwards taps on the row to the adapter's
 * listener, along with the row's ImageView and index. bindItem stores the item, looks up the image
 * view, shows the drawable and installs a fresh click handler, in that order. Because the handler
 * reads its fields at click time, it sees the view and position of the latest bind.
 */
package com.fennora.john.comicbubble.adapters.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.fennora.john.comicbubble.R;
import com.fennora.john.comicbubble.adapters.RvAdapterBubbleDrawable;

public class BubbleDrawableViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private final RvAdapterBubbleDrawable.OnItemClickListener onItemClickListener;
    private final Context context;
    private ImageView ivIcon;
    private Drawable drawable;
    private int position;

    public BubbleDrawableViewHolder(View itemView, RvAdapterBubbleDrawable.OnItemClickListener onItemClickListener, Context context) {
        super(itemView);
        this.itemView = itemView;
        this.onItemClickListener = onItemClickListener;
        this.context = context;
    }

    public void bindItem(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;

        setViews();
        setData();
        setListeners();
    }

    private void setViews() {
        ivIcon = (ImageView) itemView.findViewById(R.id.iv_item);
    }

    private void setData() {
        ivIcon.setImageDrawable(drawable);
    }

    private void setListeners() {
        // A new handler replaces the previous one on each bind. It reads ivIcon and position when
        // clicked, not when created.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(ivIcon, position);
            }
        });
    }
}
