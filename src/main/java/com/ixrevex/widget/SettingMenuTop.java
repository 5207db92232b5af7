/*
 * A top bar popup for the reader that shows the book title with actions to finish the activity,
 * call menuSetPos, share, and buy more chapters. The book and chapter ids given to the
 * constructor, or later to setInfo, are read when buy-more is tapped. Flags passed in hide items:
 * a bookshelf book hides relBookFavPanel, bookingClass 1 hides buy-more, and a local book hides
 * both buy-more and share.
 */
package com.ixrevex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.LoginActivityOther;
import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.local.UserLocal;

/**
 * 菜单顶部栏
 */
public class SettingMenuTop extends PopupWindow {
    private RelativeLayout relBookFavPanel;
    private Button btnBookFav;
    private Button btnShare;
    private Button btnClose;

    /**
     * The buy-more label. Unless it is hidden, a tap opens the batch order dialog for a signed-in
     * user or the login screen otherwise.
     */
    private TextView txtBuy;

    /**
     * 定单页批量订购对话框
     */
    OrderBatchDialog orderBatchDialog;

    /**
     * 当前书籍的bookid
     */
    int bookId;

    /**
     * 当前书籍的最后阅读章节
     */
    int chapterId;

    @SuppressLint("InflateParams")
    public SettingMenuTop(final Context context, String title, int cBookId, int cChapterId, boolean isBookshelf, int bookingClass, boolean isLocationBook) {
        super(context);
        this.bookId = cBookId;
        this.chapterId = cChapterId;

        View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.booksetting_readsettingmenutop, null);

        relBookFavPanel = (RelativeLayout) contentView.findViewById(R.id.relBookfav);
        btnBookFav = (Button) contentView.findViewById(R.id.btnBookFav);
        btnShare = (Button) contentView.findViewById(R.id.btnShare);

        // These clicks are handled by the activity, so the context passed in must be a
        // ReadActivity for the casts to succeed.
        btnBookFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReadActivity) context).menuSetPos();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReadActivity) context).menuSetShare();
            }
        });

        btnClose = (Button) contentView.findViewById(R.id.btnLeft);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReadActivity) context).finish();
            }
        });

        if (isBookshelf) {
            relBookFavPanel.setVisibility(View.GONE);

        }

        TextView textView = (TextView) contentView.findViewById(R.id.booksetting_top_text);
        textView.setText(title);

        txtBuy = (TextView) contentView.findViewById(R.id.buyMore);
        txtBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id above 0 counts as signed in; anyone else is sent to the login activity
                // instead of the dialog.
                if (UserLocal.getInstance().getUser().getId() > 0) {
                    // The dialog is created on the first tap by a signed-in user and reused on
                    // later taps.
                    if (orderBatchDialog == null) {
                        orderBatchDialog = new OrderBatchDialog(context, R.style.dialog);
                    }
                    // The ids are pushed on every tap, not only at creation, so values changed by
                    // setInfo reach a dialog that already exists.
                    orderBatchDialog.setBookInfo(bookId, chapterId);
                    if (!orderBatchDialog.isShowing()) {
                        orderBatchDialog.show();
                    }
                } else {
                    Intent intent = new Intent(context, LoginActivityOther.class);
                    context.startActivity(intent);
                }
            }
        });

        if (bookingClass == 1) {
            txtBuy.setVisibility(View.GONE);
        }

        if (isLocationBook) {
            txtBuy.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
        }


        this.setContentView(contentView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.popupWindowPane_top);

        // Unlike the other panels here, the window background is transparent rather than
        // READ_SETTING_BACKGROUND_COLOR.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Updates the ids used by buy-more and may hide relBookFavPanel or buy-more. Nothing in this
     * class sets them back to VISIBLE, so an item once hidden stays hidden for this popup. The
     * local-book flag is not rechecked here.
     */
    public void setInfo(int cBookId, int cChapterId, boolean isBookshelf, int bookingClass) {
        bookId = cBookId;
        chapterId = cChapterId;

        if (isBookshelf) {
            relBookFavPanel.setVisibility(View.GONE);
        }

        if (bookingClass == 1) {
            txtBuy.setVisibility(View.GONE);
        }

    }

}
