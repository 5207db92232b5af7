/*
 * Binds each feedback entry to a feedback_item row through CommonAdapter's convert callback,
 * filling in the creation date and detail text and showing the reply block only when a
 * confirmation text exists. The constructor also builds image-loader display options with a
 * rounded displayer and one placeholder drawable for loading, empty and failed images.
 */
package com.ixrevex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrevex.R;
import com.ixrevex.entities.AppFeedBackDetail;

public class FeedBackAdapter extends CommonAdapter<AppFeedBackDetail> {
    private View.OnClickListener clickListener;
    private DisplayImageOptions options;
    private boolean isShowCommend = true;
    public FeedBackAdapter(Context context, View.OnClickListener clickListener ) {
        super(context, R.layout.feedback_item);
        this.clickListener=clickListener;
        // The radius is half the portrait dimension, so a square portrait gets fully rounded
        // corners; for example, an 80 px portrait gives a radius of 40.
        int cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.comment_list_headportrait_width_height)/2;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_img_gg)
                .showImageForEmptyUri(R.drawable.user_img_gg)
                .showImageOnFail(R.drawable.user_img_gg)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(cornerRadius))
                .build();
    }

    public void setShowCommend(boolean isShowCommend) {
        this.isShowCommend = isShowCommend;
    }

    @Override
    public void convert(ViewHolder holder, final AppFeedBackDetail obj,final int position) {

        holder.setText(R.id.txtCreateDate, obj.CreateDate);
        holder.setText(R.id.txtDetail, obj.Detail);

        RelativeLayout rel = (RelativeLayout) holder.getView(R.id.relConfirm);


        // Visibility is set on both branches because rows are recycled. If a reused row had hidden
        // the block, it would stay hidden without the explicit VISIBLE.
        if (obj.Confirm == null) {
            rel.setVisibility(View.GONE);
        } else {
            rel.setVisibility(View.VISIBLE);
            holder.setText(R.id.txtConfirm, obj.Confirm);
            holder.setText(R.id.txtConfirmDate, obj.ConfirmDate);
        }
    }
}
