/*
 * Lists BubbleText models in a RecyclerView, inflating the item_bubble_text layout for each row
 * and binding the model at that position into a BubbleTextViewHolder. The same listener object
 * goes to every holder, and each holder passes its bound model and icon view back to it. The list
 * is the caller's own reference, read on each bind and count.
 */
package com.fennora.john.comicbubble.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennora.john.comicbubble.R;
import com.fennora.john.comicbubble.adapters.holder.BubbleTextViewHolder;
import com.fennora.john.comicbubble.models.BubbleText;

import java.util.List;

public class RvAdapterBubbleText extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener onItemClickListener;
    private List<BubbleText> list;
    private Context context;

    public RvAdapterBubbleText(List<BubbleText> list, OnItemClickListener onItemClickListener, Context context) {
        this.onItemClickListener = onItemClickListener;
        this.list = list;
        this.context = context;
    }

    @Override
    public BubbleTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bubble_text, parent, false);
        return new BubbleTextViewHolder(itemView, onItemClickListener, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder above, so the downcast matches.
        BubbleTextViewHolder bubbleTextViewHolder = (BubbleTextViewHolder) holder;
        bubbleTextViewHolder.bindItem(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener extends View.OnClickListener {
        void onItemClick(BubbleText bt, ImageView iv);
    }
}
