/*
 * Process-wide registry that creates each DataProvider subclass at most once and caches it by
 * class. The first call to from fixes the application context for every provider that is created
 * later. get builds a provider through its no-argument constructor and runs onCreate before
 * caching and returning it.
 */
package com.briterio.base.model.provider;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.HashMap;

public class DataProviders {

    private static DataProviders sInstance;

    @NonNull
    public static DataProviders from(@NonNull Context context){
        // Only the first call creates the instance; later contexts are ignored, which is harmless
        // because only the application context is kept.
        if (sInstance == null){
            sInstance = new DataProviders(context);
        }
        return sInstance;
    }

    @NonNull
    public static DataProviders from(@NonNull Fragment fragment){
        return from(fragment.getActivity());
    }

    private Context mContext;
    private HashMap<Class<? extends DataProvider>, DataProvider> mDataProviders;

    private DataProviders(@NonNull Context context){
        mContext = context.getApplicationContext();
        mDataProviders = new HashMap<>();
    }



    /**
     * Callers receive null, not an exception, when the class cannot be instantiated, for example
     * when it is abstract or has no accessible no-argument constructor.
     */
    public <T extends DataProvider> T get(@NonNull Class<T> dataProvider){

        //DataProvider is already stored inside the HashMap
        if (mDataProviders.containsKey(dataProvider) && mDataProviders.get(dataProvider) != null){
            return (T)mDataProviders.get(dataProvider);
        }
        try {

            DataProvider instance = dataProvider.newInstance();
            // onCreate runs before the instance is cached, so no caller gets a provider without
            // its context.
            instance.onCreate(mContext);
            mDataProviders.put(dataProvider, instance);
            return (T)instance;
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

}
