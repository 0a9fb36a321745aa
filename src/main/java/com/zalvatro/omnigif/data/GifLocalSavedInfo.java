/*
 * Stores per-user local data (version numbers, blocked folders, favorite GIF IDs, user-added web
 * sites and shortcut speeds) as one Java-serialized object in the app's private file storage.
 * loadOrCreate calls readFromFile, which deserializes that single object; any failure is logged
 * and null is returned, so callers get either the stored instance or null, never a fresh one.
 * clearSavedInfo deletes the file. toString builds a multi-line dump of every list that is not
 * null.
 */
package com.zalvatro.omnigif.data;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class GifLocalSavedInfo implements Serializable {
    /**
     * Must match the value stored in the file; if they differ, readObject throws
     * InvalidClassException, which loadOrCreate turns into a null result.
     */
    private static final long serialVersionUID = 2L;  /*version of the class*/
    /**
     * File in the app's private files directory, used by both openFileInput and deleteFile.
     */
    private static final transient String LOCAL_DATA_FILE_NAME = "GifLocalData.json";
    public int appVersion;
    public int fileVersion;
    public ArrayList<String> blockedFolders;
    public ArrayList<Long> favoriteGifIDs;
    public ArrayList<GifWebSiteInfo> userAddedGifWebSites;
    public ArrayList<Float> shortcutSpeeds;

    /**
     * set the default value in the construction function
     */
    private GifLocalSavedInfo() {
        // Deserialization does not run this constructor, so loaded instances hold whatever lists
        // the file contained; blockedFolders stays null here, which is why toString checks every
        // list for null.
        appVersion = 0;
        fileVersion = 0;
        favoriteGifIDs = new ArrayList<>();
        userAddedGifWebSites = new ArrayList<>();
        shortcutSpeeds = new ArrayList<>();
    }

    /*remove all the local saved data*/
    public static void clearSavedInfo(Context context) {
        context.deleteFile(LOCAL_DATA_FILE_NAME);
    }

    public static GifLocalSavedInfo loadOrCreate(Context context) {
        GifLocalSavedInfo localData = null;
        try {
            // Catches a missing file (FileNotFoundException), a corrupt or incompatible stream,
            // and a ClassCastException from readFromFile alike.
            localData = readFromFile(context);
        } catch (Exception e) {
            Log.w("GifLocalSaveInfo", "Cannot read local saved info: " + e.getMessage());
        }
        return localData;
    }

    /**
     * Reads exactly one object and casts it; both streams are closed by try-with-resources even
     * when reading or the cast fails.
     */
    private static GifLocalSavedInfo readFromFile(Context context) throws IOException, ClassNotFoundException {
        try (FileInputStream fis = context.openFileInput(LOCAL_DATA_FILE_NAME);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            Object object = ois.readObject();
            return (GifLocalSavedInfo) object;
        }
    }    

    @Override
    public String toString() {
        StringBuilder output = new StringBuilder();
        output.append("GifLocalSavedInfo { \n");
        output.append("appVersion : ").append(appVersion).append("\n");
        output.append("fileVersion : ").append(fileVersion).append("\n");

        // Each list's closing bracket comes from the next block's prefix: speeds {1.0, 2.0} and
        // favorites {5} print "shortCutSpeeds : [1.0, 2.0, ]" then "favoriteGifIDs : [5, ".
        if (shortcutSpeeds != null) {
            output.append("shortCutSpeeds : [");
            for (int i = 0; i < shortcutSpeeds.size(); i++) {
                output.append("").append(shortcutSpeeds.get(i)).append(", ");
            }
        }
        
        if (favoriteGifIDs != null) {
            output.append("]\nfavoriteGifIDs : [");
            for (int i = 0; i < favoriteGifIDs.size(); i++) {
                output.append("").append(favoriteGifIDs.get(i)).append(", ");
            }
        }

        if (blockedFolders != null) {
            output.append("]\nblockedFolders:\n");
            for (int i = 0; i < blockedFolders.size(); i++) {
                output.append("\t\t").append(blockedFolders.get(i)).append("\n");
            }
        }
        
        if (userAddedGifWebSites != null) {
            output.append("]\naddedWebSites:\n");
            for (int i = 0; i < userAddedGifWebSites.size(); i++) {
                GifWebSiteInfo webSite = userAddedGifWebSites.get(i);
                // Locale.ROOT keeps the %d time formatting independent of the device locale.
                output.append(String.format(
                        Locale.ROOT,
                        "\t\tname=%s, url=%s, time=%d, class=%s\n",
                        webSite.name, webSite.baseUrl, webSite.createTime, webSite.className));
            }
        }
        return output.append("}\n").toString();
    }
}
