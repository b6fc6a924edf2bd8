/*
 * Binds four views from the fragment's layout to fields of ImportantEventFragment, and clears them
 * again. inject looks up each id in source through the finder, casts the view to the field's type
 * and assigns it. reset undoes inject by setting the same four fields to null.
 */
package com.dx168.efsmobile.home;

import android.view.View;

import butterknife.ButterKnife;

import com.cmad.swipe.SwipeRefreshLayout;
import com.dx168.efsmobile.R;

import fc.com.recycleview.library.FcRecycleView;

import ru.norderix.progressswitcher.ProgressWidget;

public class ImportantEventFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dx168.efsmobile.home.ImportantEventFragment target, Object source) {
    View view;
    // The string names the field for ButterKnife's error message when the id is missing from
    // source.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'fcRecycleView'");
    target.fcRecycleView = (FcRecycleView) view;
    view = finder.findRequiredView(source, R.id.progress_widget, "field 'progressWidget'");
    target.progressWidget = (ProgressWidget) view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) view;
    // The empty-view container is also a SwipeRefreshLayout, so it takes the same cast as the main
    // one.
    view = finder.findRequiredView(source, R.id.swipe_container_empty_view, "field 'swipeRefreshLayoutEmptyView'");
    target.swipeRefreshLayoutEmptyView = (SwipeRefreshLayout) view;
  }

  public static void reset(com.dx168.efsmobile.home.ImportantEventFragment target) {
    target.fcRecycleView = null;
    target.progressWidget = null;
    target.swipeRefreshLayout = null;
    target.swipeRefreshLayoutEmptyView = null;
  }
}
