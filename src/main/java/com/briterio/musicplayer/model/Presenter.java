/*
 * Minimal presenter that holds one view reference, set through onTakeView, with empty create and
 * stop hooks for subclasses.
 */
package com.briterio.musicplayer.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class Presenter<T>
{
    private T mView;

    public void onTakeView(@Nullable T view)
    {
        // Passing null clears the reference, after which getView returns null.
        this.mView = view;
    }

    public T getView()
    {
        return mView;
    }

    public void onCreate(@NonNull Context context)
    {

    }

    public void onStop()
    {

    }
}
