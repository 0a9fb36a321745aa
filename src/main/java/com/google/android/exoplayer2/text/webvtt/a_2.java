/*
 * Comparator whose mode, fixed at construction, picks which static comparison it delegates to; e
 * uses mode 0 and f uses mode 1.
 */
package com.google.android.exoplayer2.text.webvtt;

import java.util.Comparator;

public final class a_2 implements Comparator {
    public static final a_2 e = new a_2(0);
    public static final a_2 f = new a_2(1);

    public a_2(int i) {
        this.d = i;
    }

    public final int d;

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // Mode 0 casts both arguments to Element; any other mode casts them to WebvttCueInfo.
        switch (this.d) {
            case 0:
                return WebvttCueParser.Element.a((WebvttCueParser.Element) obj, (WebvttCueParser.Element) obj2);
            default:
                return WebvttSubtitle.a((WebvttCueInfo) obj, (WebvttCueInfo) obj2);
        }
    }
}
