/*
 * Holds the view that a presenter reports to: attachView sets it through StringUtils.checkNotNull,
 * and detachView clears it so async callbacks can test isViewAttached.
 */
package com.meldavel.drarero.live.presenter.base;

import android.support.annotation.NonNull;

import tv.miroro.zues.utils.StringUtils;

public abstract class BasePresenter<T> {

    protected T view;
    public void attachView(@NonNull T view) {
        this.view = StringUtils.checkNotNull(view);
    }

    public void detachView() {
        this.view = null;
    }

    public boolean isViewAttached(){
        return view != null;
    }

}
