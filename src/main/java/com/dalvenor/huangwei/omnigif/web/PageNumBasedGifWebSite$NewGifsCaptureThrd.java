/*
 * Background refresh that pulls in GIFs added ahead of the site's current first GIF. It reads
 * pages 1, 2 and onward until it meets a GIF equal to that first GIF, or reaches an empty page. It
 * then inserts everything collected before that point, shifts the site's page counter and reports
 * through onNewGifsRefreshed.
 */
package com.dalvenor.huangwei.omnigif.web;

import android.util.Log;

import java.util.ArrayList;

public class PageNumBasedGifWebSite$NewGifsCaptureThrd
  extends PageNumBasedGifWebSite$GifCaptureThrd
{
  public PageNumBasedGifWebSite$NewGifsCaptureThrd(PageNumBasedGifWebSite aSite)
  {
    super(aSite);

    setName("NewGifsCaptureThrd-" + this.mSite.info.name);
  }

  public void run()
  {
    int succesfulAddGifCount = 0;
    int respCode = 0;
    String respDesc = null;
    try {
      ArrayList newGifs = new ArrayList();
      boolean duplicateFound = false;

      int targetPage = 0;

      // walk pages until reaching the newest GIF already shown
      while (!duplicateFound) {
        targetPage++;
        ArrayList thisNewGifs = captureGifsFromWebPage(this.mSite.info.baseUrl + targetPage);
        if (thisNewGifs.isEmpty()) {
          break;
        }

        for (int kk = 0; kk < thisNewGifs.size(); kk++) {
          if (((WebGif)thisNewGifs.get(kk)).equals(this.mSite.getWebGif(0))) {
            duplicateFound = true;

            Log.d(getName(), "Duplicate found targetPage = " + targetPage);
            break;
          }

          newGifs.add((WebGif)thisNewGifs.get(kk));
        }
      }

      if (targetPage > 1) {
        // Example: a match found on page 3 adds 2 to mCurrentPage, while a match or empty page on
        // page 1 leaves it unchanged.
        this.mSite.mCurrentPage += targetPage - 1; //adjust next page number
      }

      // Inserts from the last collected GIF back to the first, so the first GIF collected is
      // inserted last.
      int ii = newGifs.size() - 1;
      for (succesfulAddGifCount = 0; ii >= 0; ii--) {
        succesfulAddGifCount++;
        this.mSite.insertNewGif((WebGif)newGifs.get(ii));
        Log.d(getName(), "Add new gif: " + ((WebGif)newGifs.get(ii)).Url);
      }
    } catch (Exception e) {
      respDesc = this.mSite.info.name + "error when loading: " + e.toString();
      // -255 marks an error; the count covers only GIFs inserted before it, which is 0 if the page
      // walk itself failed.
      respCode = -255;
    } finally {
      this.mSite.onNewGifsRefreshed(succesfulAddGifCount, respCode, respDesc);
    }
  }
}
