/*
 * Shows the same waiting screen before a disconnect, with the disconnect title and message. It
 * returns RESULT_OK with an empty Intent once an interstitial ad has been shown, has failed to
 * load or has been dismissed, or once the optional countdown runs out. onCreate starts the spinner
 * and requestInterstitial with the TOKEN_INTERSTITIAL_DISCONNECT unit. When
 * ACTIVE_TIMER_LOAD_ADMOB is on, it also starts a timer whose length comes from
 * TIME_TO_WAITE_DISCONNECT. The ad paths cancel the timer before finishing. Unlike the connect
 * screen, onPause here only sets a flag and stops no service.
 */
package app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.settings.VpnSettings;
import locale.LocaleManager;
import util.ToastUtil;

public class BeforeConnect extends AppCompatActivity {
    /**
     * All three implementations in this class do the same thing: post to the UI thread, return
     * RESULT_OK and finish.
     */
    private interface DisconnectCallback {
        void onResult(final boolean loaded);
        void onFailure();
        void onDismissed();
    }

    CountDownTimer countDownTimer;
    /**
     * Public static request code; AfterConnect holds 24.
     */
    public static int requestCode = 25;
    boolean resultSent = false;

    /**
     * Same spinner as the connect screen: 1200 ms per turn, 2001 plays, about 40 minutes.
     */
    private void startRotation(final ImageView imageView) {

            final ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(imageView, "rotation" , 0f, 360f);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.setDuration(1200);
            rotationAnimator.setRepeatCount(2000);
            rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);

            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(rotationAnimator);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // The restart is posted to the view's queue rather than started inside the
                    // listener.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            animatorSet.start();
                        }
                    });
                }
            });

            animatorSet.start();
    }

    public void requestInterstitial(final DisconnectCallback callback) {
        // The load starts on the UI thread; unlike the connect screen, the SDK callbacks below
        // call straight into the activity, and only the DisconnectCallback implementations post to
        // the UI thread.
        BeforeConnect.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(BeforeConnect.this, VpnSettings.getString(VpnSettings.SettingKey.TOKEN_INTERSTITIAL_DISCONNECT), adRequest, new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A screen already left or timed out takes no late answer.
                        if (isFinishing()) {
                            return;
                        }
                        // Cancels the countdown so its onFinish cannot call finish again; the
                        // timer is null when the timer setting is off.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }

                        callback.onFailure();

                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // An ad that loads after the screen was left is not shown.
                        if (isFinishing()) {
                            return;
                        }
                        // A null ad shows nothing, yet the timer is still cancelled and onResult
                        // still closes the screen.
                        if (ad != null) {
                            ad.setFullScreenContentCallback(new FullScreenContentCallback() {

                                @Override
                                public void onAdDismissedFullScreenContent() {

                                    // This arrives after onResult has already finished the
                                    // activity, and it sets the same result once more.
                                    callback.onDismissed();
                                }
                            });


                            // Showing the ad pauses this activity; onPause here only sets
                            // resultSent, so nothing is stopped.
                            ad.show(BeforeConnect.this);
                        }
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Called right after show, so the result goes back while the ad is still
                        // visible.
                        callback.onResult(true);

                    }

                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the stored language before the layout is inflated.
        if (VpnSettings.getBoolean(VpnSettings.SettingKey.force_change_language)) {
            LocaleManager.setLocale(BeforeConnect.this, LocaleManager.getLanguage(BeforeConnect.this));
        }

        setContentView(R.layout.activity_ad_loading);
        final TextView titleText = findViewById(R.id.ad_title);
        TextView messageText = findViewById(R.id.ad_message);
        // The shared ad-loading layout is reused, with its title and message replaced by the
        // disconnect texts.
        titleText.setText(getResources().getString(R.string.disconnect_title));
        messageText.setText(getResources().getString(R.string.disconnect_message));
        ToastUtil.applyFont(BeforeConnect.this,titleText);
        ToastUtil.applyFont(BeforeConnect.this,messageText);


            ImageView imgLoad = findViewById(R.id.loading_icon);
            startRotation(imgLoad);
            requestInterstitial(new DisconnectCallback() {
                @Override
                public void onResult(boolean loaded) {
                    BeforeConnect.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            Intent data = new Intent();

                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    BeforeConnect.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Intent data = new Intent();

                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                    });
                }

                @Override
                public void onDismissed() {
                    BeforeConnect.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Intent data = new Intent();

                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                    });
                }


            });


        final TextView timerView = findViewById(R.id.ad_timer);

        if (VpnSettings.getBoolean(VpnSettings.SettingKey.ACTIVE_TIMER_LOAD_ADMOB)) {
            timerView.setVisibility(View.VISIBLE);

            // The on/off switch is the connect screen's ACTIVE_TIMER_LOAD_ADMOB, but the length in
            // seconds comes from TIME_TO_WAITE_DISCONNECT; a value of 5 gives 5000 ms.
            int timeToWait = VpnSettings.getInt(VpnSettings.SettingKey.TIME_TO_WAITE_DISCONNECT) * 1000;
             countDownTimer = new CountDownTimer(timeToWait, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Shows the remaining time as hh:mm:ss; 125 s is 0 hours, 2 minutes and 5
                    // seconds, shown as 00:02:05.
                    int units = (int) (millisUntilFinished / 1000);
                    int hours = units / 3600;
                    int minutes = (units % 3600) / 60;
                    int seconds = units % 60;
                    String timeFormatted = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    timerView.setText(timeFormatted);
                }

                // Time ran out before any ad answer; the isFinishing checks then drop a late load
                // result.
                public void onFinish() {
                    timerView.setText("00:00:00");

                    Intent data = new Intent();

                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }.start();
        }else {
            timerView.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps onFinish from running on a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BeforeConnect.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                resultSent = true;

            }
        });

    }
}
