/*
 * Background load of the page after the site's current one. It fetches that page, drops leading
 * GIFs already present among the last screenful, and appends the rest. It advances the site's page
 * counter on success and always reports through onMoreGifsLoaded.
 */
package com.dalvenor.huangwei.omnigif.web;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class PageNumBasedGifWebSite$MoreGifsCaptureThrd
  extends PageNumBasedGifWebSite$GifCaptureThrd
{
  public PageNumBasedGifWebSite$MoreGifsCaptureThrd(PageNumBasedGifWebSite aSite)
  {
    super(aSite);

    setName("MoreGifsCaptureThrd-" + this.mSite.info.name);
  }

  public void run()
  {
    int succesfulAddGifCount = 0;
    int respCode = 0;
    String respDesc = null;
    try
    {
      // The page number is appended to the base URL as text, so with current page 4 the base URL
      // followed by 5 is fetched.
      int nextPageNum = this.mSite.mCurrentPage + 1;
      String nextPageUrl = this.mSite.info.baseUrl + nextPageNum;

      // Recorded before fetching, so it names the attempted page even when the fetch fails.
      this.mSite.mLastLoadedPageUrl = nextPageUrl;
      ArrayList newGifs = captureGifsFromWebPage(nextPageUrl);

      ArrayList finalList = new ArrayList();
      for (int ii = 0; ii < newGifs.size(); ii++) {
        boolean isDuplicateInLastScreenLoadingResult = false;
        // Duplicates are checked only until the first new GIF is accepted; once finalList has an
        // entry, every later GIF is kept. Each check scans the last mNumOfGifsOnScreen current
        // GIFs, so with 20 shown and 6 per screen it compares indices 19 down to 14.
        if (finalList.size() == 0) {
          // only check against the GIFs on the last screen
          for (int jj = this.mSite.getCurrentGifCount() - 1; 
            (jj >= 0) && (jj >= this.mSite.getCurrentGifCount() - this.mSite.mNumOfGifsOnScreen); 
            jj--) {
            if (((WebGif)newGifs.get(ii)).equals(this.mSite.getWebGif(jj))) {
              isDuplicateInLastScreenLoadingResult = true;
              Log.w(getName(), "Found duplicate GIF : " + ((WebGif)newGifs.get(ii)).Url);

              break;
            }
          }
        }

        if (!isDuplicateInLastScreenLoadingResult)
          finalList.add((WebGif)newGifs.get(ii));
      }
      for (Iterator i$ = finalList.iterator(); i$.hasNext(); ) { WebGif gif = (WebGif)i$.next();
        this.mSite.addMoreGif(gif);
        succesfulAddGifCount++;
      }

      // Reached only if nothing above threw, so a failed page is tried again on the next call.
      this.mSite.mCurrentPage = nextPageNum;
    }
    catch (Exception e) {
      e.printStackTrace();
      respDesc = this.mSite.info.name + "error when loading: " + e.toString();
      // -255 marks a load error; the reported count still includes any GIFs appended before the
      // failure.
      respCode = -255;
    } finally {
      this.mSite.onMoreGifsLoaded(succesfulAddGifCount, respCode, respDesc);
    }
  }
}
