/*
 * Fills a title-less dialog with one index's icon, name, short advice and full text. The
 * constructor inflates the layout once and caches the four views, then setContent fills them;
 * setContent can be called again to reuse the same dialog for another index.
 */
package com.bridetra.compass.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.compass.R;

/**
 * Shows one life index: its icon, name, short advice and the full text.
 */
public class DetailDialog extends Dialog {
    private ImageView iconView;
    private TextView titleText;
    private TextView briefText;
    private TextView detailText;

    public DetailDialog(Context context) {
        super(context);
        // This must come before setContentView, because Android refuses window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_detail);
        iconView = (ImageView) findViewById(R.id.iv_detail_icon);
        titleText = (TextView) findViewById(R.id.tv_detail_title);
        briefText = (TextView) findViewById(R.id.tv_detail_brief);
        detailText = (TextView) findViewById(R.id.tv_detail_text);
    }

    public void setContent(int iconRes, String title, String brief, String detail) {
        iconView.setImageResource(iconRes);
        titleText.setText(title);
        briefText.setText(brief);
        detailText.setText(detail);
    }
}
