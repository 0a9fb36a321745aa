/*
 * Holds the ordered GIF paths shown by a viewer, with a current index that wraps around at both
 * ends when stepping. The start index is stored separately, and the stepping methods do not touch
 * it.
 */
package com.dalvenor.huangwei.omnigif.data;

import java.util.ArrayList;

public class GifViewerFileList {
	private ArrayList mGifs = new ArrayList();
	private int mStartIndex = 0;
	private int mCurrentIndex = 0;
	
	public int getListSize(){
		return mGifs.size();
	}
	
	/**
	 * Both init methods append to the existing list and never clear it.
	 */
	public void initWithSingleItem(String path){
		mGifs.add(path);
	}
	
	public void initWithStringArray(String[] paths){
		for(int i = 0; i < paths.length; i++){
			mGifs.add(paths[i]);
		}
	}

	public int getStartIndex() {
		return mStartIndex;
	}

	public void setStartIndex(int mStartIndex) {
		this.mStartIndex = mStartIndex;
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}
	
	/**
	 * With 3 paths, stepping from 2 gives 3, which is past 2, so the index returns to 0. On an
	 * empty list the result is 0.
	 */
	public int increaseCurrentIndex(){
		mCurrentIndex ++;
		if(mCurrentIndex > getListSize() - 1){
			mCurrentIndex = 0;
		}
		return mCurrentIndex;
	}
	
	/**
	 * Stepping back from 0 goes to size - 1. With 3 paths that is 2; on an empty list it is -1.
	 */
	public int decreaseCurrentIndex(){
		mCurrentIndex --;
		if(mCurrentIndex < 0){
			mCurrentIndex = getListSize() - 1;
		}
		return mCurrentIndex;
	}

	/**
	 * The index is not range-checked here. An out-of-range value makes getCurrentGifPath throw
	 * IndexOutOfBoundsException.
	 */
	public void setCurrentIndex(int mCurrentIndex) {
		this.mCurrentIndex = mCurrentIndex;
	}
	
	public String getCurrentGifPath(){
		return (String)mGifs.get(mCurrentIndex);
	}
	
	public String getGifPath(int index){
		return (String)mGifs.get(index);
	}
	
	public void setGifPath(int index, String path){
		mGifs.set(index, path);
	}
}
