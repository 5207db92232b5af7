/*
 * Loading dialog whose four constructors all inflate dialog_loading. Only the constructor taking a
 * hint string replaces the hint text; the others keep the layout's own text.
 */
package com.ixrevex.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixrevex.R;

public class LoadDialog extends Dialog {
    public LoadDialog(Context context) {
        super(context);
        initView(context, null);
    }
    public LoadDialog(Context context, int theme) {
        super(context, theme);
        initView(context, null);
    }
    public LoadDialog(Context context, boolean cancelable,
                      DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context, null);
    }

    public LoadDialog(Context context, int theme, String hints) {
        super(context, theme);
        initView(context, hints);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context, String hints) {
        // The inflater comes from the application context, so inflation uses the application's
        // theme rather than the calling activity's.
        LayoutInflater mInflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.dialog_loading, null);

        // Null or empty hints leave tvHint as the layout defines it.
        if (!TextUtils.isEmpty(hints)) {
            TextView tvHints = (TextView) view.findViewById(R.id.tvHint);
            tvHints.setText(hints);
        }

        setContentView(view);
        // This runs after super(), so the back key can cancel the dialog even when the
        // three-argument constructor was given cancelable false.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
