package com.zalvatro.storage;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.util.State;

import com.bumptech.glide.Glide;
import com.dalvenor.huangwei.gifviewerfree.R;

import app.core.BaseActivity;
import app.edit.ActionClickListener;
import media.MediaItem2;

/**
 * Shows the item chosen in a gallery ("content_item") and sets it as the system wallpaper. The
 * wallpaper is the item's picture: a still image as it is, the first frame of a GIF, a frame of a
 * video.
 */
public final class WallpaperPreviewActivity extends BaseActivity {
    public static final int wallpaperFlag = 0;

    private MediaItem2 item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_preview);
        setTitle(R.string.title_wallpaper);
        item = getIntent().getParcelableExtra("content_item");
        ImageView preview = findViewById(R.id.wallpaperPreview);
        Glide.with(this).load(item.getUri()).fitCenter().into(preview);
        Button apply = findViewById(R.id.btnSetWallpaper);
        apply.setOnClickListener(v -> {
            v.setEnabled(false);
            new Thread(this::applyWallpaper).start();
        });
    }

    private void applyWallpaper() {
        boolean done;
        try {
            Bitmap bitmap = Glide.with(getApplicationContext()).asBitmap().load(item.getUri()).submit().get();
            WallpaperManager.getInstance(getApplicationContext()).setBitmap(bitmap);
            done = true;
        } catch (Exception e) {
            State.INSTANCE.recordException(new RuntimeException("Cannot set wallpaper " + item.getUri() + ": " + e));
            done = false;
        }
        final boolean ok = done;
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            // Either way the one button closes this screen.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_wallpaper)
                    .setMessage(ok ? R.string.wallpaper_set_done : R.string.wallpaper_set_failed)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new ActionClickListener(this))
                    .show();
        });
    }
}
