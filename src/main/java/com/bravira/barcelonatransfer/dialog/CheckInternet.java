/*
 * A plain Dialog that inflates the no-connection layout and closes itself when its OK text view is
 * tapped. The constructor only stores the activity; views are looked up and wired in onCreate,
 * once the dialog is first created.
 */
package com.bravira.barcelonatransfer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bravira.barcelonatransfer.R;

public class CheckInternet extends Dialog implements
        View.OnClickListener {
    public Activity c;
    TextView tvok;

    public CheckInternet(Activity a) {
        super(a);
        this.c = a;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which is why both requests
        // come ahead of inflating the layout.
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_checkinternet);
        initUI();

    }

    private void initUI()
    {

        tvok=findViewById(R.id.tvok);
        tvok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvok:
                dismiss();
                break;

            default:
                break;
        }
    }
}
