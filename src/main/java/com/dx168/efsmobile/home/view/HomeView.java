/*
 * Contract the home screen implements so HomePresenter can push it activities, the dynamic list,
 * custom categories and quote updates, and read its Context.
 */
package com.dx168.efsmobile.home.view;

import android.content.Context;

import com.nortevio.data.DxActivity;
import com.nortevio.quotation.Category;
import com.nortevio.quotation.Quote;

import java.util.List;

/**
 * 首页
 */
public interface HomeView {
    void renderDynamicList(List<String> dynamicList);

    //渲染数据的功能
    void renderDxActivities(List<DxActivity> activityList);

    //自选行情刷新
    void renderQuoteChanged(Quote quote);

    void renderQuoteCustome(List<Category> list);
    //首页上下文对象
    Context getContext();
}
