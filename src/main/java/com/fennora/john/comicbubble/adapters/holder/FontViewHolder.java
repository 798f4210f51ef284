/*
 * Applies one font to a row's TextView and reports that font's typeface on tap. bindItem resolves
 * the typeface through FontCache with the holder's context, then finds the TextView, applies the
 * typeface and installs a click handler that sends the same typeface object to the adapter's
 * listener.
 */
package com.fennora.john.comicbubble.adapters.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fennora.john.comicbubble.R;
import com.fennora.john.comicbubble.adapters.RvAdapterFonts;
import com.fennora.john.comicbubble.utils.FontCache;

public class FontViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private final RvAdapterFonts.OnItemClickListener onItemClickListener;
    private final Context context;
    private TextView tv;
    private Typeface typeface;

    public FontViewHolder(View itemView, RvAdapterFonts.OnItemClickListener onItemClickListener, Context context) {
        super(itemView);
        this.itemView = itemView;
        this.onItemClickListener = onItemClickListener;
        this.context = context;
    }

    public void bindItem(String font) {
        // The typeface is resolved before setViews, but applying it has to wait until setViews has
        // found the TextView.
        typeface = FontCache.get(font, context);

        setViews();
        setData();
        setListeners();
    }

    private void setData() {
        tv.setTypeface(typeface);
    }

    private void setViews() {
        tv = (TextView) itemView.findViewById(R.id.tv_item_font);
    }

    private void setListeners() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(typeface);
            }
        });
    }
}
