/*
 * Holds one row of the bubble list. bindItem records the BubbleText, finds the row's image view,
 * sets a click handler that hands the model and view to the adapter's listener, and then calls
 * that listener once itself during binding.
 */
package com.fennora.john.comicbubble.adapters.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.fennora.john.comicbubble.R;
import com.fennora.john.comicbubble.adapters.RvAdapterBubbleText;
import com.fennora.john.comicbubble.models.BubbleText;

public class BubbleTextViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private final RvAdapterBubbleText.OnItemClickListener onItemClickListener;
    private final Context context;
    private ImageView ivIcon;
    private BubbleText bt;

    public BubbleTextViewHolder(View itemView, RvAdapterBubbleText.OnItemClickListener onItemClickListener, Context context) {
        super(itemView);
        this.itemView = itemView;
        this.onItemClickListener = onItemClickListener;
        this.context = context;
    }

    public void bindItem(BubbleText bt) {
        this.bt = bt;

        // setViews must run before the listener call below, because it fills ivIcon, which the
        // listener receives.
        setViews();
        setListeners();

        onItemClickListener.onItemClick(bt, ivIcon);
    }

    private void setViews() {
        ivIcon = (ImageView) itemView.findViewById(R.id.iv_item);
    }

    private void setListeners() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(bt, ivIcon);
            }
        });
    }
}
