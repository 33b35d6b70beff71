/*
 * Stand-in for the full-screen ad service, which is not rebuilt here: an ad is loaded at once, and
 * showing it draws nothing and reports it closed at once.
 */
package adservice;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {

    public interface OnLoaded {
        void onAdLoaded(InterstitialAd ad);
    }

    public static void load(Context context, OnLoaded callback) {
        callback.onAdLoaded(new InterstitialAd());
    }

    public void show(Activity activity, Runnable onClosed) {
        onClosed.run();
    }
}
