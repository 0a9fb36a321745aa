/*
 * Packs several unrelated roles into one class, and the constructor used decides which, with
 * payload and resource holding different types in each. The roles are a named marker file under a
 * cache directory, a Gson response converter, an exclusive lock on a file in the app's files
 * directory, and a single-line text input dialog. Each method casts the fields to the types of one
 * role, so calling it on an instance built for another role fails with ClassCastException. The
 * dialog role sets payload only in show, and its OK button reads it from there through
 * DialogClickListener.
 */
package app.ui;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.dalvenor.huangwei.gifviewerfree.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Objects;

import okhttp3.ResponseBody;

/**
 * Depending on the constructor used, holds a text input dialog, a marker file,
 * a cross-process file lock or a JSON response converter.
 */
public class TextInputDialogHelper implements retrofit2.Converter<ResponseBody, Object> {
    /**
     * Not final because show replaces it with the dialog callback.
     */
    public Object payload;
    public final Object resource;

    public TextInputDialogHelper(String name, com.bumptech.glide.load.engine.cache.DiskLruCacheFactory.CacheDirectoryGetter directoryProvider) {
        this.payload = name;
        this.resource = directoryProvider;
    }

    @Override
    public Object convert(ResponseBody value) throws IOException {
        final ResponseBody body = (ResponseBody)value;
        final com.google.gson.Gson gson = (com.google.gson.Gson) payload;
        final Reader reader = body.charStream();
        Objects.requireNonNull(gson);
        // The reader is strict, and after the value is read the next token must be END_DOCUMENT,
        // so trailing content raises JsonIOException instead of being ignored.
        final com.google.gson.stream.JsonReader jsonReader = new com.google.gson.stream.JsonReader(reader);
        jsonReader.setLenient(false);
        Object result;
        try {
            result = ((com.google.gson.TypeAdapter) resource).read(jsonReader);
            if (jsonReader.peek() != com.google.gson.stream.JsonToken.END_DOCUMENT) {
                throw new com.google.gson.JsonIOException("JSON document was not fully consumed.");
            }
        } finally {
            // Closes the body both on success and on every failure.
            body.close();
        }

        return result;
    }

    public TextInputDialogHelper(com.google.gson.Gson gson, com.google.gson.TypeAdapter typeAdapter) {
        this.payload = gson;
        this.resource = typeAdapter;
    }

    public TextInputDialogHelper(FileChannel channel, FileLock lock) {
        payload = channel;
        resource = lock;
    }

    public TextInputDialogHelper(Context context, String title, String initialText, String inputHint) {
        EditText input = new EditText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        input.setGravity(Gravity.CENTER);
        input.setLayoutParams(params);
        input.setSingleLine();
        input.setText(initialText);
        input.setHint(inputHint);
        input.setImeOptions(
                EditorInfo.IME_FLAG_NO_EXTRACT_UI |
                        EditorInfo.IME_ACTION_DONE
        );

        // OK passes the input, the starting text and this helper, so the callback fires only when
        // the text differs from initialText; Cancel has no listener and just dismisses the dialog.
        AlertDialog builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogClickListener(input, initialText, this))
                .create();
        this.resource = builder;

        ((AlertDialog) this.resource).setOnShowListener(new ShowKeyboardListener(input, context, 0));
    }

    public boolean createMarkerFile() {
        boolean created = false;
        try {
            // createNewFile returns false when the file already exists; an IOException is logged
            // and also gives false.
            created = getMarkerFile().createNewFile();
        } catch (IOException e) {
            Log.e(
                    "FirebaseCrashlytics",
                    "Error creating marker: " + (String) payload, e
            );
        }
        return created;
    }

    public File getMarkerFile() {
        // The directory is requested on every call instead of being cached.
        return new File(((com.bumptech.glide.load.engine.cache.DiskLruCacheFactory.CacheDirectoryGetter) resource).getCacheDirectory(), (String) payload);
    }

    public static TextInputDialogHelper acquireLock(Context context, String identifier) {
        FileChannel channel = null;
        FileLock lock = null;
        TextInputDialogHelper lockObject = null;
        try {
            File lockFile = new File(context.getFilesDir(), identifier);
            channel = new RandomAccessFile(lockFile, "rw").getChannel();
            // FileChannel.lock blocks until the whole file can be locked exclusively; if another
            // channel in this process already holds the lock, it throws
            // OverlappingFileLockException instead.
            lock = channel.lock();
            lockObject = new TextInputDialogHelper(channel, lock);
        } catch (IOException | Error | OverlappingFileLockException e) {
            Log.e(
                    "CrossProcessLock",
                    "encountered error while creating and acquiring the lock, ignoring",
                    e
            );
            // On failure, whatever was already opened is released and closed and null is returned,
            // so callers must check for null.
            if (lock != null) {
                try { lock.release(); } catch (IOException ignored) {}
            }
            if (channel != null) {
                try { channel.close(); } catch (IOException ignored) {}
            }
            return null;
        }
        return lockObject;
    }

    public void releaseLock() {
        // The lock is released before its channel is closed; errors are logged, not thrown.
        try {
            ((FileLock) resource).release();
            ((FileChannel) payload).close();
        } catch (IOException e) {
            Log.e(
                    "CrossProcessLock",
                    "encountered error while releasing, ignoring",
                    e
            );
        }
    }

    public void show(kotlin.jvm.functions.Function1<? super String, kotlin.Unit> callback) {
        // Stored before the dialog is shown so that the OK handler can find it.
        payload = callback;
        ((AlertDialog) resource).show();
    }
}
