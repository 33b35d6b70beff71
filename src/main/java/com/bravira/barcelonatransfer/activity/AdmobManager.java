/*
 * Keeps one process-wide holder of a full-screen ad. init stores the activity and starts the first
 * load. showQuangCaoFull shows the loaded ad and, once it closes, switches MainActivity to the
 * matching detail screen before loading the next ad. mInterstitialAd is cleared before each load,
 * so it stays null until that load's callback hands over an ad.
 */
package com.bravira.barcelonatransfer.activity;

import adservice.InterstitialAd;

/**
 * Holds the app's full-screen ad: shows it before a headline's detail screen, then loads the next.
 */
public class AdmobManager {

    private static AdmobManager instance;

    public boolean allowShowQCFull = true;
    /** The loaded full-screen ad; null while none is loaded. */
    public InterstitialAd mInterstitialAd;
    private MainActivity activity;

    public static AdmobManager getInstance() {
        if (instance == null) {
            instance = new AdmobManager();
        }
        return instance;
    }

    public void init(MainActivity activity) {
        this.activity = activity;
        loadQuangCaoFull();
    }

    private void loadQuangCaoFull() {
        mInterstitialAd = null;
        InterstitialAd.load(activity, ad -> mInterstitialAd = ad);
    }

    /** Shows the ad; once it is closed, opens the detail screen of 1 Transfer News, 2 Breaking News. */
    public void showQuangCaoFull(final int screen) {
        mInterstitialAd.show(activity, () -> {
            if (screen == 1) {
                activity.changeDetailTransfer();
            } else {
                activity.changeDetailBreaking();
            }
            loadQuangCaoFull();
        });
    }
}
