/*
 * Locates the recorded and reversed WAV files in the app's external music directory, gives a
 * FileProvider URI for sharing the reversed one, and builds that file by reversing the recording.
 * reverseSound reads the whole file at MainActivity.fileName, keeps its header bytes, reverses the
 * order of the two-byte samples after them and writes the result to MainActivity.revFileName, so
 * those static paths must be set first.
 */
package com.zalmevik.apps.reversespeak;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public class Utils {

    /**
     * Size of the canonical WAV header; bytes before this index are copied unchanged.
     */
    static final int START_INDEX = 44;
    static File getAudioFile(Context context){
        ContextWrapper contextWrapper = new ContextWrapper(context);
        File musicDirectory = contextWrapper.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        return new File(musicDirectory,"RecordedAudioFile.wav");
    }

    static File getRevAudioFile(Context context){
        ContextWrapper contextWrapper = new ContextWrapper(context);
        File musicDirectory = contextWrapper.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        return new File(musicDirectory,"ReverseAudioFile.wav");
    }

    /**
     * The authority string must match the FileProvider authority configured for the app, or
     * getUriForFile throws.
     */
    static Uri getReverseFileUri(Context context){
        return FileProvider.getUriForFile(Objects.requireNonNull(context),
                "com.zalmevik.apps.reversespeak.provider",
                getRevAudioFile(context));
    }

    static Uri getRevAudioUri(Context context){
        return Uri.parse(new ContextWrapper(context).getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath()+"/ReverseAudioFile.wav");
    }

    public static void reverseSound() {
        byte[] audioData = readAudioFile();

        byte[] reversedData = new byte[audioData.length];

        //header of the wav audio file
        for (int i = 0; i < START_INDEX; i++) {
            reversedData[i] = audioData[i];
        }
        //important to skip the first 44 bytes of the header
        for (int i = START_INDEX; i < audioData.length; i += 2) {
            reversedData[i] = audioData[audioData.length - i + START_INDEX - 2];
            reversedData[i + 1] = audioData[audioData.length - i + START_INDEX - 1];
        }
        writeAudioFile(reversedData);
    }
    static byte[] readAudioFile() {
        try (FileInputStream fis = new FileInputStream(MainActivity.fileName)) {
            // available() on a file stream gives the bytes left to read, so the buffer is sized to
            // the whole file, which is read into memory at once.
            byte[] b = new byte[fis.available()];
            fis.read(b);
            return b;
        } catch (FileNotFoundException e) {
            // Checked I/O errors become unchecked exceptions with a short message, and the
            // original cause is not attached.
            throw new RuntimeException("File not found");
        } catch (IOException e) {
            throw new RuntimeException("Error reading file");
        }
    }
    static void writeAudioFile(byte[] data) {
        try (FileOutputStream fos = new FileOutputStream(MainActivity.revFileName)) {
            fos.write(data);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("File not found");
        } catch (IOException e) {
            throw new RuntimeException("Error writing file");
        }
    }
}
