/*
 * Runs the single screen of a comic-bubble editor: the user picks a photo from the gallery, adds
 * BubbleText overlays to the root layout, edits the selected overlay through bubble and text
 * option panels, and saves the composed picture as a JPEG, optionally passing it to a share
 * chooser. onCreate looks up views, starts the interstitial ad, builds the drawable lists and
 * wires the two horizontal lists before any listener can fire. The selectedBubbleText field is the
 * shared state that every edit button acts on. The dialog field holds whichever of the finish,
 * font or greetings dialogs was opened last. Picking and saving both go through runtime permission
 * requests whose results arrive in onRequestPermissionsResult, keyed by request code.
 */
package com.fennora.john.comicbubble.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fennora.john.comicbubble.R;
import com.fennora.john.comicbubble.adapters.RvAdapterBubbleDrawable;
import com.fennora.john.comicbubble.adapters.RvAdapterBubbleText;
import com.fennora.john.comicbubble.adapters.RvAdapterFonts;
import com.fennora.john.comicbubble.models.BubbleText;
import com.fennora.john.comicbubble.utils.Constants;
import com.fennora.john.comicbubble.utils.FontCache;
import com.fennora.john.comicbubble.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Listeners are anonymous inner classes, and several of them declare their own createDialog,
 * setDialogViews and setListenersDialog. Calls made inside such a listener resolve to its inner
 * methods, not to the activity's greetings-dialog methods of the same names.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Bubble overlays in the order they appear in the bubble-text list; indexes here are the
     * adapter positions used for insert and remove notifications.
     */
    private List<BubbleText> bubbleTexts;
    /**
     * Full bubble shapes applied to the selected bubble. Index i here pairs with index i of
     * listBubbleEmptyDrawables, which holds the icons shown in the shape list, so both lists must
     * keep the same order and length.
     */
    private List<Drawable> listBubbleDrawables;
    private List<Drawable> listBubbleEmptyDrawables;
    /**
     * Bubble that every resize, flip, text-size, font, color and remove button acts on. Null means
     * none is selected, and each of those handlers then does nothing.
     */
    private BubbleText selectedBubbleText;
    private RelativeLayout rlRoot;
    private RecyclerView rvBubbleText, rvBubbles;
    private RvAdapterBubbleText rvAdapterBubbleText;
    private LinearLayout llNewBubbleText, llRemoveBubbleText, llOptionsBox, llProVersion, llMoreApps,
            llVote, llSuggest, llBubbleOptions, llTextOptions;
    private ImageView ivIconLogo, ivBaseImage, ivChooseImage, ivIncreaseHeight, ivDecreaseHeight, ivIncreaseWidth,
            ivDecreaseWidth, ivHorizontalMirrorEffect, ivVerticalMirrorEffect,
            ivFinish, ivCancel, ivTextIncreaseSize, ivTextDecreaseSize, ivChangeTextFont, ivChangeTextColor,
            ivIconTabText, ivIconTabBubble, ivWaterMark;
    private RvAdapterBubbleDrawable rvAdapterBubbleDrawables;
    /**
     * Icons currently tinted with the accent color in each list, kept so the previous one can be
     * set back to white when another is picked.
     */
    private ImageView ivLastSelectedIconBubbleText = null, ivLastSelectedIconBubble = null;
    private LinearLayoutManager llManagerBubbleText, llManagerBubbleDrawable;
    /**
     * Shared by the finish, font and greetings dialogs. Each opening replaces it, so only the
     * latest dialog can be dismissed through this field.
     */
    private Dialog dialog;
    private TextView tvTitle, tvSubtitle;
    private View vHeaderTabBubble, vHeaderTabText, vFooterTabBubble, vFooterTabText;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by the ad listener when an interstitial finishes loading and cleared when it closes;
     * both places that show the ad check it first.
     */
    private boolean isAdLoaded;
    /**
     * Set by the share option of the finish dialog so that the save result also opens a share
     * chooser; read and reset in onRequestPermissionsResult.
     */
    private boolean toShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The order matters. setViews must run first because every later step uses the looked-up
        // views. setData must run before setListBubbleDrawables because it fills
        // listBubbleEmptyDrawables, which that adapter is built from.
        setViews();
        setInterstitialAd();
        setData();
        setListBubbleText();
        setListBubbleDrawables();
        setListeners();
    }

    /**
     * Called from onActivityResult after each picked image has been shown.
     */
    private void setInitAd(){
        // Shows the interstitial only when one has finished loading and the random pick lands on
        // SELECTED_RANDOM_INT, so most image selections show no ad.
        if (Utils.getRandInt(Constants.MIN_INT, Constants.MAX_INT) == Constants.SELECTED_RANDOM_INT && isAdLoaded){
            mInterstitialAd.show();
        }
    }


    /**
     * Looks up every view of activity_main once. These fields stay null until this runs, so it
     * must come before anything that sets listeners, tints or animations on them.
     */
    private void setViews() {
        rlRoot = (RelativeLayout) findViewById(R.id.rl_root_image);
        rvBubbleText = (RecyclerView) findViewById(R.id.rv_bubble_text);
        rvBubbles = (RecyclerView) findViewById(R.id.rv_bubbles);
        llNewBubbleText = (LinearLayout) findViewById(R.id.ll_new_bubble_text);
        llRemoveBubbleText = (LinearLayout) findViewById(R.id.ll_remove_bubble_text);
        llOptionsBox = (LinearLayout) findViewById(R.id.ll_options_box);
        ivIconLogo = (ImageView) findViewById(R.id.icon_logo);
        ivBaseImage = (ImageView) findViewById(R.id.iv_base_image);
        ivChooseImage = (ImageView) findViewById(R.id.iv_select_image);
        ivIncreaseHeight = (ImageView) findViewById(R.id.iv_bubble_increase_height);
        ivDecreaseHeight = (ImageView) findViewById(R.id.iv_bubble_decrease_height);
        ivIncreaseWidth = (ImageView) findViewById(R.id.iv_bubble_increase_width);
        ivDecreaseWidth = (ImageView) findViewById(R.id.iv_bubble_decrease_width);
        ivHorizontalMirrorEffect = (ImageView) findViewById(R.id.iv_bubble_horizontal_mirror_effect);
        ivVerticalMirrorEffect = (ImageView) findViewById(R.id.iv_bubble_vertical_mirror_effect);
        ivFinish = (ImageView) findViewById(R.id.iv_icon_tick);
        ivCancel = (ImageView) findViewById(R.id.iv_icon_cancel);
        ivTextIncreaseSize = (ImageView) findViewById(R.id.iv_text_size_increase);
        ivTextDecreaseSize = (ImageView) findViewById(R.id.iv_text_size_decrease);
        ivChangeTextFont = (ImageView) findViewById(R.id.iv_text_font);
        ivChangeTextColor = (ImageView) findViewById(R.id.iv_text_color);
        ivIconTabBubble = (ImageView) findViewById(R.id.iv_icon_tab_bubble);
        ivIconTabText = (ImageView) findViewById(R.id.iv_icon_tab_text);
        vHeaderTabBubble = findViewById(R.id.v_header_tab_bubble);
        vHeaderTabText = findViewById(R.id.v_header_tab_text);
        vFooterTabBubble = findViewById(R.id.v_footer_tab_bubble);
        vFooterTabText = findViewById(R.id.v_footer_tab_text);
        llBubbleOptions = (LinearLayout) findViewById(R.id.ll_bubble_options);
        llTextOptions = (LinearLayout) findViewById(R.id.ll_text_options);
        ivWaterMark = (ImageView) findViewById(R.id.iv_watermark);
    }


    /**
     * Shows the bubble overlays as a horizontal strip. Tapping an entry makes it the selected
     * bubble, brings it to the front and moves the accent tint to its icon.
     */
    private void setListBubbleText() {
        bubbleTexts = new ArrayList<>();
        rvAdapterBubbleText = new RvAdapterBubbleText(bubbleTexts, new RvAdapterBubbleText.OnItemClickListener() {
            @Override
            public void onItemClick(BubbleText bt, ImageView ivIcon) {
                selectedBubbleText = bt;
                selectedBubbleText.bringToFront();
                setSelected(ivIcon);
                // The shape-list highlight belonged to the previous selection, so it is cleared
                // rather than carried over to the newly selected bubble.
                unSelectIconBubbleList();
            }

            // Same white-to-accent swap as setSelectedBubbleIconList, but it tracks the
            // bubble-text list's own last icon.
            private void setSelected(ImageView ivIcon){
               if (ivLastSelectedIconBubbleText != null)
                   ivLastSelectedIconBubbleText.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.white));
                ivLastSelectedIconBubbleText = ivIcon;
                ivIcon.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
            }

            @Override
            public void onClick(View v) {}
        }, this);
        llManagerBubbleText =  new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvBubbleText.setLayoutManager(llManagerBubbleText);
        rvBubbleText.setAdapter(rvAdapterBubbleText);
    }

    private void setListBubbleDrawables() {
        // The adapter shows the empty outlines, while a tap applies the full drawable at the same
        // position. For example, tapping position 2 shows the bubble_empty_2 icon and applies
        // bubble_2. With nothing selected, a tap neither highlights an icon nor changes anything.
        rvAdapterBubbleDrawables = new RvAdapterBubbleDrawable(listBubbleEmptyDrawables, new RvAdapterBubbleDrawable.OnItemClickListener() {
            @Override
            public void onItemClick(ImageView ivIcon, int position) {
                if (selectedBubbleText != null) {
                    setSelectedBubbleIconList(ivIcon);
                    selectedBubbleText.changeBubble(listBubbleDrawables.get(position));
                }
            }

            @Override
            public void onClick(View v) {

            }
        }, this);
        llManagerBubbleDrawable =  new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvBubbles.setLayoutManager(llManagerBubbleDrawable);
        rvBubbles.setAdapter(rvAdapterBubbleDrawables);
    }

    /**
     * Moves the accent tint from the previously tapped shape icon to ivIcon. On the first tap
     * there is no previous icon, so only ivIcon is tinted.
     */
    private void setSelectedBubbleIconList(ImageView ivIcon){
        if (ivLastSelectedIconBubble != null)
            ivLastSelectedIconBubble.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.white));
        ivLastSelectedIconBubble = ivIcon;
        ivIcon.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
    }


    /**
     * Runs last in onCreate, after the lists and adapters that these handlers use have been
     * created.
     */
    private void setListeners() {
        setNewBubbleTextListener();
        setRemoveBubbleTextListener();
        setResizeBubbleListeners();
        setResizeTextListeners();
        setFontTextListener();
        setColorTextListener();
        setFinishListener();
        setCancelListener();
        setTabListeners();
        setChooseImageListener();
    }

    /**
     * Cancel discards the picture and every bubble without asking.
     */
    private void setCancelListener() {
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setElementsNoImageSelected();
            }
        });
    }

    /**
     * Returns the editor to its starting state: no base picture, the blinking pick prompt visible,
     * the finish, cancel, options and watermark controls hidden, and every bubble removed. Used by
     * the cancel button and when the greetings dialog is dismissed.
     */
    private void setElementsNoImageSelected(){
        ivBaseImage.setImageDrawable(null);
        ivChooseImage.setVisibility(View.VISIBLE);
        // The blink is restarted because setElementsImageSelected cleared it.
        setBlinkImageChoose();
        ivCancel.setVisibility(View.GONE);
        ivFinish.setVisibility(View.GONE);
        llOptionsBox.setVisibility(View.GONE);
        ivWaterMark.setVisibility(View.GONE);
        removeAllBubbleTexts();
    }

    /**
     * Removes each bubble's view first, then empties the list, then refreshes the whole adapter,
     * since every row is gone at once.
     */
    private void removeAllBubbleTexts(){
        for (BubbleText bubbleText: bubbleTexts) {
            bubbleText.remove();
        }
        bubbleTexts.clear();
        rvAdapterBubbleText.notifyDataSetChanged();
    }

    private void setChooseImageListener(){
        ivIconLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pick request code is shared with the gallery launch.
                // onRequestPermissionsResult opens the gallery on a grant, and onActivityResult
                // matches the picked image by the same code.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.PICK_IMAGE_REQUEST_CODE);
                } else {
                    Utils.openGallery(MainActivity.this, Constants.PICK_IMAGE_REQUEST_CODE);
                }
            }
        });
    }

    /**
     * Opens a color wheel dialog seeded with the selected bubble's current text color. The color
     * is applied only when the positive button is pressed; cancel leaves the text unchanged.
     */
    private void setColorTextListener() {
        ivChangeTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedBubbleText != null) {
                    ColorPickerDialogBuilder
                            .with(MainActivity.this)
                            .setTitle(getString(R.string.title_choose_color))
                            .initialColor(selectedBubbleText.getSelectedTextColor())
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(13)
                            .showLightnessSlider(true)
                            .setOnColorSelectedListener(new OnColorSelectedListener() {
                                // Live selection is ignored, so the text does not change while the
                                // wheel is being dragged.
                                @Override
                                public void onColorSelected(int selectedColor) {
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.ok), new ColorPickerClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                    selectedBubbleText.setTextColor(selectedColor);
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .build()
                            .show();
                }
            }
        });
    }


    /**
     * Opens a font list dialog for the selected bubble; picking a typeface applies it and
     * dismisses the dialog. The recycler, layout manager and adapter are fields of this listener
     * and are rebuilt on every click.
     */
    private void setFontTextListener() {
        ivChangeTextFont.setOnClickListener(new View.OnClickListener() {

            RecyclerView rvFonts;
            LinearLayoutManager llManagerFont;
            RvAdapterFonts rvAdapterFont;

            @Override
            public void onClick(View v) {
                // These steps must run in this order: the dialog's layout must be set before
                // rv_fonts can be found in it, and the recycler must be found before the adapter
                // is attached to it.
                if (selectedBubbleText != null) {
                    createDialog();
                    setDialogViews();
                    setDialogData();
                    setListenersDialog();
                }
            }

            private void createDialog() {
                dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_select_font);
                dialog.show();
            }

            private void setDialogViews() {
                rvFonts = (RecyclerView) dialog.findViewById(R.id.rv_fonts);
            }

            private void setDialogData() {
                rvAdapterFont = new RvAdapterFonts(new RvAdapterFonts.OnItemClickListener() {
                    @Override
                    public void onItemClick(Typeface typeface) {
                        selectedBubbleText.setFont(typeface);
                        dialog.dismiss();
                    }

                    @Override
                    public void onClick(View v) {

                    }
                }, MainActivity.this);
                llManagerFont = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false);
                rvFonts.setLayoutManager(llManagerFont);
                rvFonts.setAdapter(rvAdapterFont);
            }

            private void setListenersDialog() {

            }

        });
    }

    /**
     * Each button changes the selected bubble's text size by whatever step BubbleText applies;
     * nothing happens when no bubble is selected.
     */
    private void setResizeTextListeners() {
        ivTextIncreaseSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedBubbleText != null) {
                    selectedBubbleText.increaseTextSizeBubble();
                }
            }
        });
        ivTextDecreaseSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedBubbleText != null) {
                    selectedBubbleText.decreaseTextSizeBubble();
                }
            }
        });
    }


    private void setTabListeners() {
        setBubbleTabListener();
        setTextTabListener();
    }

    /**
     * Shows the bubble options and hides the text options, moving the accent tint, header bar and
     * footer bar to the bubble tab. The text tab listener does the exact mirror, so the two must
     * be changed together.
     */
    private void setBubbleTabListener() {
        ivIconTabBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateHeaderTabBubble();
                llBubbleOptions.setVisibility(View.VISIBLE);
                llTextOptions.setVisibility(View.GONE);
            }

            private void activateHeaderTabBubble() {
                ivIconTabText.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.white));
                ivIconTabBubble.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
                vHeaderTabBubble.setVisibility(View.VISIBLE);
                vHeaderTabText.setVisibility(View.GONE);
                vFooterTabBubble.setVisibility(View.GONE);
                vFooterTabText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Mirror of setBubbleTabListener: the text tab is tinted and its header shown, and the bubble
     * options are hidden.
     */
    private void setTextTabListener() {
        ivIconTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateHeaderTabText();
                llBubbleOptions.setVisibility(View.GONE);
                llTextOptions.setVisibility(View.VISIBLE);
            }

            private void activateHeaderTabText() {
                ivIconTabText.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
                ivIconTabBubble.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.white));
                vHeaderTabBubble.setVisibility(View.GONE);
                vHeaderTabText.setVisibility(View.VISIBLE);
                vFooterTabBubble.setVisibility(View.VISIBLE);
                vFooterTabText.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Opens the finish dialog, which offers a plain save and a save-and-share. Both use the same
     * permission request code, so the share choice travels only in toShare.
     */
    private void setFinishListener() {
        ivFinish.setOnClickListener(new View.OnClickListener() {
            public TextView tvHeader;
            public LinearLayout llSave, llSaveInstagram;
            @Override
            public void onClick(View v) {
                createDialog();
                setDialogViews();
                setDialogStyles();
                setListenersDialog();
            }

            // Stores the new dialog in the activity's dialog field, which
            // onRequestPermissionsResult dismisses after the save attempt.
            private void createDialog() {
                dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_finish);
                dialog.show();
            }

            private void setDialogViews() {
                tvHeader = (TextView) dialog.findViewById(R.id.tv_header);
                llSave = (LinearLayout) dialog.findViewById(R.id.ll_save);
                llSaveInstagram = (LinearLayout) dialog.findViewById(R.id.ll_save_instagram);
            }

            private void setListenersDialog() {
                llSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving always goes through a permission request with the save code. The
                        // actual capture happens in onRequestPermissionsResult, even when
                        // permission was granted before. A plain save clears a share flag left by a share that
                        // was denied or failed.
                        toShare = false;
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.SAVE_IMAGE_REQUEST_CODE);
                    }
                });
                llSaveInstagram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toShare = true;
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.SAVE_IMAGE_REQUEST_CODE);
                    }
                });
            }

            private void setDialogStyles(){
                tvHeader.setTypeface(FontCache.get(FontCache.BANGERS_FONT_PATH, MainActivity.this));
            }
        });
    }

    /**
     * Hands the saved file to a system chooser as an ACTION_SEND stream of the given MIME type;
     * the file is passed as a file-scheme Uri built from its path.
     */
    private void createInstagramIntent(String type, File file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    /**
     * Each of the six buttons forwards to one resize or flip method of the selected bubble and
     * does nothing when none is selected.
     */
    private void setResizeBubbleListeners() {
        ivIncreaseHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedBubbleText != null) {
                    selectedBubbleText.increaseHeightBubble();
                }
            }
        });
        ivDecreaseHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedBubbleText != null) {
                    selectedBubbleText.decreaseHeightBubble();
                }
            }
        });
        ivIncreaseWidth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedBubbleText != null) {
                    selectedBubbleText.increaseWidthBubble();
                }
            }
        });
        ivDecreaseWidth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedBubbleText != null) {
                    selectedBubbleText.decreaseWidthBubble();
                }
            }
        });
        ivHorizontalMirrorEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedBubbleText != null) {
                    selectedBubbleText.flipHorizontal();
                }
            }
        });
        ivVerticalMirrorEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedBubbleText != null) {
                    selectedBubbleText.flipVertical();
                }
            }
        });
    }

    /**
     * Deletes the selected bubble: its view, its list entry and its adapter row. It then clears
     * the selection.
     */
    private void setRemoveBubbleTextListener() {
        llRemoveBubbleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedBubbleText != null) {
                    removeBubbleText();
                }
            }

            private void removeBubbleText() {
                // The shape-list highlight referred to this bubble, so it is cleared first.
                unSelectIconBubbleList();
                selectedBubbleText.remove();
                // The position is found by id, not by object identity. -1 means the bubble was not
                // in the list; then only the remove call and the deselection happen.
                int position = getPosition();
                if (position != -1 ){
                    bubbleTexts.remove(position);
                    rvAdapterBubbleText.notifyItemRemoved(position);
                }
                // Clearing the selection makes every edit button a no-op until another bubble is
                // tapped.
                selectedBubbleText = null;
            }

            // Linear scan that compares getId values with equals, where the first match wins. For
            // example, with three bubbles and the selected one last, it returns 2.
            private int getPosition(){
                for (int i = 0; i < bubbleTexts.size(); i++) {
                    if (bubbleTexts.get(i).getId().equals(selectedBubbleText.getId())){
                        return i;
                    }
                }
                return -1;
            }

        });
    }


    /**
     * Adds a new bubble on each tap. It is appended to bubbleTexts, its row is announced at the
     * last index, and its root view is added to rlRoot. The new bubble is not selected, so edits
     * still target the previous selection.
     */
    private void setNewBubbleTextListener() {
        llNewBubbleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlRoot.addView(createBubbleAndText());
            }


            private View createBubbleAndText(){
                BubbleText bubbleText = new BubbleText(MainActivity.this);
                bubbleTexts.add(bubbleText);
                // With two bubbles already listed, the new one sits at index 2, which is size 3
                // minus 1.
                rvAdapterBubbleText.notifyItemInserted(bubbleTexts.size() - 1);
                return bubbleText.getRl();
            }
        });
    }


    /**
     * Prepares the parts that need no click handlers: the two drawable lists, the initial tab
     * tint, an empty bubble list, dragging of the options box, and the blinking pick prompt.
     */
    private void setData() {
        initBubblesDrawables();
        setStyles();
        initBubbleTexts();
        setDragOptionsBox();
        setBlinkImageChoose();
    }

    /**
     * Started at launch and again whenever the editor returns to the no-picture state.
     */
    private void setBlinkImageChoose(){
        ivChooseImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
    }

    /**
     * Clears the shape-list highlight and forgets the icon, so the next shape tap has no previous
     * icon to reset.
     */
    private void unSelectIconBubbleList(){
        if (ivLastSelectedIconBubble != null){
            ivLastSelectedIconBubble.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.white));
            ivLastSelectedIconBubble = null;
        }
    }

    /**
     * Fills both shape lists in the same order, with eleven entries each. The outline at index i
     * of the empty list stands for the full shape at index i.
     */
    private void initBubblesDrawables() {
        listBubbleDrawables = new ArrayList<>();
        listBubbleDrawables.add(getResources().getDrawable(R.drawable.bubble_1));
        listBubbleDrawables.add(getResources().getDrawable(R.drawable.bubble_1_thin));
        listBubbleDrawables.add(getResources().getDrawable(R.drawable.bubble_2));
        listBubbleDrawables.add(getResources().getDrawable(R.drawable.bubble_2_thin));
        listBubbleDrawables.add(getResources().getDrawable(R.drawable.bubble_3));
        listBubbleDrawables.add(getResources().getDrawable(R.drawable.bubble_3_thin));
        listBubbleDrawables.add(getResources().getDrawable(R.drawable.bubble_4));
        listBubbleDrawables.add(getResources().getDrawable(R.drawable.bubble_5));
        listBubbleDrawables.add(getResources().getDrawable(R.drawable.bubble_6));
        listBubbleDrawables.add(getResources().getDrawable(R.drawable.bubble_7));
        listBubbleDrawables.add(getResources().getDrawable(R.drawable.bubble_8));

        listBubbleEmptyDrawables = new ArrayList<>();
        listBubbleEmptyDrawables.add(getResources().getDrawable(R.drawable.bubble_empty_1));
        listBubbleEmptyDrawables.add(getResources().getDrawable(R.drawable.bubble_empty_1_thin));
        listBubbleEmptyDrawables.add(getResources().getDrawable(R.drawable.bubble_empty_2));
        listBubbleEmptyDrawables.add(getResources().getDrawable(R.drawable.bubble_empty_2_thin));
        listBubbleEmptyDrawables.add(getResources().getDrawable(R.drawable.bubble_empty_3));
        listBubbleEmptyDrawables.add(getResources().getDrawable(R.drawable.bubble_empty_3_thin));
        listBubbleEmptyDrawables.add(getResources().getDrawable(R.drawable.bubble_empty_4));
        listBubbleEmptyDrawables.add(getResources().getDrawable(R.drawable.bubble_empty_5));
        listBubbleEmptyDrawables.add(getResources().getDrawable(R.drawable.bubble_empty_6));
        listBubbleEmptyDrawables.add(getResources().getDrawable(R.drawable.bubble_empty_7));
        listBubbleEmptyDrawables.add(getResources().getDrawable(R.drawable.bubble_empty_8));
    }

    private void setStyles() {
        setIconsColor();
    }

    /**
     * Only the bubble tab icon is tinted at start; the text tab keeps its default color until the
     * tabs are switched.
     */
    private void setIconsColor() {
        ivIconTabBubble.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
    }

    /**
     * Lets the options box be dragged with one finger. On touch down it records the offset between
     * the view's position and the raw screen touch point. On each move it places the view at the
     * touch point plus that offset, so the box keeps the same grip. For example, a box at x 100
     * touched at raw x 250 gives dX -150; moving the finger to raw x 300 puts the box at x 150.
     */
    private void setDragOptionsBox() {
        llOptionsBox.setOnTouchListener(new View.OnTouchListener() {

            float dX;
            float dY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dX = view.getX() - event.getRawX();
                        dY = view.getY() - event.getRawY();
                        // Returning true on down is what lets this listener receive the following
                        // move events.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // A zero duration makes the animator move the view at once instead of
                        // animating.
                        view.animate()
                                .x(event.getRawX() + dX)
                                .y(event.getRawY() + dY)
                                .setDuration(0)
                                .start();
                        return true;
                    // Other actions, such as the finger lifting, are not consumed.
                    default:
                        return false;
                }
            }
        });
    }


    private void initBubbleTexts() {
        bubbleTexts = new ArrayList<>();
    }

    /**
     * Renders rlRoot into its drawing cache and crops that bitmap to the rectangle of ivBaseImage,
     * so anything drawn outside the photo is left out. It then writes the crop to a new JPEG in a
     * ComicBubble folder of public external storage. Returns the file, or null when writing fails.
     */
    private File createImageFile() {
        File image = null;
        rlRoot.setDrawingCacheEnabled(true);
        Bitmap bitmap = rlRoot.getDrawingCache();
        // The source rectangle is ivBaseImage's getX and getY, which are relative to its parent,
        // together with its width and height.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, Math.round(ivBaseImage.getX()),
                Math.round(ivBaseImage.getY()), ivBaseImage.getWidth(), ivBaseImage.getHeight());
        String imageFileName = "IMG_";
        // The name is IMG_ followed by the time in yyyyMMdd_HHmmss form. createTempFile then adds
        // a generated part before .jpg, so two saves in the same second still get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // If the folder cannot be made, createTempFile throws and the catch below returns null.
        File storageDir = Environment.getExternalStoragePublicDirectory("/ComicBubble");
        if (!storageDir.exists()){
            storageDir.mkdirs();
        }
        FileOutputStream ostream = null;
        try {
            image = File.createTempFile(
                    imageFileName + timeStamp,
                    ".jpg",
                    storageDir
            );
            if(!image.exists()){
                image.createNewFile();
            }
            ostream = new FileOutputStream(image);
            // Quality 100 is the highest JPEG setting. A write that fails inside compress, such as
            // on a full disk, shows only as a false result.
            if (!resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream)) {
                throw new IOException("The picture was not written to " + image);
            }
            ostream.close();
            rlRoot.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
            // If any step throws, the empty or partly written file is deleted and this returns
            // null, so nothing reaches the gallery.
            if (image != null) {
                image.delete();
            }
            return null;
        } finally {
            // The drawing cache is turned off and the stream closed whether or not the save
            // succeeded.
            rlRoot.setDrawingCacheEnabled(false);
            if (ostream != null) {
                try {
                    ostream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return image;
    }

    /**
     * Asks before leaving: yes finishes the activity, and no only dismisses the question.
     */
    private void createFinishDialog(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.wanna_exit))
                .setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
    }

    /**
     * Shows the greetings dialog after a successful save. The steps depend on each other in order:
     * the dialog must exist and have its layout before its views are found, and the views must be
     * found before fonts and listeners are set on them.
     */
    private void setGreetingsDialog(){
        createDialog();
        setDialogViews();
        setDialogStyles();
        setListenersDialog();
    }

    private void createDialog() {
        dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_greetings);
        dialog.show();
    }

    private void setDialogViews() {
        tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvSubtitle = (TextView) dialog.findViewById(R.id.tv_subtitle);
        llVote = (LinearLayout) dialog.findViewById(R.id.ll_vote);
        llProVersion = (LinearLayout) dialog.findViewById(R.id.ll_pro_version);
        llSuggest = (LinearLayout) dialog.findViewById(R.id.ll_suggest);
        llMoreApps = (LinearLayout) dialog.findViewById(R.id.ll_more_apps);
    }

    private void setListenersDialog() {
        // setShowAd attaches a dismiss listener, so closing this dialog by any means resets the
        // editor and may show the interstitial.
        setShowAd();
        setGetProListener();
        setRateListener();
        setMoreListener();
        setSuggestListener();
    }

    /**
     * The pro-version row and the more-apps row both open the same developer URL in whatever
     * viewer the system picks.
     */
    private void setGetProListener(){
        llProVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(Constants.URL_DEVELOPER));
                startActivity(i);
            }
        });
    }

    private void setMoreListener(){
        llMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(Constants.URL_DEVELOPER));
                startActivity(i);
            }
        });
    }

    private void setSuggestListener(){
        llSuggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendEmail(MainActivity.this);
            }
        });
    }

    private void setShowAd(){
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setElementsNoImageSelected();
                // Unlike setInitAd, there is no random draw here: a loaded ad is always shown when
                // this dialog is dismissed.
                if (isAdLoaded){
                    mInterstitialAd.show();
                }
            }
        });
    }

    private void setRateListener(){
        llVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(Constants.URL_RATE_GOOGLE_PLAY_APP));
                startActivity(i);
            }
        });
    }

    /**
     * Both greetings texts use the same font from FontCache.
     */
    private void setDialogStyles(){
        tvTitle.setTypeface(FontCache.get(FontCache.BANGERS_FONT_PATH, this));
        tvSubtitle.setTypeface(FontCache.get(FontCache.BANGERS_FONT_PATH, this));
    }

    /**
     * Opposite of setElementsNoImageSelected, except that it leaves the base picture and the
     * bubbles alone. clearAnimation stops the blink started by setBlinkImageChoose.
     */
    private void setElementsImageSelected(){
        ivChooseImage.clearAnimation();
        ivChooseImage.setVisibility(View.GONE);
        ivFinish.setVisibility(View.VISIBLE);
        ivCancel.setVisibility(View.VISIBLE);
        llOptionsBox.setVisibility(View.VISIBLE);
        ivWaterMark.setVisibility(View.VISIBLE);
    }


    /**
     * Creates a fresh interstitial, starts loading it and listens for load and close. On close the
     * flag is cleared and this method runs again, so a new ad object is loaded for the next
     * showing.
     */
    private void setInterstitialAd(){
        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intersticial_ad_unit_open_category_id));

        requestNewInterstitial();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Resetting the flag first means neither display path will try to show this closed
                // ad again.
                isAdLoaded = false;
                setInterstitialAd();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isAdLoaded = true;
            }
        });
    }

    /**
     * Builds a request that marks the emulator and two listed devices as test devices, which
     * receive test ads, and starts loading it into the current interstitial.
     */
    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("AB07911E52496DF4E73472AA7BA938CD")
                .addTestDevice("EBF280EEB9FD9D20BE4F9C44D80D3CEC")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Receives both permission flows. For the save code, the picture is captured only on a grant,
     * and a denial leaves the finish dialog open. For the pick code, a grant opens the gallery and
     * a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        switch (requestCode) {
            case Constants.SAVE_IMAGE_REQUEST_CODE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (selectedBubbleText!= null)
                        selectedBubbleText.removeEtCursor();
                    File imageFile = createImageFile();
                    // This closes the finish dialog, which is still the one held in the dialog
                    // field. After a save that worked, the greetings dialog opens last and
                    // replaces it there; after a failed one the picture stays to edit.
                    dialog.dismiss();
                    if (imageFile != null) {
                        // The gallery step runs before sharing, and the share flag is reset right
                        // after the chooser is started, so the next plain save is not shared.
                        Utils.addImageToGallery(imageFile.getPath(), this);
                        if (toShare) {
                            createInstagramIntent("image/*", imageFile);
                            toShare = false;
                        }
                        setGreetingsDialog();
                    }
                }
                break;
            case Constants.PICK_IMAGE_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utils.openGallery(this, Constants.PICK_IMAGE_REQUEST_CODE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit confirmation.
        createFinishDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful pick that carries a non-null Uri. The Uri is resolved to a
        // path and decoded by Utils with the screen's pixel width and height as targets. The
        // editor then switches to its editing state and may show an ad.
        if (requestCode == Constants.PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
           ivBaseImage.setImageBitmap(Utils.decodeSampledBitmapFromPath(Utils.getPath(getApplicationContext(), data.getData()),
                    Utils.getScreenWidthPx(this), Utils.getScreenHeightPx(this)));
            setElementsImageSelected();
            setInitAd();
        }
    }
}
