/*
 * Records microphone audio to a WAV file, writes a reversed copy, and lets the user play either
 * file or share the reversed one. A mic tap first checks the RECORD_AUDIO permission; once it is
 * granted, btnRecordPressed starts WaveRecorder and a 50 ms timer, and a second tap or the timer
 * reaching maxRecTime seconds calls btnStopPressed, which stops the recorder and calls
 * Utils.reverseSound. The static fileName and revFileName set in onCreate are the paths Utils
 * reads and writes, so onCreate must run before any reversal. The limit comes from the "AppPref"
 * preferences shared with ActivitySettings and is reloaded in onStart.
 */
package com.zalmevik.apps.reversespeak;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.squti.androidwaverecorder.WaveRecorder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    /**
     * Decides between start and stop on each mic tap; set true only after recording has started,
     * and cleared in btnStopPressed.
     */
    boolean isRecording = false;

    TextView timerTextView;
    /**
     * Elapsed recording time in milliseconds, advanced by the timer in steps of 50 and reset by
     * startTimer.
     */
    Double time = 0.0;
    private Timer timer;
    /**
     * Static so Utils can read the recording and write the reversed file without a Context.
     */
    static String fileName;
    static String revFileName;

    TextView tv3;

    ImageView iv_settings, iv_btnShare, iv_btnForward, iv_btnBackwards, micImage, iv_nextOption;
    ProgressBar progressBar;
    /**
     * Maximum recording length in seconds, loaded in onStart.
     */
    int maxRecTime;

    static final int MICROPHONE_PERMISSION_CODE = 200;


    ObjectAnimator btn_fw_animUp, btn_bw_animUp, btn_share_animUp;
    /**
     * Created lazily in btnRecordPressed and set back to null after each stop, so each recording
     * gets a fresh recorder.
     */
    WaveRecorder waveRecorder = null;
    MediaPlayer mediaPlayer;


    /**
     * Collects the stop animations; btnRecordPressed reverses it to move the mic, progress bar and
     * timer text back before a new recording.
     */
    AnimatorSet animatorSet;

    final static String TAG = MainActivity.class.getName();

    private AdView mAdView;

    static final int DEFAULT_MAX_REC_TIME = 6;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The initialization callback is empty, and the banner request below does not wait for it.
        MobileAds.initialize(this, initializationStatus -> {
        });
        UtilsAds.initConsentForm(this, false);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        timerTextView = findViewById(R.id.timerText);
        iv_settings = findViewById(R.id.iv_settings);
        micImage = findViewById(R.id.toggleMic);
        tv3 = findViewById(R.id.tv3);

        fileName = Utils.getAudioFile(getApplicationContext()).getPath();
        revFileName = Utils.getRevAudioFile(getApplicationContext()).getPath();

        iv_btnForward = findViewById(R.id.iv_forward);
        iv_btnBackwards = findViewById(R.id.iv_backward);
        iv_btnShare = findViewById(R.id.iv_share);
        iv_nextOption = findViewById(R.id.iv_nextOption);

        SharedPreferences preferences = getSharedPreferences("AppPref", Context.MODE_PRIVATE);
        // A missing or zero limit is stored as the default here, so onStart reads 6 rather than 0
        // on first launch.
        if (preferences.getInt("max_recording_time", 0) == 0){
            saveMaxRecTime(DEFAULT_MAX_REC_TIME);
        }

        // Each of the three buttons swaps to its pressed image on ACTION_DOWN and acts only on
        // ACTION_UP; returning true consumes the down event, which keeps the following ACTION_UP
        // coming to this listener.
        iv_btnForward.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case (MotionEvent.ACTION_DOWN): {
                    iv_btnForward.setImageResource(R.drawable.forwards_on);
                    iv_btnForward.invalidate();
                    break;
                }
                case (MotionEvent.ACTION_UP): {
                    iv_btnForward.setImageResource(R.drawable.forwards_off);
                    iv_btnForward.invalidate();
                    btnPlayPressed(v);
                    break;
                }
            }
            return true;
        });

        iv_btnBackwards.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case (MotionEvent.ACTION_DOWN): {
                    iv_btnBackwards.setImageResource(R.drawable.backwards_on);
                    iv_btnBackwards.invalidate();
                    break;
                }

                case (MotionEvent.ACTION_UP): { //playback of Reversed Sound
                    iv_btnBackwards.setImageResource(R.drawable.backwards_off);
                    iv_btnBackwards.invalidate();
                    btnReversePlayPressed(v);
                    break;
                }
            }
            return true;
        });

        iv_btnShare.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case (MotionEvent.ACTION_DOWN): {
                    iv_btnShare.setImageResource(R.drawable.iv_share_on);
                    iv_btnShare.invalidate();
                    break;
                }
                case (MotionEvent.ACTION_UP): {
                    iv_btnShare.setImageResource(R.drawable.iv_share_off);
                    iv_btnShare.invalidate();
                    shareToOtherApps();
                    break;
                }
            }
            return true;
        });


        // Starts empty; btnStopPressed adds its animators, so the reverse() in btnRecordPressed
        // has nothing to undo before the first stop.
        animatorSet = new AnimatorSet();
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.wobble);
        micImage.setAnimation(anim);

        // Asks for the permission while it is denied and otherwise records;
        // onRequestPermissionsResult continues the same path after a grant. Below API 26 the tap
        // does nothing once permission is held.
        micImage.setOnClickListener(v -> {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MICROPHONE_PERMISSION_CODE);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            btnRecordPressed();
                    }
                }

        );


    }

    private void shareToOtherApps() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // A FileProvider content URI with a read grant lets the receiving app open a file in this
        // app's private storage; the MIME type is asked of the provider through the
        // ContentResolver.
        Uri uri = Utils.getReverseFileUri(getApplicationContext());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        ContentResolver cR = getContentResolver();
        String mimeType = cR.getType(uri);
        intent.setDataAndType(uri, mimeType);
        startActivity(Intent.createChooser(intent, "Share Audio File"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Get values off SharedPreferences
        SharedPreferences preferences = getSharedPreferences("AppPref", Context.MODE_PRIVATE);
        // Reloaded on every start, so a value changed in ActivitySettings takes effect on return.
        maxRecTime = preferences.getInt("max_recording_time", DEFAULT_MAX_REC_TIME);

        UtilsAds.initInterstitial(this);
      }

    @Override
    protected void onDestroy() {
        // A released player cannot be reused, hence the null.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    public void openSettingsActivity(View view) {
        startActivity(new Intent(this, ActivitySettings.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MICROPHONE_PERMISSION_CODE) {
            // An empty grantResults array, as when the request is interrupted, matches neither
            // branch and nothing happens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, you can proceed with the microphone access
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    btnRecordPressed();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // Permission denied, you may notify the user or take appropriate action
                new AlertDialog.Builder(this)
                        .setTitle("Permission Needed")
                        .setMessage("Please enable microphone permission in Settings to use this feature.")
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Redirect to app settings to enable the permission
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A package: URI naming this app opens its own details page in
                                // system settings.
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Handle the negative button click
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    public void btnRecordPressed() {
        // Samples are 16-bit PCM at 48000 Hz, matching the two-byte step Utils.reverseSound uses.
        if (waveRecorder == null) {
            waveRecorder = new WaveRecorder(Utils.getAudioFile(this).getPath());
            waveRecorder.getWaveConfig().setSampleRate(48000);
            waveRecorder.getWaveConfig().setChannels(16);
            waveRecorder.getWaveConfig().setAudioEncoding(AudioFormat.ENCODING_PCM_16BIT);
        }

        try {

            // Stops and releases any playback first, so only the recorder is active.
            if (mediaPlayer != null) {
                if(mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (!isRecording) {

                //Progressbar animations
                progressBar = findViewById(R.id.progressBar);
                // The timer adds 10 per 50 ms tick, 200 per second, so the bar fills exactly at
                // the limit: with 6 s, 120 ticks give 1200, which equals 6 * 100 * 2.
                progressBar.setMax(maxRecTime * 100 * 2);

                progressBar.setProgress(0);
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.pb_to_pos2);
                progressBar.setAnimation(anim);
                micImage.clearAnimation();


                // Plays the previous stop animations backwards, returning the mic, progress bar
                // and timer text to their recording positions.
                animatorSet.reverse();
                // On the first recording the slide animators for the three buttons are built but
                // not started, since btnStopPressed starts them; on later recordings they are
                // reversed, sliding the buttons back down from their shown positions.
                if (btn_fw_animUp == null || btn_bw_animUp == null || btn_share_animUp == null) {
                    btn_fw_animUp = ObjectAnimator.ofFloat(iv_btnForward, "translationY", 760, 20);
                    btn_bw_animUp = ObjectAnimator.ofFloat(iv_btnBackwards, "translationY", 760, 20);
                    btn_share_animUp = ObjectAnimator.ofFloat(iv_btnShare, "translationY", 760, 90);
                    btn_fw_animUp.setDuration(200);
                    btn_bw_animUp.setDuration(200);
                    btn_share_animUp.setDuration(200);
                } else {
                    btn_fw_animUp.reverse();
                    btn_bw_animUp.reverse();
                    btn_share_animUp.reverse();
                }

  //floating animation
                if (new Random().nextInt(2) == 0) micImage.setAnimation(AnimationUtils.loadAnimation(this, R.anim.floating2));
                else micImage.setAnimation(AnimationUtils.loadAnimation(this, R.anim.floating));

                waveRecorder.startRecording();
                startTimer();

                tv3.setVisibility(View.GONE);
                isRecording = true;

            } else btnStopPressed();

        } catch (Exception e) {
            // Exceptions are only printed; when one is thrown before isRecording is set, the next
            // tap tries to start again.
            e.printStackTrace();
        }

    }

    //Resets timer
    private void startTimer() {
        // Each recording counts from 0 on a new Timer, since a cancelled java.util.Timer cannot be
        // scheduled again.
        time = 0.0;
        timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {

                // Counting and view updates are posted to the UI thread, so time, the text and the
                // bar only change there.
                runOnUiThread(() -> {
                    // The limit is checked before the increment: with 6 s, time reaches 6000 after
                    // 120 runs, and the 121st run sees 6000 >= 6000 and stops the recording.
                    if (time >= maxRecTime*1000) //msec
                    {
                        // Inside the lambda this is the TimerTask, so only this task is cancelled;
                        // btnStopPressed then cancels the whole Timer.
                        this.cancel();
                        btnStopPressed();
                    }
                    else {
                        time += 50.0;
                        timerTextView.setText(getTimerText());
                        progressBar.setProgress(progressBar.getProgress() + 10);
                    }
                });
            }
        };
        int TIMER_PERIOD = 50; //ms
        timer.schedule(timerTask, 0, TIMER_PERIOD);

    }

    public void btnStopPressed() {

        // Called before the recorder check, so it runs on every stop, including repeat calls.
        UtilsAds.showInterstitial(this);
        // A null recorder means nothing was set up, so animations and state changes are skipped,
        // but the reversal below still runs on the recording file.
        if (waveRecorder != null) {
            if (timer != null)
                timer.cancel();
            progressBar.clearAnimation();
            micImage.clearAnimation();
            micImage.animate().rotationY(0);
            btn_fw_animUp.start();
            btn_bw_animUp.start();
            btn_share_animUp.start();


            // Lifts the mic by a fifth of its height and shrinks it to 80%, while the progress bar
            // and timer text move down 128 px; all go into animatorSet so the next recording can
            // reverse them.
            ObjectAnimator moveUpMic = ObjectAnimator.ofFloat(micImage, "translationY", 0f, -micImage.getHeight() / 5);
            ObjectAnimator moveDownProgressBar = ObjectAnimator.ofFloat(progressBar, "translationY", 0, 128);
            ObjectAnimator moveDownText = ObjectAnimator.ofFloat(timerTextView, "translationY", 0, 128);
            ObjectAnimator scaleXMic = ObjectAnimator.ofFloat(micImage, "scaleX", 0.8f);
            ObjectAnimator scaleYMic = ObjectAnimator.ofFloat(micImage, "scaleY", 0.8f);

            moveUpMic.setDuration(200);
            moveDownProgressBar.setDuration(300);

            animatorSet.play(moveUpMic).with(scaleXMic).with(scaleYMic);
            animatorSet.play(moveDownProgressBar).with(moveDownText);
            animatorSet.start();

            // stopRecording is called only while recording; the recorder is dropped either way, so
            // the next tap builds a new one.
            if (isRecording) waveRecorder.stopRecording();
            waveRecorder = null;

            isRecording = false;
        }
        try {
            // Reads fileName and writes the reversed copy to revFileName; any failure is rethrown
            // unchecked and nothing here catches it.
            Utils.reverseSound();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Seconds and tenths: 2350 ms gives sec 2 and tenths (2350 - 2000) / 100 = 3, shown as "2.3 s".
     * Locale.US keeps the digits the same on every device.
     */
    private String getTimerText() {
        long sec = TimeUnit.MILLISECONDS.toSeconds(time.intValue());
        long tenths = (time.intValue() - (sec * 1000)) / 100;
        return String.format(Locale.US, "%01d.%01d s", sec, tenths);
    }

    /**
     * Releases any earlier player before preparing a new one on the forward recording, so the
     * single mediaPlayer field never leaves an old player unreleased.
     */
    public void btnPlayPressed(View view) {

        try {
            if (mediaPlayer != null) {
                if(mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            mediaPlayer = new MediaPlayer();
            // Uses the path set in onCreate; prepare() blocks until the file is loaded and throws
            // if it is missing or unreadable, which ends in the catch below.
            mediaPlayer.setDataSource(fileName);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(mp -> {
                mediaPlayer.start();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Same steps as btnPlayPressed, but on revFileName, the output of the last reversal.
     */
    public void btnReversePlayPressed(View view) {
        try {
            if (mediaPlayer != null) {
                if(mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(revFileName);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(mp -> {
                mediaPlayer.start();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isMicrophonePresent() {
        return this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    private void getMicrophonePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MICROPHONE_PERMISSION_CODE);
        }
    }
    /**
     * apply() writes to disk asynchronously, but the new value is visible at once to later reads
     * in this process.
     */
    private void saveMaxRecTime(int value){

        SharedPreferences preferences = getSharedPreferences("AppPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("max_recording_time", value);

        // Save changes
        editor.apply();
    }

}
