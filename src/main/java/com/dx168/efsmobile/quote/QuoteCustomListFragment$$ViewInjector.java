/*
 * Binds the lv_quote_list view of the inflated layout into QuoteCustomListFragment.listView when
 * ButterKnife.inject runs. ButterKnife.reset clears it again, so the fragment stops holding the
 * destroyed view.
 */
package com.dx168.efsmobile.quote;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.dx168.efsmobile.R;

public class QuoteCustomListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dx168.efsmobile.quote.QuoteCustomListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_quote_list, "field 'listView'");
    target.listView = (ListView) view;
  }

  public static void reset(com.dx168.efsmobile.quote.QuoteCustomListFragment target) {
    target.listView = null;
  }
}
