/*
 * Shows one row per font name in a RecyclerView and previews each row in its own typeface. The
 * names come from FontCache.getFonts when the adapter is built. Each FontViewHolder then loads the
 * typeface for its name and reports that typeface, not the name, to the listener on tap.
 */
package com.fennora.john.comicbubble.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennora.john.comicbubble.R;
import com.fennora.john.comicbubble.adapters.holder.FontViewHolder;
import com.fennora.john.comicbubble.utils.FontCache;

import java.util.List;

public class RvAdapterFonts extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener onItemClickListener;
    private List<String> listFonts;
    private Context context;

    public RvAdapterFonts(OnItemClickListener onItemClickListener, Context context) {
        this.onItemClickListener = onItemClickListener;
        // Unlike the other adapters, the rows come from the font cache rather than from a list the
        // caller passes in.
        listFonts = FontCache.getFonts();
        this.context = context;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_font, parent, false);
        return new FontViewHolder(itemView, onItemClickListener, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows are created only by onCreateViewHolder, so this cast matches.
        FontViewHolder fontViewHolder = (FontViewHolder) holder;
        fontViewHolder.bindItem(listFonts.get(position));
    }

    @Override
    public int getItemCount() {
        return listFonts.size();
    }

    public interface OnItemClickListener extends View.OnClickListener {
        void onItemClick(Typeface typeface);
    }
}
