package com.weldeno.moduel.floatview;

/**
 * Receives a web page's title, loading progress and whether it can go back.
 */
public interface TitleViewAction {
    void setTitle(String title);

    void setProgress(int progress, String url);

    void canGoBack(boolean canGoBack);
}
