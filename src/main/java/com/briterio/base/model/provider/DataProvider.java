/*
 * Base for providers, keeping the application context handed to onCreate; getContext returns null
 * until onCreate has run.
 */
package com.briterio.base.model.provider;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class DataProvider {

    private Context mContext;

    public void onCreate(@NonNull Context context){
        // Keeps the application context rather than the caller's, so a provider outliving an
        // Activity does not hold onto it.
        mContext = context.getApplicationContext();
    }

    @NonNull
    public Context getContext(){
        return mContext;
    }

}
