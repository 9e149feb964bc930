/*
 * Base presenter holding its view only weakly, so a presenter that outlives its view does not keep
 * it alive. attachView with a view calls onViewAttached, and attachView with null calls
 * onViewDetached.
 */
package com.briterio.base.presenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public abstract class Presenter<T> {

    private WeakReference<T> mView;


    public Presenter(){

    }

    public final void attachView(@Nullable T view){

        mView = new WeakReference<T>(view);

        if (view != null) {

            onViewAttached(view);
        }
        else {
            onViewDetached();
        }
    }

    @Nullable
    public T getView(){
        if (mView != null) {
            // Can return null even without a detach once the view has been garbage-collected.
            return mView.get();
        }
        return null;
    }

    protected boolean isAttached() {
        return mView != null && mView.get() != null;
    }

    protected void onViewDetached() {
    }

    protected void onViewAttached(@NonNull T view){

    }

}
