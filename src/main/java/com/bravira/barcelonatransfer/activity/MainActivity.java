/*
 * Sets up the main screen: three header entries switch between the two news lists or open the
 * Privacy Policy dialog, and the ad holder is started. List screens replace whatever the container
 * shows, while detail screens are pushed on the back stack, so Back from a detail returns to its
 * list. Fragments call it for the shared progress dialog and for the detail switch that
 * AdmobManager makes after an ad closes.
 */
package com.bravira.barcelonatransfer.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravira.barcelonatransfer.R;
import com.bravira.barcelonatransfer.dialog.PrivateDialog;
import com.bravira.barcelonatransfer.fragment.BreakingNewsFragment;
import com.bravira.barcelonatransfer.fragment.DetailFragment;
import com.bravira.barcelonatransfer.fragment.TransferNewsFragment;
import com.bravira.barcelonatransfer.utils.SmartDialog;

/**
 * Hosts the news screens: Transfer News (the first), Breaking News and their detail screen, with
 * the Privacy Policy dialog.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.tvTransfer).setOnClickListener(this);
        findViewById(R.id.tvBreaking).setOnClickListener(this);
        findViewById(R.id.tvPrivacy).setOnClickListener(this);
        AdmobManager.getInstance().init(this);
        // Runs only on a fresh start; after recreation the fragment manager restores the screen it
        // had, and adding a new list here would replace it.
        if (savedInstanceState == null) {
            showScreen(new TransferNewsFragment());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTransfer:
                showScreen(new TransferNewsFragment());
                break;
            case R.id.tvBreaking:
                showScreen(new BreakingNewsFragment());
                break;
            case R.id.tvPrivacy:
                new PrivateDialog(this).show();
                break;
            default:
                break;
        }
    }

    private void showScreen(Fragment fragment) {
        // Pops any detail screen left on the back stack first, so a list chosen from a detail
        // leaves no detail behind for Back to return to.
        getSupportFragmentManager().popBackStack();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void showProgressDialog() {
        SmartDialog.showProgressDialog(this);
    }

    public void hideProgressDialog() {
        SmartDialog.hideProgressDialog();
    }

    public void changeDetailTransfer() {
        // Reads the link from TransferNewsFragment's static datasend field as it is at the moment
        // of the call.
        showDetail(TransferNewsFragment.datasend);
    }

    public void changeDetailBreaking() {
        // Same as above, but from BreakingNewsFragment's field.
        showDetail(BreakingNewsFragment.datasend);
    }

    private void showDetail(String link) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, DetailFragment.newInstance(link))
                .addToBackStack(null)
                .commit();
    }
}
