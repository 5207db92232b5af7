/*
 * Centered dialog offering three text choices, TextBackUp, TextRecover and TextCancel, all wired
 * to one listener supplied by the caller, which tells them apart by view id. No view is kept in a
 * field, so the dialog itself does nothing on those clicks, including dismissing.
 */
package com.ixrevex.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixrevex.R;

public class Dialog_cloundstepone extends Dialog {
    public Dialog_cloundstepone(Context context, int theme, View.OnClickListener clickListener) {
        super(context, theme);
        initView(context, clickListener);
    }

    public Dialog_cloundstepone(Context context, View.OnClickListener clickListener) {
        this(context, R.style.dialog, clickListener);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context, View.OnClickListener clickListener) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_cloundnote1, null);

        view.findViewById(R.id.TextBackUp).setOnClickListener(clickListener);

        view.findViewById(R.id.TextRecover).setOnClickListener(clickListener);

        view.findViewById(R.id.TextCancel).setOnClickListener(clickListener);

        setContentView(view);
        setCancelable(true);
        // The back key cancels, but an outside touch does not, so the dialog closes only through
        // the back key or whatever the listener does for the three controls.
        setCanceledOnTouchOutside(false);

        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setWindowAnimations(R.style.popupWindowPane_bottom);
    }

    /**
     * Adds nothing to Dialog.show().
     */
    public void show() {
        super.show();
    }
}
