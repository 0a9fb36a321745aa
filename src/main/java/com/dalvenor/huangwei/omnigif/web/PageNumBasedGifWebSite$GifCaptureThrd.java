/*
 * Base for the site's worker threads: holds the site they act on and turns one page address into a
 * list of WebGif objects.
 */
package com.dalvenor.huangwei.omnigif.web;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.nodes.Document;

public class PageNumBasedGifWebSite$GifCaptureThrd extends Thread {
  protected PageNumBasedGifWebSite mSite;

  public PageNumBasedGifWebSite$GifCaptureThrd(PageNumBasedGifWebSite aSite) {
    this.mSite = aSite;
  }

  /**
   * Fetches with an 8-second timeout and lets the site's parser fill a fresh list; fetch failures
   * propagate as IOException.
   */
  protected ArrayList captureGifsFromWebPage(String aUrl)
    throws IOException
  {
    Document doc = PageNumBasedGifWebSite.fetchWebPage(aUrl, 8000);
    ArrayList gifs = new ArrayList();

    this.mSite.initGifListFromWebPage(doc, gifs);

    return gifs;
  }
}
