/*
 * Starts an Activity and, when views are passed on API 21 or later, adds a shared-element scene
 * transition built from those views' transition names.
 */
package com.briterio.base.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class ActivityUtil {

    public static void startActivity(@NonNull Context context, @NonNull Intent intent, View... views){

        // Only this branch casts context to Activity, so callers passing views on API 21 or later
        // must pass an Activity; a plain Context there throws ClassCastException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && views != null && views.length > 0){

            // Prepare pairs of views and transition names
            ArrayList<Pair<View, String>> pairs = new ArrayList<>();
            if(views != null){
                for (View v : views) {
                    // Null views and views without a transition name are skipped; if none remain,
                    // the transition animation is still requested with no shared elements.
                    if(v != null && !TextUtils.isEmpty(v.getTransitionName())){
                        pairs.add(new Pair<>(v, v.getTransitionName()));
                    }
                }
            }
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity)context, pairs.toArray(new Pair[pairs.size()]));
            context.startActivity(intent, options.toBundle());
        }
        else {
            context.startActivity(intent);
        }

    }

}
