/*
 * Runs rename, favorite and delete operations on local GIF items for an activity. Dialogs are
 * built on the calling thread, the data work runs on a new background thread through GifLocalData,
 * and each task ends by posting a message to ContextOperationHandler. That handler hides the
 * shared progress dialog and forwards the result to the registered listener. The File-based
 * overloads wrap files into premature GifContentItems and reuse the item paths. The progress
 * dialog is shown before each thread starts and dismissed when its message is handled, so
 * overlapping operations share one dialog instance.
 */
package com.dalvenor.huangwei.omnigif;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalvenor.huangwei.omnigif.data.GifContentItem;
import com.dalvenor.huangwei.omnigif.data.GifLocalData;

import java.io.File;
import java.util.ArrayList;

public class GifLocalBrowseContextOperationHelper {

    public interface GifLocalBrowseContextOperationListener {
        void onLocalGifFileRenameComplelte(boolean success, String gifItemNewName);
        void onLocalGifDeleteComplete();
        void onLocalGifFavoriteFlagUpdateComplete();
    }

    /**
     * Bound to the activity's main looper, so completion messages sent from worker threads become
     * listener callbacks on the UI thread.
     */
    class ContextOperationHandler extends Handler {

        public ContextOperationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is hidden before dispatch, even when no listener is set or the
            // message code is unknown.
            setLoadingIndicatorVisibility(false);
            if (mListener != null) {
                switch (msg.what) {
                case MSG_DELETE_COMPLETE:
                    mListener.onLocalGifDeleteComplete();
                    break;
                case MSG_FAVORITE_FLAG_UPDATE_COMPLETE:
                    mListener.onLocalGifFavoriteFlagUpdateComplete();
                    break;
                case MSG_FILE_RENAME_COMPLETE:
                    // A null result from changeGifItemFileName is reported as a failed rename;
                    // otherwise obj holds the new name string.
                    if (msg.obj != null) {
                        mListener.onLocalGifFileRenameComplelte(
                                true, (String) msg.obj);
                    } else {
                        mListener.onLocalGifFileRenameComplelte(
                                false, null);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    Activity mActivity;

    GifLocalData mGifLocalData;
    // For asynchronous local data modification.
    ContextOperationHandler mHandler;
    GifLocalBrowseContextOperationListener mListener;
    private ProgressDialog mProgressDialog;

    /**
     * Distinct what codes let handleMessage tell which operation finished.
     */
    public static final int MSG_DELETE_COMPLETE = 100;
    public static final int MSG_FAVORITE_FLAG_UPDATE_COMPLETE = 200;
    public static final int MSG_FILE_RENAME_COMPLETE = 300;

    public GifLocalBrowseContextOperationHelper(Activity activity) {
        mActivity = activity;
        // Using the main looper keeps dialog changes and listener calls on the UI thread even
        // though the messages come from background threads.
        mHandler = new ContextOperationHandler(activity.getMainLooper());
        mGifLocalData = GifLocalData.instance();
    }

    public void setGifLocalBrowseContextOperationListener(GifLocalBrowseContextOperationListener l) {
        this.mListener = l;
    }

    /**
     * Shows a single-line text dialog prefilled with the current file name. On confirm with a
     * changed name, the rename runs on a worker thread and posts MSG_FILE_RENAME_COMPLETE. Cancel
     * or an unchanged name does nothing and sends no message, so no listener callback follows.
     */
    public void updateGifFileName(final GifContentItem gifItem) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

        alert.setTitle(R.string.context_menu_dialog_title_enter_new_name);

        // Set an EditText view to get user input
        final EditText text = new EditText(mActivity);
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        text.setSingleLine();
        final String name = new File(gifItem.getFilePath()).getName();
        text.setText(name);

        // Preselects the name without its 4-character extension, e.g. "cat.GIF" selects "cat", so
        // typing replaces only the stem; for other names no selection range is set.
        if (name.toLowerCase().endsWith(".gif") || name.toLowerCase().endsWith(".png")) {
            text.setSelection(0, name.length() - 4);
        }
        // We always remove all unsupported file name characters without
        // notification. So don't accept new line.
        text.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        alert.setView(text);
        alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                final String newName = text.getText().toString();
                // The check uses the raw input before enforceGoodFileName cleans it, so input
                // differing only in characters that get stripped later still starts a rename.
                if (!name.equals(newName)) {
                    // Do update file name here. Might need to loop over data
                    // storage and write files. Just use a backgroud thread.
                    setLoadingIndicatorVisibility(true);
                    new Thread() {
                        @Override
                        public void run() {
                            // The returned string becomes message.obj; the handler treats null as
                            // failure.
                            String rst = _updateGifName(gifItem, newName);
                            Message message = mHandler.obtainMessage(MSG_FILE_RENAME_COMPLETE);
                            message.obj = rst;
                            mHandler.sendMessage(message);
                        }
                    }.start();
                }
            }
        });

        alert.setNegativeButton(R.string.cancel, null);

        final Dialog dialog = alert.create();
        // Have to do this to force the virtual keyboard to pop up upon
        // activity reshow.
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Called only on gaining focus, after the dialog has been created, so getWindow
                // refers to this dialog's window.
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        dialog.show();
    }

    /**
     * Cleans the name, then returns whatever changeGifItemFileName returns; the handler reads that
     * as the new name, or as a failure if it is null.
     */
    final String _updateGifName(GifContentItem gifItem, String gifItemNewName) {
        gifItemNewName = enforceGoodFileName(gifItemNewName);
        String rst = mGifLocalData.changeGifItemFileName(gifItem, gifItemNewName);
        return rst;
    }

    /**
     * Wraps the single item in a list and goes through the batch path.
     */
    public void updateGifItemFavoriteFlag(final GifContentItem gifItem, boolean isFavorite) {
        final ArrayList<GifContentItem> gifItems = new ArrayList<GifContentItem>();
        gifItems.add(gifItem);
        updateGifItemsFavoriteFlag(gifItems, isFavorite);
    }

    /**
     * The list is read on the worker thread, so the caller should not change it until
     * MSG_FAVORITE_FLAG_UPDATE_COMPLETE arrives.
     */
    public void updateGifItemsFavoriteFlag(final ArrayList<GifContentItem> gifItems, final boolean isFavorite) {
        setLoadingIndicatorVisibility(true);
        new Thread() {
            @Override
            public void run() {
                _updateGifItemsFavoriteFlag(gifItems, isFavorite);
                mHandler.sendEmptyMessage(MSG_FAVORITE_FLAG_UPDATE_COMPLETE);
            }
        }.start();
    }

    final void _updateGifItemsFavoriteFlag(ArrayList<GifContentItem> gifItems, boolean isFavorite) {
        for (GifContentItem gifItem : gifItems) {
            // Only items whose flag actually changes touch GifLocalData. For example, setting true
            // on an item that is already a favorite does nothing to it.
            if (gifItem.isFavorite() && !isFavorite) {
                mGifLocalData.removeGifFromLocalFavorite(gifItem);
                gifItem.setAsFavorite(false);
            } else if (!gifItem.isFavorite() && isFavorite) {
                mGifLocalData.addGifIntoLocalFavorite(gifItem);
                gifItem.setAsFavorite(true);
            }
        }
        // Don't flush the local info. The write is going to happen in batch.
        // It's ok to skip the write after each single item.
        mGifLocalData.delaySaveGifLocalInfo();
    }

    public void deleteGifItem(final GifContentItem gifItem) {
        ArrayList<GifContentItem> gifItems = new ArrayList<GifContentItem>();
        gifItems.add(gifItem);
        deleteGifItems(gifItems);
    }

    /**
     * Builds a confirmation dialog listing each file name. A positive click deletes directly or,
     * when GifApp asks for double confirmation, opens a second dialog whose checkbox can switch
     * that requirement off.
     */
    public void deleteGifItems(final ArrayList<GifContentItem> gifItems) {
        String[] itemNames = new String[gifItems.size()];
        for (int i = 0; i < itemNames.length; i++) {
            itemNames[i] = new File(gifItems.get(i).getFilePath()).getName();
        }
        String title;
        // Three items give the multiple-form title formatted with 3; one item, or an empty list,
        // uses the single-form title.
        if (itemNames.length > 1) {
            title = mActivity.getString(R.string.context_menu_dialog_title_delete_multiple, itemNames.length);
        } else {
            title = mActivity.getString(R.string.context_menu_dialog_title_delete_single);
        }
        final String title_final = title;

        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        alert.setTitle(title_final);
        // With a null listener the names are only displayed; tapping them does nothing.
        alert.setItems(itemNames, null);
        alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (GifApp.getGifDeletionNeedDoubleConfirm()) {
                    AlertDialog.Builder alert1 = new AlertDialog.Builder(mActivity);
                    alert1.setTitle(title_final);

                    View view = View.inflate(mActivity, R.layout.alert_delete_double_confirm, null);
                    final CheckBox box = (CheckBox) view.findViewById(R.id.checkbox_delete_double_confirm);
                    alert1.setView(view);

                    alert1.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            _deleteGifItems(gifItems);
                            // The checkbox takes effect only when the second dialog is confirmed;
                            // cancelling leaves the setting as it was.
                            if (box.isChecked()) {
                                GifApp.setGifDeletionNeedDoubleConfirm(false);
                            }
                        }
                    });
                    alert1.setNegativeButton(R.string.cancel, null);
                    alert1.create().show();
                } else {
                    _deleteGifItems(gifItems);
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, null);
        alert.create().show();
    }

    /**
     * Shows the loading dialog, deletes on a worker thread, then posts MSG_DELETE_COMPLETE so the
     * handler hides it.
     */
    final void _deleteGifItems(final ArrayList<GifContentItem> gifItems) {
        setLoadingIndicatorVisibility(true);

        new Thread() {
            @Override
            public void run() {
                mGifLocalData.deleteGifItems(gifItems);
                mHandler.sendEmptyMessage(MSG_DELETE_COMPLETE);
            }
        }.start();
    }

    /**
     * The item is built from the file alone, and the rename dialog reads its name from
     * getFilePath.
     */
    public void updateGifFileName(File gifFile) {
        GifContentItem gifItem = GifContentItem.createPrematureItem(gifFile);
        updateGifFileName(gifItem);
    }

    public void deleteGifFile(File gifFile) {
        ArrayList<File> gifFiles = new ArrayList<File>();
        gifFiles.add(gifFile);
        deleteGifFiles(gifFiles);
    }

    /**
     * Each file becomes a premature item, in list order, before the shared confirmation dialog.
     */
    public void deleteGifFiles(ArrayList<File> gifFiles) {
        ArrayList<GifContentItem> items = new ArrayList<GifContentItem>();
        for (File gifFile : gifFiles) {
            GifContentItem gifItem = GifContentItem.createPrematureItem(gifFile);
            items.add(gifItem);
        }
        deleteGifItems(items);
    }

    // TODO: Need a much user friendly loading indicator.
    public void setLoadingIndicatorVisibility(boolean visible) {
        // The dialog is created lazily on the first call, and ProgressDialog.show both creates and
        // displays it. A first call with false therefore shows it and dismisses it at once; later
        // calls reuse the same instance.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(mActivity, "Loading", "Please wait...");
        }

        if (visible) {
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Removes / : " * ? < > | and backslash, trims the name, then turns spaces into underscores.
     * For example " my:cat .gif" becomes " mycat .gif"; its stem " mycat " trims to "mycat",
     * giving "mycat.gif". Only a lowercase ".gif" suffix gets the stem trimmed; for "a b .png" the
     * whole string trims to "a b .png", giving "a_b_.png".
     */
    private static String enforceGoodFileName(String orginalFileName) {
        String finalFileName = orginalFileName;
        // Win & Mac AFAIK.
        finalFileName = finalFileName.replaceAll("[/:\"*?<>|]", "");
        finalFileName = finalFileName.replace("\\", "");

        if (finalFileName.endsWith(".gif")) {
            finalFileName = finalFileName.substring(0, finalFileName.length() - 4).trim();
            finalFileName = finalFileName + ".gif";
        } else {
            finalFileName = finalFileName.trim();
        }
        return finalFileName.replace(" ", "_");
    }
}
