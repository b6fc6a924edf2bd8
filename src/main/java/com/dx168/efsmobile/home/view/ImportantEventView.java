/*
 * Contract between the important-events presenter and its screen: list rendering plus loading,
 * error and content states, each tagged with a load type.
 */
package com.dx168.efsmobile.home.view;

import android.content.Context;

import com.nortevio.data.ImportantEvent;

import java.util.List;

/**
 * The important-events screen as its presenter drives it; type is one of the presenter's
 * TYPE_LOAD_* values.
 */
public interface ImportantEventView {
    Context getContext();

    /**
     * isRefresh true replaces the list, false appends a following page.
     */
    void renderImportantEvents(List<ImportantEvent> importantEventList, boolean isRefresh);

    void showLoading(int type);

    void showError(int type);

    void showContent(int type);
}
