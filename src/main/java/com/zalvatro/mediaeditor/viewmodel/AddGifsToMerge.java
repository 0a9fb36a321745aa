/*
 * The coroutine body started by MergeViewModel.addGifsToMerge. For each uri in list order, it
 * reads a display name, the pixel size and the byte length, and builds a MergeItem. The whole list
 * is posted to the view model's mergeItems once, at the end. create makes a fresh instance
 * carrying the same uris and view model, and invoke runs that instance's invokeSuspend with Unit.
 * Nothing in the body suspends, so one pass does all the work on the dispatcher that launched it.
 */
package com.zalvatro.mediaeditor.viewmodel;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.util.Size;

import androidx.documentfile.provider.DocumentFile;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.Continuation;

import model.MergeItem;

import kotlin.jvm.functions.Function2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;

import kotlin.Unit;

@DebugMetadata(c = "com.zalvatro.mediaeditor.viewmodel.MergeViewModel$addGifsToMerge$1", f = "MergeViewModel.kt", l = {}, m = "invokeSuspend")
public final class AddGifsToMerge extends SuspendLambda implements Function2<Object, Object, Object> {
    public final List<Uri> uris;
    public final MergeViewModel viewModel;

    public AddGifsToMerge(List<? extends Uri> list, MergeViewModel mergeViewModel, Continuation<? super AddGifsToMerge> continuation) {
        // Arity 2 matches the two arguments of Function2.invoke.
        super(2, (Continuation) continuation);
        this.uris = (List<Uri>) list;
        this.viewModel = mergeViewModel;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new AddGifsToMerge(this.uris, this.viewModel, (Continuation) continuation);
    }



    @Override
    public Object invoke(Object coroutineScope, Object continuation) {
        return ((AddGifsToMerge) (Continuation) create(coroutineScope, (Continuation<?>) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    // Collects name, pixel size and byte length of every picked file.
    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure, before any file is touched.
        ResultKt.throwOnFailure(obj);
        ArrayList arrayList = new ArrayList();
        for (Uri uri : this.uris) {
            DocumentFile fromSingleUri = DocumentFile.fromSingleUri(this.viewModel.application, uri);
            // Used when there is no DocumentFile or it reports no name.
            String str = "N/A";
            if (fromSingleUri != null) {
                String name = fromSingleUri.getName();
                if (name != null) {
                    str = name;
                }
            }
            Application application = this.viewModel.application;
            Size size;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the image header is read and no bitmap is allocated. The decoder fills
                // outWidth and outHeight, and BitmapFactory leaves -1 in both when the stream
                // cannot be decoded. Only a thrown exception leads to 0 x 0.
                options.inJustDecodeBounds = true;
                // The stream is closed even if decoding throws.
                try (InputStream inputStream = application.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(inputStream, null, options);
                }
                size = new Size(options.outWidth, options.outHeight);
            } catch (Exception e) {
                size = new Size(0, 0);
            }
            // Length is 0 when no DocumentFile could be made for the uri.
            long length = fromSingleUri == null ? 0L : fromSingleUri.length();
            Log.d("XXX", "Get file " + uri + ", name = " + str + ", size = " + size.getWidth()+" x "+size.getHeight());
            arrayList.add(new MergeItem(uri, str, size.getWidth(), size.getHeight(), length));
        }
        // postValue is used because this runs off the main thread. An empty uris list still posts
        // an empty list.
        this.viewModel.mergeItems.postValue(arrayList);
        return Unit.INSTANCE;
    }
}
