/*
 * Callback for scroll state: reaching the bottom, reaching the top, or scrolling in between.
 */
package com.raldara.tytw.interfaces;

public interface ScrollCallBack {
    void toBottom();
    void toTop();
    void toScrolling();
}
