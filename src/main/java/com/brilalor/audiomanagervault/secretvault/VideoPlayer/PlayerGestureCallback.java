package com.brilalor.audiomanagervault.secretvault.VideoPlayer;

/**
 * Receives gestures that VideoGestureListener has already classified.
 */
public interface PlayerGestureCallback {


    /**
     * Called on a single tap.
     */
    void onTap();


    /**
     * Called for scroll action.
     * @param percent : this tells scroll movement;
     *                  positive scroll means bottom to up
     *                  negative scroll means up to bottom
     * @param side : it tells if scrolled at left or right side; 1 for the left half, 2 for the right half
     */
    void onVerticalScroll(float percent, int side);


    /**
     * Called for horizontal scroll action
     * @param side : true when scrolled from left to right,
     *               false when scrolled from right to left
     */
    void onHorizontalSeek(boolean side);
}
