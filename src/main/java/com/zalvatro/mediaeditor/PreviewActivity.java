/*
 * Previews an editor's output file and lets the user keep or discard it. onCreate builds the view
 * binding by hand, wraps the file named by the intent data in a FileItem and picks a player by
 * media type. The player is then prepared and stored in player, which the lifecycle callbacks
 * play, pause and release. Saving to a picked document goes through saveDocumentLauncher. It shows
 * the shared progress dialog and hands the copy to DocumentUtils with a SaveCompletionCallback,
 * which also receives null when the copy cannot start.
 */
package com.zalvatro.mediaeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.documentfile.providerX.DocumentFile;
import androidx.viewbinding.ViewBindings;

import com.zalvatro.storage.data.DocumentItem;
import com.zalvatro.storage.data.FileItem;
import com.zalvatro.widget.SlowButton;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import app.core.BaseActivity;
import app.databinding.ButtonBarBinding;
import app.edit.ObserverDispatcher;
import app.edit.SaveCompletionCallback;
import app.edit.SaveOrCancelListener;
import app.storage.document.DocumentUtils;
import app.storage.document.FileUtil;
import databinding.ControlBarBinding;
import media.MediaItem2;
import player.BasePlayer;
import player.ImagePlayer;
import player.MatrixDisplayController;
import player.VideoPlayer;
import player.ViewDisplayController;

/**
 * Shows an output of the editors (the intent data is its file path) and lets the user keep it,
 * saved into the app's home folder or a picked document, or discard it. The result is RESULT_OK
 * with the saved path in the "path" extra, or RESULT_CANCELED.
 */
public final class PreviewActivity extends BaseActivity {
    public static int previewFlag;

    public ButtonBarBinding binding;
    public MediaItem2 item;
    public BasePlayer player;
    public AlertDialog progressDialog;

    /** The "save as" document picker; the output is copied into the picked document. */
    public final ActivityResultLauncher<Intent> saveDocumentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Uri target = result.getData() == null ? null : result.getData().getData();
                    // A cancelled picker, or a result with no document uri, leaves the screen as
                    // it is, with no dialog shown.
                    if (result.getResultCode() != Activity.RESULT_OK || target == null) {
                        return;
                    }
                    showProgress(true, R.string.saving);
                    InputStream input = null;
                    OutputStream output = null;
                    try {
                        input = getContentResolver().openInputStream(item.getUri());
                        output = getContentResolver().openOutputStream(target);
                        DocumentFile document = DocumentFile.fromSingleUri(PreviewActivity.this, target);
                        // Any of the three can be null, and each leads to the same failure
                        // handling through the catch below.
                        if (input == null || output == null || document == null) {
                            throw new IllegalStateException("Cannot open " + item.getUri() + " or " + target);
                        }
                        // On this path the open streams are passed to copyStream with the
                        // completion callback; only the failure path below closes them here.
                        DocumentUtils.INSTANCE.copyStream(input, output, new DocumentItem(document, null, null),
                                new SaveCompletionCallback(PreviewActivity.this));
                    } catch (Exception e) {
                        Log.e("PreviewActivity", "Cannot save " + item.getUri() + " to " + target + ": " + e);
                        // Either stream may still be null here, for example when the input failed
                        // to open and the output was never opened.
                        FileUtil.closeQuietly(input);
                        FileUtil.closeQuietly(output);
                        // Reports failure through the same callback the copy uses on completion,
                        // with null as the result.
                        new SaveCompletionCallback(PreviewActivity.this).invoke(null);
                    }
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_preview, null, false);
        binding = new ButtonBarBinding((FrameLayout) root,
                (SlowButton) ViewBindings.findChildViewById(root, R.id.btnDiscard),
                (SlowButton) ViewBindings.findChildViewById(root, R.id.btnSave),
                (TextView) ViewBindings.findChildViewById(root, R.id.textInfo),
                (Guideline) ViewBindings.findChildViewById(root, R.id.guidelineTop),
                (ConstraintLayout) ViewBindings.findChildViewById(root, R.id.insetAwareLayout),
                (FrameLayout) ViewBindings.findChildViewById(root, R.id.footerFrame),
                ControlBarBinding.bind(ViewBindings.findChildViewById(root, R.id.playerView)));
        setContentView(binding.rootView);

        // Only the path of the intent data is used, so the data must be a uri with a file path.
        item = new FileItem(new File(getIntent().getData().getPath()), null, null);
        // Without the "background" extra the viewer and player use black.
        int background = getIntent().getIntExtra("background", Color.BLACK);
        binding.controlBar.viewerContainer.setBackgroundColor(background);

        // The player is set up as in the editor: types 4, 6 and 8 are videos.
        TextureView textureView = binding.controlBar.textureView;
        int ordinal = item.getType().ordinal();
        BasePlayer basePlayer;
        // Images and animations go to ImagePlayer, drawn through a matrix controller; the three
        // video types go to VideoPlayer with a view controller.
        if (ordinal != 4 && ordinal != 6 && ordinal != 8) {
            ImagePlayer imagePlayer = new ImagePlayer(this, item);
            basePlayer = imagePlayer;
            basePlayer.textureView = textureView;
            // The listener hands the player its surface when the texture becomes available.
            textureView.setSurfaceTextureListener(new ImagePlayer.TextureCallback(imagePlayer));
            MatrixDisplayController matrixDisplayController = new MatrixDisplayController(textureView);
            basePlayer.applyDisplaySettings(matrixDisplayController);
            basePlayer.displayController = matrixDisplayController;
            // A TextureView whose texture already exists does not call the listener again, so the
            // surface is set directly in that case.
            if (textureView.getSurfaceTexture() != null) {
                imagePlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
            }
            imagePlayer.createPlayerThread();
        } else {
            VideoPlayer videoPlayer = new VideoPlayer(this, item);
            basePlayer = videoPlayer;
            basePlayer.textureView = textureView;
            ViewDisplayController viewDisplayController = new ViewDisplayController(textureView);
            // The display settings are applied to the controller before it is stored on the
            // player, in both branches.
            basePlayer.applyDisplaySettings(viewDisplayController);
            basePlayer.displayController = viewDisplayController;
            videoPlayer.initExoPlayer();
        }
        basePlayer.setBackgroundColor(background);
        basePlayer.preload();
        basePlayer.prepare();
        basePlayer.statusLiveData.observe(this, new ObserverDispatcher(this, basePlayer));
        // Stored last, so the lifecycle callbacks below see null until the player is fully set up.
        this.player = basePlayer;

        // The second argument tells the two buttons apart within the shared listener class.
        binding.leftButton.setOnClickListener(new SaveOrCancelListener(this, 0));
        binding.rightButton.setOnClickListener(new SaveOrCancelListener(this, 1));
    }

    /** Shows a modal progress dialog with the message, or hides it. */
    public final void showProgress(boolean show, int messageRes) {
        if (show) {
            // A single dialog is created lazily and reused, with only its message changing. It
            // cannot be cancelled, so the user cannot dismiss it during a save.
            if (progressDialog == null) {
                progressDialog = new AlertDialog.Builder(this).setCancelable(false).create();
            }
            progressDialog.setMessage(getString(messageRes));
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover callbacks that run before onCreate assigned the player.
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }
}
