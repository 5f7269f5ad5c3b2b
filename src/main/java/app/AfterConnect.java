/*
 * Shows a waiting screen after a connect while an interstitial ad loads, then returns RESULT_OK
 * with an empty Intent to the caller and closes. onCreate starts a spinning icon and calls
 * requestInterstitial with a callback. When ACTIVE_TIMER_LOAD_ADMOB is on, it also starts a
 * countdown that closes the screen by itself. A failed load, a shown ad, the ad's dismissal and
 * the timer's end each set resultSent before finishing, and the ad paths cancel the timer. onPause
 * reads resultSent: leaving while it is still false, for example through the close icon, stops the
 * VPN service.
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
import com.v2ray.ang.util.ServiceControl;

import app.settings.VpnSettings;
import locale.LocaleManager;
import util.ToastUtil;

public class AfterConnect extends AppCompatActivity {
    /**
     * These are the three outcomes of the ad request; in this class all three implementations set
     * resultSent, return RESULT_OK and finish.
     */
    private interface ConnectCallback {
        void onResult(final boolean loaded);
        void onFailure();
        void onDismissed();
    }

    CountDownTimer countDownTimer;
    /**
     * Public static request code; BeforeConnect holds 25, so the two screens use different codes.
     */
    public static int requestCode = 24;
    /**
     * Becomes true on any path that delivers a result; once it is true, onPause no longer stops
     * the VPN.
     */
    boolean resultSent = false;

    /**
     * Spins the view one full turn per 1200 ms at constant speed; with 2000 repeats the animator
     * plays 2001 turns, about 40 minutes in all.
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
                    // The restart of the set is posted to the view's message queue instead of
                    // being called from inside the listener callback.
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

    public void requestInterstitial(final ConnectCallback callback) {
        // The ad load starts from the UI thread, as the Mobile Ads SDK requires, and each SDK
        // callback switches back to it before touching the activity.
        AfterConnect.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();

                // The ad unit id is read from the stored TOKEN_INTERSTITIAL_CONNECT setting, so
                // changing that setting changes which ad is requested.
                InterstitialAd.load(AfterConnect.this, VpnSettings.getString(VpnSettings.SettingKey.TOKEN_INTERSTITIAL_CONNECT), adRequest, new InterstitialAdLoadCallback() {


                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        AfterConnect.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A screen already closed or timed out takes no late answer.
                                if (isFinishing()) {
                                    return;
                                }
                                // Stops the countdown so its onFinish cannot finish the screen a
                                // second time; the timer is null when the countdown setting is
                                // off.
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }

                                callback.onFailure();
                            }
                        });



                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        AfterConnect.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An ad that loads after the screen closed is not shown.
                                if (isFinishing()) {
                                    return;
                                }
                                // With a null ad nothing is shown, but the timer is still
                                // cancelled and onResult still closes the screen.
                                if (ad != null) {
                                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {

                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // The dismissal arrives after onResult below has
                                            // already finished this activity; it sets the same
                                            // result and calls finish again.
                                            AfterConnect.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onDismissed();
                                                }
                                            });
                                        }
                                    });

                                    // Set before show because the full-screen ad pauses this
                                    // activity, and onPause would otherwise stop the VPN.
                                    resultSent = true;
                                    ad.show(AfterConnect.this);
                                }
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }

                                // Called right after show, so the result goes back while the ad is
                                // still on screen rather than after it is closed.
                                callback.onResult(true);
                            }
                        });

                    }

                });
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored language is applied before setContentView so that the inflated layout uses
        // its strings.
        if (VpnSettings.getBoolean(VpnSettings.SettingKey.force_change_language)) {
            LocaleManager.setLocale(AfterConnect.this, LocaleManager.getLanguage(AfterConnect.this));
        }

        setContentView(R.layout.activity_ad_loading);
        TextView titleText = findViewById(R.id.ad_title);
        TextView messageText = findViewById(R.id.ad_message);
        ImageView closeIcon = findViewById(R.id.ad_close);
        // Closing here returns no result and leaves resultSent false, so the onPause that follows
        // stops the VPN.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ToastUtil.applyFont(AfterConnect.this,titleText);
        ToastUtil.applyFont(AfterConnect.this,messageText);

        if (getIntent() != null) {
            ImageView imgLoad = findViewById(R.id.loading_icon);
            startRotation(imgLoad);
            requestInterstitial(new ConnectCallback() {
                @Override
                public void onResult(boolean loaded) {
                    AfterConnect.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resultSent = true;
                            Intent data = new Intent();
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                    });

                }

                @Override
                public void onFailure() {
                    AfterConnect.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resultSent = true;
                            Intent data = new Intent();
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                    });
                }

                @Override
                public void onDismissed() {
                    AfterConnect.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resultSent = true;
                            Intent data = new Intent();
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                    });
                }


            });
        }

        final TextView timerView = findViewById(R.id.ad_timer);

        if (VpnSettings.getBoolean(VpnSettings.SettingKey.ACTIVE_TIMER_LOAD_ADMOB)) {
            timerView.setVisibility(View.VISIBLE);

            // The setting is in seconds; a value of 8 gives 8000 ms, with a tick once per second.
            int timeToWait = VpnSettings.getInt(VpnSettings.SettingKey.TIME_TO_WAITE_LOAD_ADMOB) * 1000;
             countDownTimer = new CountDownTimer(timeToWait, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Splits the remaining whole seconds into hours, minutes and seconds; 3725 s
                    // gives 1, (3725 % 3600) / 60 = 2 and 5, shown as 01:02:05.
                    int units = (int) (millisUntilFinished / 1000);
                    int hours = units / 3600;
                    int minutes = (units % 3600) / 60;
                    int seconds = units % 60;
                    String timeFormatted = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    timerView.setText(timeFormatted);
                }

                // Time ran out before any ad answer: the screen closes with RESULT_OK, and the
                // isFinishing checks then drop a late ad.
                public void onFinish() {
                    timerView.setText("00:00:00");
                    resultSent = true;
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
        // Cancelling here keeps onFinish from calling setResult and finish on a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause already runs on the UI thread, so runOnUiThread runs this check at once.
        AfterConnect.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Leaving the screen before a result was delivered stops the VPN
                if (!resultSent) {
                                    VpnSettings.putBoolean(VpnSettings.SettingKey.network_stop,true);
                                    ServiceControl.stopVpnService(AfterConnect.this);
                                }

            }
        });

    }
}
