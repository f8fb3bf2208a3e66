/*
 * Keeps one account token string in a private SharedPreferences file and reads it back as null
 * when nothing is stored. Saving writes asynchronously with apply. Clearing first checks that the
 * key exists, then removes it with a synchronous commit, so the token is off disk once
 * clearAccountToken returns.
 */
package com.garnevo.skewer.account.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class AccountPreferences {

    private SharedPreferences prefs;

    public AccountPreferences(Context context) {
        super();
        this.prefs = context.getSharedPreferences("xflag.account", Context.MODE_PRIVATE);
    }

    public final String getAccountToken() {
        return this.prefs.getString("account_token", null);
    }

    public final void saveAccountToken(@NonNull String accountToken) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("account_token", accountToken);
        editor.apply();
    }

    public final boolean hasAccountToken() {
        return this.prefs.contains("account_token");
    }

    @SuppressLint("CommitPrefEdits")
    public final void clearAccountToken() {
        if (this.hasAccountToken()) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.remove("account_token");
            editor.commit();
        }
    }
}
