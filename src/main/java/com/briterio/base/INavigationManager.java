/*
 * Contract for routing an app Uri: handle starts the target and reports whether the Uri was
 * recognised, while getIntent only builds the Intent or returns null.
 */
package com.briterio.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface INavigationManager {

    boolean handle(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle extras, View... foreignTransitions);

    @Nullable Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle extras);
}
