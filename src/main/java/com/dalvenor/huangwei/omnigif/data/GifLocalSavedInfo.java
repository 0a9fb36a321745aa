/*
 * Keeps the user's favorite GIF IDs and user-added website entries in one process-wide instance,
 * persisted in app-private storage with Java object serialization. loadOrCreate reads the file on
 * the first call and caches the result. If the read fails for any reason, it builds a fresh
 * instance stamped with the package version code and file version 0. Callers change the public
 * lists or use the site helpers, then call writeIntoFile, which bumps fileVersion and replaces the
 * stored file with the whole object.
 */
package com.dalvenor.huangwei.omnigif.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class GifLocalSavedInfo implements Serializable {
	/**
	 * Must match the value in the stored stream. If it changes, readFromFile throws
	 * InvalidClassException, and loadOrCreate starts over with an empty instance.
	 */
	private static final long serialVersionUID = 2L;
	public ArrayList favoriteGifIDs = new ArrayList();
	public ArrayList userAddedGifWebSites = new ArrayList();
	private int appVersion;
	private int fileVersion;
	
	private static final transient String LOCAL_DATA_FILE_NAME = "GifLocalData.json";
	/**
	 * Static fields are never part of the serialized stream, so the cached instance is not written
	 * to disk.
	 */
	private static transient GifLocalSavedInfo mSavedInfo;
	
	private GifLocalSavedInfo(){
	
	}
	
	public static GifLocalSavedInfo loadOrCreate(Context context){
		// Only the first call touches disk. Later calls return the cached object whatever context
		// they pass.
		if(mSavedInfo == null){
			try{
				mSavedInfo = readFromFile(LOCAL_DATA_FILE_NAME, context);
			} catch(Exception ex){
				// This path also covers the first run, when the file does not exist yet and
				// openFileInput throws FileNotFoundException.
				Log.w("GifLocalSaveInfo", "Cannot read local saved infomation, create new one.");
				mSavedInfo = new GifLocalSavedInfo();
				
				PackageManager pm = context.getPackageManager();
			    try {
			        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			        // If the package lookup fails, appVersion stays at its default of 0.
			        mSavedInfo.appVersion = pi.versionCode;
			    } catch (PackageManager.NameNotFoundException e) {
			        //Ignore
			    }
			    mSavedInfo.fileVersion = 0;
			}
		}
		return mSavedInfo;
	}
	
	public void writeIntoFile(Context context){
		try {
			// The counter is incremented before writing, so the stored value includes this save. A
			// fresh instance saved once stores 1.
			fileVersion ++;
			// MODE_PRIVATE truncates the file, so each save replaces the previous contents
			// completely.
			FileOutputStream fos = context
					.openFileOutput(LOCAL_DATA_FILE_NAME,
							Context.MODE_PRIVATE);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(this);
				oos.flush();
				oos.close();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			// Failures are only logged; the caller gets no signal that the save failed.
			Log.e("GifLocalSavedInfo", "Failed to save local info: " + e.getMessage());;
		}
	}
	
	private static GifLocalSavedInfo readFromFile(String fileName, Context context) throws IOException, ClassNotFoundException {
		FileInputStream fis = context.openFileInput(fileName);
		try {
			ObjectInputStream is = new ObjectInputStream(fis);
			GifLocalSavedInfo readObject = (GifLocalSavedInfo) is
					.readObject();
			return readObject;
		} finally {
			fis.close();
		}
	}
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("GifLocalSavedInfo { \n");
		builder.append("appVersion : " + this.appVersion + "\n");
		builder.append("fileVersion : " + this.fileVersion + "\n");
		builder.append("favoriteGifIDs : [");
		for(int i = 0; i < this.favoriteGifIDs.size(); i++){
			builder.append(this.favoriteGifIDs.get(i) + ", ");
		}
		builder.append("]\n");
		builder.append("}\n");
		return builder.toString();
	}
	
	/**
	 * Sites are matched by baseUrl. A match leaves the existing entry as it is and ignores the new
	 * one. A new site is inserted at index 0, so the list runs newest first. Nothing is persisted
	 * until writeIntoFile.
	 */
	public void addOrUpdateGifWebSite(GifWebSiteInfo site){
		for(GifWebSiteInfo info : (ArrayList<GifWebSiteInfo>) userAddedGifWebSites){
			if(info.baseUrl.equals(site.baseUrl)){
				return;
			}
		}
		userAddedGifWebSites.add(0, site);
	}
	
	public void deleteGifWebSite(String baseUrl){
		// Removes only the first entry whose baseUrl matches. Breaking right after the removal
		// avoids stepping over the shifted element.
		for(int i = 0; i < userAddedGifWebSites.size(); i++){
			if(((GifWebSiteInfo)userAddedGifWebSites.get(i)).baseUrl.equals(baseUrl)){
				userAddedGifWebSites.remove(i);
				break;
			}
		}
	}
}
