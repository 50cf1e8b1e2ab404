/*
 * Presents a list of capture modes as rows in an Android list view. When the column count is 1,
 * each row holds one mode; otherwise each row has a left and a right cell. getCount, getItem and
 * getItemId map row positions to list indices by multiplying by the column count. getView inflates
 * a row layout once, caches its cell views in an ItemViewInfo array stored as the row's tag, then
 * rebinds text, images and tags on every call. Clicking a cell's background image passes that
 * mode's list index, read from the image's tag, to the ImageClickListener given at construction.
 */
package com.htc.camera;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class CaptureModeListAdapter extends BaseAdapter {

    private Activity mActivity = null;
    private List<CaptureModeObj> mCaptureModeList = null;
    /**
     * Orientation at construction time; getView compares the current orientation with it and binds
     * rows only while the two match.
     */
    private final int mOrientation;
    /**
     * A value of 1 selects the single-mode row layout, and any other value takes the two-cell path
     * in getView. getCount, getItem and getItemId divide or multiply row positions by this value.
     */
    private final int mColums;
    ImageClickListener mImageViewClickedListener;

    /**
     * Views of one cell, found once when the row is inflated and then reused from the row's tag,
     * so rebinding a recycled row skips the view lookups.
     */
    protected class ItemViewInfo {
        public ImageView modeBackgroundImg;
        public ImageView modeShadowBackgroundImg;
        public ImageView m_ColorIcon;
        public TextView modeName;
        public TextView modeDescription;
    }


    /**
     * Receives the list index of the mode whose background image was tapped, not the row position.
     */
    public interface ImageClickListener {
        void onImageClicked(int position);
    }

    public CaptureModeListAdapter(Activity activity, List<CaptureModeObj> captureModeList, ImageClickListener listener, int columns) {
        this.mActivity = activity;
        this.mCaptureModeList = captureModeList;
        this.mOrientation = activity.getResources().getConfiguration().orientation;
        this.mColums = columns;
        this.mImageViewClickedListener = listener;
    }

    @Override
    public int getCount() {
        // The result is a row count, not a mode count: the list size divided by the column count,
        // rounded up. With 5 modes and 2 columns, 5 / 2 = 2, plus 1 for the remainder, gives 3
        // rows, and the last row holds a single mode.
        int numberOfColumns = 0;
        if (mColums == 1) {
            numberOfColumns = mCaptureModeList.size();
        } else {
            numberOfColumns = mCaptureModeList.size() / mColums;
            numberOfColumns += (mCaptureModeList.size() % mColums) > 0 ? 1 : 0;
        }
        return numberOfColumns;
    }

    @Override
    public Object getItem(int position) {
        // Returns the first mode of the row; with 2 columns, row 3 maps to list index 6.
        if (mColums == 1) {
            return mCaptureModeList.get(position);
        } else {
            return mCaptureModeList.get(position * mColums);
        }
    }

    @Override
    public long getItemId(int position) {
        // The ID is the hash code of the row's first mode, found with the same index mapping as
        // getItem.
        if (mColums == 1) {
            return mCaptureModeList.get(position).hashCode();
        } else {
            return mCaptureModeList.get(position * mColums).hashCode();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LOG.V("skkk", "getView --- " + position + " convertView = ?" + (convertView == null));
        // When the orientation differs from the one captured at construction, nothing is bound. A
        // blank View is created if none was offered; otherwise the offered view is returned
        // unchanged.
        if (mOrientation != mActivity.getResources().getConfiguration().orientation) {
            LOG.W("skkk", "getView() - Different orientation, expected orientation : " + mOrientation);
            if (convertView == null) {
                convertView = new View(mActivity);
            }
        } else {
            ItemViewInfo itemViewInfo[] = null;
            if (convertView == null) {
                itemViewInfo = new ItemViewInfo[mColums];
                // Inflation and the lookups, listeners and padding changes below run only for a
                // new row; a recycled row skips them and reads its cached cells from its tag in
                // the else branch.
                convertView = mActivity.getLayoutInflater().inflate(R.layout.mode_select_item, null);
                if (mColums == 1) {
                    //one mode only
                    itemViewInfo[0] = new ItemViewInfo();
                    itemViewInfo[0].m_ColorIcon = (ImageView) convertView.findViewById(2131689814);
                    itemViewInfo[0].modeBackgroundImg = (ImageView) convertView.findViewById(R.id.mode_inERaser_img_portrait);
                    // The listener reads the index from the view's tag at click time instead of
                    // capturing position, because the same view is rebound to other positions when
                    // it is recycled.
                    itemViewInfo[0].modeBackgroundImg.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View view) {
                            mImageViewClickedListener.onImageClicked(((Integer) view.getTag()).intValue());
                        }
                    });
                    // Tag is set here and refreshed on every bind below, so a recycled convertView
                    // reports the position it currently shows.
                    itemViewInfo[0].modeBackgroundImg.setTag(position);
                    itemViewInfo[0].modeName = (TextView) convertView.findViewById(R.id.modeNameThree);
                    itemViewInfo[0].modeDescription = (TextView) convertView.findViewById(R.id.modeDescriptionThree);
                    itemViewInfo[0].modeName.setTextAppearance(mActivity, 2130903277);
                    itemViewInfo[0].modeDescription.setTextAppearance(mActivity, R.style.SmartCamera_Normal_theme_StoryCameraModeDescText);
                    // The name's bottom padding grows by the description text size plus the
                    // leading and top-margin dimensions, summed as floats and truncated to int.
                    // For example, 30 + 6 + 10 adds 46 pixels to the existing padding. This runs
                    // only at inflation, so a recycled row is never padded twice.
                    int leadingBottom = (int)(itemViewInfo[0].modeDescription.getTextSize() + mActivity.getResources().getDimension(com.htc.lib1.cc.R.e.leading_2) + mActivity.getResources().getDimension(R.dimen.ModeDescriptionText_Margintop_Port));
                    itemViewInfo[0].modeName.setPaddingRelative(itemViewInfo[0].modeName.getPaddingStart(), itemViewInfo[0].modeName.getPaddingTop(),
                                itemViewInfo[0].modeName.getPaddingEnd(), leadingBottom + itemViewInfo[0].modeName.getPaddingBottom());

                } else {
                    //two modes per row
                    //first mode
                    itemViewInfo[0] = new ItemViewInfo();
                    itemViewInfo[0].m_ColorIcon = (ImageView) convertView.findViewById(R.id.Mode_icon_left);
                    itemViewInfo[0].modeBackgroundImg = (ImageView) convertView.findViewById(R.id.mode_inERaser_img_left);
                    itemViewInfo[0].modeShadowBackgroundImg = (ImageView) convertView.findViewById(R.id.mode_bg_shadow_left);
                    itemViewInfo[0].modeName = (TextView) convertView.findViewById(R.id.modeName_left);
                    itemViewInfo[0].modeDescription = (TextView) convertView.findViewById(R.id.modeDescriptionLeft);
                    itemViewInfo[0].modeName.setTextAppearance(mActivity, 2130903277);
                    itemViewInfo[0].modeDescription.setTextAppearance(mActivity, R.style.SmartCamera_Normal_theme_StoryCameraModeDescText);
                    int leadingBottom = (int)(itemViewInfo[0].modeDescription.getTextSize() + mActivity.getResources().getDimension(com.htc.lib1.cc.R.e.leading_2) + mActivity.getResources().getDimension(R.dimen.ModeDescriptionText_Margintop_Port));
                    itemViewInfo[0].modeName.setPaddingRelative(itemViewInfo[0].modeName.getPaddingStart(), itemViewInfo[0].modeName.getPaddingTop(),
                                itemViewInfo[0].modeName.getPaddingEnd(), leadingBottom + itemViewInfo[0].modeName.getPaddingBottom());

                    itemViewInfo[0].modeBackgroundImg.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View view) {
                            mImageViewClickedListener.onImageClicked(((Integer) view.getTag()).intValue());
                        }
                    });
                    // The left cell's tag starts as the row's first list index; the bind further
                    // down sets it again to the same value.
                    itemViewInfo[0].modeBackgroundImg.setTag(position * mColums);

                    // Both cell containers take the intrinsic width of the first mode's background
                    // drawable, whatever modes the row shows, so the cells of every row share one
                    // width.
                    CaptureModeObj data = mCaptureModeList.get(0);
                    int input = mActivity.getDrawable(data.getBackgroundImageId()).getIntrinsicWidth();

                    RelativeLayout layoutParent = (RelativeLayout) convertView.findViewById(R.id.storycameraModeLayoutLeft);
                    ViewGroup.LayoutParams layoutParam = layoutParent.getLayoutParams();
                    layoutParam.width = input;
                    layoutParent.setLayoutParams(layoutParam);

                    //second mode
                    itemViewInfo[1] = new ItemViewInfo();
                    itemViewInfo[1].m_ColorIcon = (ImageView) convertView.findViewById(R.id.Mode_icon_right);
                    itemViewInfo[1].modeBackgroundImg = (ImageView) convertView.findViewById(R.id.mode_inERaser_img_right);
                    itemViewInfo[1].modeShadowBackgroundImg = (ImageView) convertView.findViewById(R.id.mode_bg_shadow_right);
                    itemViewInfo[1].modeName = (TextView) convertView.findViewById(R.id.modeName_right);
                    itemViewInfo[1].modeDescription = (TextView) convertView.findViewById(R.id.modeDescriptionRight);
                    itemViewInfo[1].modeName.setTextAppearance(mActivity, 2130903277);
                    itemViewInfo[1].modeDescription.setTextAppearance(mActivity, R.style.SmartCamera_Normal_theme_StoryCameraModeDescText);
                    // The right name reuses the leadingBottom value computed from the left cell's
                    // description.
                    itemViewInfo[1].modeName.setPaddingRelative(itemViewInfo[1].modeName.getPaddingStart(), itemViewInfo[1].modeName.getPaddingTop(),
                                itemViewInfo[1].modeName.getPaddingEnd(), leadingBottom + itemViewInfo[1].modeName.getPaddingBottom());


                    itemViewInfo[1].modeBackgroundImg.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View view) {
                            mImageViewClickedListener.onImageClicked(((Integer) view.getTag()).intValue());
                        }
                    });
                    // The right cell reports the next list index; for example, row 2 with 2
                    // columns gives 5.
                    itemViewInfo[1].modeBackgroundImg.setTag(position * mColums + 1);

                    RelativeLayout layoutParentRight = (RelativeLayout) convertView.findViewById(R.id.storycameraModeLayoutRight);
                    ViewGroup.LayoutParams layoutParamRight = layoutParentRight.getLayoutParams();
                    layoutParamRight.width = input;
                    layoutParentRight.setLayoutParams(layoutParamRight);
                }
                // Caching the cells on the row lets a later call that receives this view as
                // convertView skip the lookups.
                convertView.setTag(itemViewInfo);
            } else {
                LOG.E("skkk", "convertView != null");
                itemViewInfo = (ItemViewInfo[]) convertView.getTag();
            }

            LOG.V("skkk", "getView --- " + position + " !!! , mColums=" + mColums + " ,captureListSize=" + mCaptureModeList.size());
            if (mColums == 1) {
                CaptureModeObj captureModeData = mCaptureModeList.get(position);
                itemViewInfo[0].modeBackgroundImg.setImageResource(captureModeData.getBackgroundImageId());
                // Setting the tag again keeps clicks on a recycled row pointing at the mode it now
                // shows.
                itemViewInfo[0].modeBackgroundImg.setTag(position);
                itemViewInfo[0].m_ColorIcon.setImageResource(captureModeData.getSmallIconId());
                itemViewInfo[0].modeName.setText(captureModeData.getDisplayName());
                itemViewInfo[0].modeDescription.setText(captureModeData.getDescription());
            } else {
                // The left cell shows list index position * mColums. With 2 columns, row 2 shows
                // index 4 on the left and, when the list has at least 6 modes, index 5 on the
                // right.
                int indexLeft = position * mColums;
                if (indexLeft <= mCaptureModeList.size() -1) {
                    CaptureModeObj captureModeDataLeft = mCaptureModeList.get(indexLeft);

                    itemViewInfo[0].modeBackgroundImg.setImageDrawable(mActivity.getDrawable(captureModeDataLeft.getBackgroundImageId()));
                    itemViewInfo[0].modeBackgroundImg.setTag(indexLeft);
                    itemViewInfo[0].m_ColorIcon.setImageResource(captureModeDataLeft.getSmallIconId());
                    itemViewInfo[0].modeName.setText(captureModeDataLeft.getDisplayName());
                    itemViewInfo[0].modeDescription.setText(captureModeDataLeft.getDescription());

                    int indexRight = indexLeft + 1;
                    // Last row of an odd-sized list has no right mode and the right cell is
                    // cleared and hidden.
                    if (indexRight <= mCaptureModeList.size() - 1) {
                        CaptureModeObj captureModeDataRight = mCaptureModeList.get(indexRight);
                        if (captureModeDataRight != null) {
                            // A recycled row may come from the odd last row, where the right cell
                            // was hidden, so its background is made visible again here.
                            itemViewInfo[1].modeBackgroundImg.setImageDrawable(mActivity.getDrawable(captureModeDataRight.getBackgroundImageId()));
                            itemViewInfo[1].modeBackgroundImg.setTag(indexRight);
                            itemViewInfo[1].modeBackgroundImg.setVisibility(View.VISIBLE);
                            // Shadow and icon are forced visible here; an empty right cell hides
                            // them in the else branch below.
                            itemViewInfo[1].modeShadowBackgroundImg.setVisibility(View.VISIBLE);
                            itemViewInfo[1].m_ColorIcon.setImageResource(captureModeDataRight.getSmallIconId());
                            itemViewInfo[1].m_ColorIcon.setVisibility(View.VISIBLE);
                            itemViewInfo[1].modeName.setText(captureModeDataRight.getDisplayName());
                            itemViewInfo[1].modeDescription.setText(captureModeDataRight.getDescription());
                        }
                    } else {
                        // Clearing the drawable and texts stops a recycled row from keeping the
                        // previous position's mode in its right cell. INVISIBLE, unlike GONE,
                        // keeps the empty cell's space in the layout.
                        itemViewInfo[1].modeBackgroundImg.setImageDrawable(null);
                        itemViewInfo[1].modeBackgroundImg.setVisibility(View.INVISIBLE);
                        itemViewInfo[1].modeShadowBackgroundImg.setVisibility(View.INVISIBLE);
                        itemViewInfo[1].m_ColorIcon.setVisibility(View.INVISIBLE);
                        itemViewInfo[1].modeName.setText("");
                        itemViewInfo[1].modeDescription.setText("");
                    }
                }
            }
        }
        return convertView;
    }
}
