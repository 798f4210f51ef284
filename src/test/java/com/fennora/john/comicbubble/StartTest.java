/*
 * Checks the state right after launch with no photo chosen: editor controls and the text side
 * hidden, the chooser visible and animated, the bubble tab marked and eleven shape previews
 * listed.
 */
package com.fennora.john.comicbubble;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartTest extends Screen {

    @Test
    public void opensInTheNoImageState() {
        for (int id : new int[]{R.id.iv_icon_tick, R.id.iv_icon_cancel, R.id.ll_options_box, R.id.iv_watermark,
                R.id.ll_text_options, R.id.v_header_tab_text}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        View chooser = view(R.id.iv_select_image);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        assertNotNull(chooser.getAnimation());
        assertEquals(View.VISIBLE, view(R.id.v_header_tab_bubble).getVisibility());
        assertEquals(11, ((RecyclerView) view(R.id.rv_bubbles)).getAdapter().getItemCount());
    }
}
