/*
 * Implementations receive the four lifecycle callbacks that the screen forwards to its presenter.
 */
package com.dx168.efsmobile.presenter;

/**
 * The lifecycle calls a screen hands on to its presenter.
 */
public interface ViewPresenter {
    void onCreated();

    void onResume();

    void onPause();

    void onDestroy();
}
