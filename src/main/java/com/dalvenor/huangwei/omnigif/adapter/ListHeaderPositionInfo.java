/*
 * Holds one list scroll position: the first visible row and its top offset in pixels.
 */
package com.dalvenor.huangwei.omnigif.adapter;

class ListHeaderPositionInfo {
    final FileExplorerAdapter owner;

    ListHeaderPositionInfo(FileExplorerAdapter adapter) {
        this.owner = adapter;
    }

    int firstVisiblePosition;
    int firstVisibleViewTop;
}
