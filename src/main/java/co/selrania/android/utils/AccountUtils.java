/*
 * Collects the distinct names of device accounts that match Android's email address pattern. When
 * GET_ACCOUNTS is not granted to the caller or this app, it returns an empty set without querying
 * any accounts.
 */
package co.selrania.android.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import java.util.HashSet;
import java.util.regex.Pattern;

public class AccountUtils {
    @NonNull
    @RequiresPermission(conditional = true, value = "android.permission.GET_ACCOUNTS")
    public static HashSet<String> getEmailAddresses(@NonNull Context context) {
        // skip if not enabled
        if (context.checkCallingOrSelfPermission( Manifest.permission.GET_ACCOUNTS ) != PackageManager.PERMISSION_GRANTED) {
            return new HashSet<>(0);
        }

        HashSet<String> emails = new HashSet<>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        Account[] accounts = AccountManager.get( context ).getAccounts();
        for (Account account : accounts) {
            // Only names that fully match the email pattern are kept; accounts of different types
            // that share a name end up as one entry in the set.
            if (emailPattern.matcher( account.name ).matches()) {
                if (!emails.contains( account.name )) {
                    emails.add( account.name );
                }
            }
        }

        return emails;
    }
}
