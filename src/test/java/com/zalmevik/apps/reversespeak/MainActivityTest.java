/*
 * Robolectric tests of MainActivity. They cover the views and stored default at start, consent and
 * ad calls counted from log lines with tags such as ConsentForm and InterstitialAd, and recording
 * through a fake microphone of numbered samples. They also cover the reversed WAV output,
 * permission handling, press-and-release playback, sharing, and whether every R field named in the
 * two activities' sources resolves to a resource of that type and name. The static helpers are
 * shared with ActivitySettingsTest and StartApp, and feedSamples is called before the activity
 * records, since the provider is consulted when an AudioRecord is created.
 */
package com.zalmevik.apps.reversespeak;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The microphone gives samples 1..count as 16-bit PCM, then nothing more. */
    static AudioRecord[] feedSamples(int count) {
        // Each sample i becomes a little-endian short, so a count of 3 gives bytes 01 00 02 00 03
        // 00; flip then makes the buffer readable from its start.
        ByteBuffer data = ByteBuffer.allocate(2 * count).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 1; i <= count; i++) data.putShort((short) i);
        data.flip();
        // A one-slot array lets the provider lambda pass back the AudioRecord it receives, so
        // callers can check its rate, channel mask and encoding; the slot stays null until one is
        // created.
        AudioRecord[] record = new AudioRecord[1];
        ShadowAudioRecord.setSourceProvider(audioRecord -> {
            record[0] = audioRecord;
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
                    // Each read copies at most what remains, so once all samples are used reads
                    // return 0, and the take holds exactly 2 × count data bytes.
                    int read = Math.min(size, data.remaining());
                    data.get(buffer, offset, read);
                    return read;
                }
            };
        });
        return record;
    }

    /** Lets real time pass for the recording timer while the main looper runs what it posts. */
    static void waitFor(long millis) throws InterruptedException {
        // Sleeping in 10 ms steps lets wall-clock time pass for the recording thread and timer,
        // and idling the main looper after each step runs what was posted in the meantime.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(getMainLooper()).idle();
        }
    }

    static MainActivity startWithMicrophone() {
        // Granting RECORD_AUDIO before the activity is built lets a mic tap record at once instead
        // of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static int logged(String tag, String message) {
        // Counts the log lines of a tag whose message begins with the given text, so load also
        // matches the stub's load followed by the unit id.
        return (int) ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith(message)).count();
    }

    static void touch(View view, int action) {
        // Sends one event at 0,0 with the given action, which is what the press-and-release
        // handlers react to.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    static int imageOf(View view) {
        // Returns the drawable resource id that the image was created from, as the Robolectric
        // shadow records it.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsViewsStoresDefaultLengthAndAsksConsentOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.adView, R.id.timerText, R.id.iv_settings, R.id.toggleMic, R.id.tv3,
                R.id.iv_forward, R.id.iv_backward, R.id.iv_share, R.id.iv_nextOption, R.id.progressBar}) {
            assertNotNull(activity.findViewById(id));
        }
        assertEquals(6, activity.getSharedPreferences("AppPref", Context.MODE_PRIVATE).getInt("max_recording_time", 0));
        assertEquals(1, logged("ConsentForm", "show"));

        // The counts cover both activities built in this test: consent information is requested
        // twice, but the form is shown only once.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, logged("ConsentInformation", "requestConsentInfoUpdate"));
        assertEquals("consent obtained: no second form", 1, logged("ConsentForm", "show"));
    }

    @Test
    public void startLoadsBannerAndInterstitialAndStopShowsItOnce() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, logged("MobileAds", "initialize"));
        assertEquals(1, logged("AdView", "loadAd"));
        assertEquals(1, logged("InterstitialAd", "load"));

        // Writing 48 bytes to the take file gives btnStopPressed a file to read, so both calls
        // return. UtilsAds.showInterstitial clears the ad once it is shown, which is why two stops
        // log one show.
        Files.write(Path.of(MainActivity.fileName), new byte[48]);
        activity.btnStopPressed();
        activity.btnStopPressed();
        assertEquals(1, logged("InterstitialAd", "show"));
    }

    @Test
    public void micTapRecordsAndCountsTime() throws Exception {
        AudioRecord[] record = feedSamples(100);
        MainActivity activity = startWithMicrophone();
        activity.findViewById(R.id.toggleMic).performClick();
        waitFor(300);

        assertTrue(activity.isRecording);
        // 48000 Hz is the expected rate, 16 is the value of AudioFormat.CHANNEL_IN_MONO, and the
        // encoding is 16-bit PCM.
        assertEquals(48000, record[0].getSampleRate());
        assertEquals(16, record[0].getChannelConfiguration());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, record[0].getAudioFormat());
        assertEquals(new File(activity.getExternalFilesDir("Music"), "RecordedAudioFile.wav").getPath(), MainActivity.fileName);
        assertTrue(new File(MainActivity.fileName).exists());
        // After about 300 ms the timer text must read 0.1 s to 0.9 s, with one decimal.
        assertTrue(((TextView) activity.findViewById(R.id.timerText)).getText().toString().matches("0\\.[1-9] s"));
        assertTrue(activity.progressBar.getProgress() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.tv3).getVisibility());
        activity.btnStopPressed();
    }

    @Test
    public void secondTapStopsAndWritesTheTakeReversed() throws Exception {
        feedSamples(30);
        MainActivity activity = startWithMicrophone();
        View mic = activity.findViewById(R.id.toggleMic);
        mic.performClick();
        waitFor(200);
        mic.performClick();
        // Idling the looper for a simulated second runs the work the stop posted before the checks
        // below.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        assertFalse(activity.isRecording);
        assertEquals(1, logged("InterstitialAd", "show"));
        assertEquals(20f, activity.findViewById(R.id.iv_forward).getTranslationY(), 0f);
        ByteBuffer take = ByteBuffer.wrap(Files.readAllBytes(Path.of(MainActivity.fileName))).order(ByteOrder.LITTLE_ENDIAN);
        // 30 samples of 2 bytes give 60 data bytes after the 44-byte header. Header offsets 40,
        // 22, 24 and 34 hold the data size, channel count, sample rate and bits per sample.
        assertEquals(44 + 60, take.limit());
        assertEquals("RIFF", new String(take.array(), 0, 4));
        assertEquals(60, take.getInt(40));
        assertEquals(1, take.getShort(22));
        assertEquals(48000, take.getInt(24));
        assertEquals(16, take.getShort(34));
        ByteBuffer reversed = ByteBuffer.wrap(Files.readAllBytes(Path.of(MainActivity.revFileName))).order(ByteOrder.LITTLE_ENDIAN);
        // The reversed file keeps the same header and stores the samples last to first, so sample
        // 30 comes first.
        assertArrayEquals(Arrays.copyOf(take.array(), 44), Arrays.copyOf(reversed.array(), 44));
        for (int i = 0; i < 30; i++) assertEquals(30 - i, reversed.getShort(44 + 2 * i));
        // Each entry of /proc/self/fd is an open descriptor of this process; none may resolve to
        // RecordedAudioFile.wav or ReverseAudioFile.wav, so both files must be closed.
        for (File fd : new File("/proc/self/fd").listFiles())
            assertFalse(fd.getCanonicalPath().endsWith("AudioFile.wav"));
    }

    @Test
    public void stopWithoutRecordingFailsWithFileNotFound() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no take file yet, stopping must throw a RuntimeException; returning normally fails
        // the test through the AssertionError, which that catch does not cover.
        try {
            activity.btnStopPressed();
            throw new AssertionError("no exception");
        } catch (RuntimeException e) {
            assertEquals("File not found", e.getCause().getMessage());
        }
    }

    @Test
    public void micAsksPermissionAndDenialOffersSettings() {
        // An empty sample source is installed so the recording started by the final grant reads
        // nothing.
        feedSamples(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.toggleMic).performClick();
        // Without the permission, a tap requests it with code 200; the intent that request started
        // is taken off the queue so the later check sees only the settings intent.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivity();

        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        // Each denial shows a dialog: its positive button opens the app's details page in system
        // settings, and its negative button only closes it.
        activity.onRequestPermissionsResult(200, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.zalmevik.apps.reversespeak"), settings.getData());

        activity.onRequestPermissionsResult(200, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // A grant for the same request code starts recording at once.
        activity.onRequestPermissionsResult(200, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isRecording);
        activity.btnStopPressed();
    }

    /**
     * Checks a press-and-release button: down shows the on image, up shows the off image and plays
     * the take or the reversed take, and ending the activity ends the player.
     */
    static void assertReleasePlays(int viewId, int on, int off, boolean reversed) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        DataSource source = DataSource.toDataSource(reversed ? MainActivity.revFileName : MainActivity.fileName);
        // Media info of 1000 ms with no preparation delay lets ShadowMediaPlayer play the path
        // without a real file.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
        View button = activity.findViewById(viewId);
        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(on, imageOf(button));
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(off, imageOf(button));
        // Idling runs the posted work before the player is checked as playing.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.mediaPlayer.isPlaying());
        ShadowMediaPlayer player = shadowOf(activity.mediaPlayer);
        assertEquals(source, player.getDataSource());
        // Going through pause, stop and destroy must release the player, which ShadowMediaPlayer
        // reports as the END state.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void forwardPlaysTheTake() {
        assertReleasePlays(R.id.iv_forward, R.drawable.forwards_on, R.drawable.forwards_off, false);
    }

    @Test
    public void backwardPlaysTheReversedTake() {
        assertReleasePlays(R.id.iv_backward, R.drawable.backwards_on, R.drawable.backwards_off, true);
    }

    @Test
    public void shareSendsTheReversedTakeThroughTheFileProvider() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View share = activity.findViewById(R.id.iv_share);
        touch(share, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.iv_share_on, imageOf(share));
        touch(share, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.iv_share_off, imageOf(share));

        // The share release starts a chooser that wraps a SEND intent. Its stream is a content URI
        // of the app's file provider under the music path, and the receiver is granted read
        // permission.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Audio File", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.zalmevik.apps.reversespeak.provider/music/ReverseAudioFile.wav"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void settingsIconOpensSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.iv_settings).performClick();
        assertEquals(ActivitySettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachRFieldTheCodeUsesNamesAResourceOfThatTypeAndName() throws Exception {
        // The sources are read by paths relative to the working directory, so the test needs the
        // module root as that directory.
        String code = Files.readString(Path.of("src/main/java/com/zalmevik/apps/reversespeak/MainActivity.java"))
                + Files.readString(Path.of("src/main/java/com/zalmevik/apps/reversespeak/ActivitySettings.java"));
        Matcher used = Pattern.compile("\\bR\\.(\\w+)\\.(\\w+)").matcher(code);
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int count = 0;
        // Each R.type.name found must resolve to an id whose resource type and entry name match it
        // exactly. This catches ids whose type is numbered differently in R and in the resource
        // table. More than 20 matches shows the pattern found real uses.
        for (; used.find(); count++) {
            // Reflection on the nested R class reads the static field; a missing class or field
            // throws and fails the test.
            int id = Class.forName(R.class.getName() + "$" + used.group(1)).getField(used.group(2)).getInt(null);
            assertEquals(used.group(), "R." + resources.getResourceTypeName(id) + "." + resources.getResourceEntryName(id));
        }
        assertTrue(count > 20);
    }
}
