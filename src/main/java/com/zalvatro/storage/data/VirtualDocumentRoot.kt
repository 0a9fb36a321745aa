/*
 * Presents a read-only virtual directory that sits above every document tree the app holds a
 * persisted URI permission for. It has no backing file, so it reports a fixed name, the directory
 * MIME type, a constant URI and zero size and timestamp. Creating a folder, deleting and renaming
 * throw IllegalStateException. listFiles rebuilds its children on every call from the content
 * resolver and hands this object to each one it creates.
 */
package com.zalvatro.storage.data

import android.annotation.TargetApi
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.util.Log

import androidx.documentfile.providerX.DocumentFile

@TargetApi(Build.VERSION_CODES.KITKAT)
class VirtualDocumentRoot(private val context : Context) : DocumentFile(null) {
    companion object {
        /**
         * Constant identity that getUri returns for every instance.
         */
        val VIRTUAL_URI: Uri = Uri.parse("examplesw://virtual_storage_root/AccessibleDirectories")
    }

    override fun canRead(): Boolean {
        return true
    }

    override fun canWrite(): Boolean {
        return false
    }

    override fun createDirectory(displayName: String): DocumentFile? {
        throw IllegalStateException("Create new folder not allowed on virtual root directory")
    }

    /**
     * This returns null instead of throwing, unlike the folder, delete and rename calls, so
     * callers must null-check the result.
     */
    override fun createFile(mimeType: String, displayName: String): DocumentFile? {
        return null
    }

    override fun delete(): Boolean {
        throw IllegalStateException("Delete not allowed on virtual root directory")
    }

    override fun exists(): Boolean {
        return true
    }

    override fun getName(): String? {
        return "Root List"
    }

    override fun getType(): String? {
        return DocumentsContract.Document.MIME_TYPE_DIR
    }

    override fun getUri(): Uri {
        return VIRTUAL_URI
    }

    override fun isDirectory(): Boolean {
        return true
    }

    override fun isFile(): Boolean {
        return false
    }

    override fun isVirtual(): Boolean {
        return true
    }

    /**
     * There is no backing file, so both the timestamp and the length are zero.
     */
    override fun lastModified(): Long {
        return 0
    }

    override fun length(): Long {
        return 0
    }

    // Lists one tree document per persisted URI permission, each parented to this virtual root
    @TargetApi(Build.VERSION_CODES.KITKAT)
    override fun listFiles(): Array<DocumentFile> {
        // The permissions are re-read on every call, so newly granted or released trees appear
        // without any cache to refresh.
        val persistedUris = context.contentResolver.persistedUriPermissions
        val results = mutableListOf<DocumentFile>()
        for (persistedUri in persistedUris) {
            // Because of the !!, the whole listing throws NullPointerException if fromTreeUri
            // returns null for any persisted URI.
            val rootDocumentFile: DocumentFile =
                fromTreeUri(context, persistedUri.uri, this)!!
            results.add(rootDocumentFile)
            Log.d(
                "VirtualDocRoot",
                "Persisted URI: auth=${persistedUri.uri.authority} path=${persistedUri.uri.path}"
            )
        }

        return results.toTypedArray()
    }

    /**
     * Delegates so that both listing entry points yield the same children.
     */
    override fun listFilesX(): Array<DocumentFile> {
        return listFiles()
    }

    override fun renameTo(displayName: String): Boolean {
        throw IllegalStateException("Rename not allowed on virtual root directory")
    }
}
