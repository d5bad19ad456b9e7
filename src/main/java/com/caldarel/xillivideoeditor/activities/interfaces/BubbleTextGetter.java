/*
 * Implemented by a RecyclerView adapter that utils.FastScroller serves: the text of the bubble
 * shown beside the handle while the list is dragged to position pos.
 */
package com.caldarel.xillivideoeditor.activities.interfaces;

public interface BubbleTextGetter {
    String getTextToShowInBubble(int pos);
}
