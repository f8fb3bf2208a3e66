package com.garnevo.skewer.backup;

import com.garnevo.skewer.account.ManagedAccountApiCallback;
import com.garnevo.skewer.token.XflagTokenException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Download flow: once the API returns a URL, fetch the backup data from storage.
 */
class Backup$1 extends ManagedAccountApiCallback<BackupUrl> {
    final Backup backup;
    final DownloadCallback callback;

    Backup$1(Backup backup, DownloadCallback downloadcallback)
    {
        super();
        this.backup = backup;
        callback = downloadcallback;
    }

    @Override
    public final void onError(Call<BackupUrl> call, XflagTokenException xflagtokenexception)
    {
        // The superclass handles the token failure before the caller is notified.
        super.onError(call, xflagtokenexception);
        callback.onFail(xflagtokenexception);
    }

    @Override
    public final void onResponse(Response<BackupUrl> response)
    {
        // Runs on the dispatcher's executor, set by the API builder, so this blocking download
        // never runs on the main thread.
        CloudStorage cloudstorage = new CloudStorage(backup.httpClient);
        try
        {
            byte[] data = cloudstorage.download(response.body().requestUrl);
            callback.onSuccess(data);
            return;
        }
        catch (XflagBackupException xflagbackupexception)
        {
            callback.onFail(xflagbackupexception);
            return;
        }
    }

    @Override
    public final void onErrorResponse(Response<BackupUrl> response)
    {
        // Code 202 means the API answered but with a non-success status, and that status goes in
        // the message.
        callback.onFail(new XflagBackupException(202, (new StringBuilder()).append("api server returns ").append(response.code()).toString()));
    }

    @Override
    public void onFailure(Call<BackupUrl> call, Throwable throwable)
    {
        // Code 2 covers network failure; any other throwable is wrapped as code 1.
        if (throwable instanceof IOException)
        {
            callback.onFail(new XflagBackupException(2, "cannot call backup api"));
            return;
        } else
        {
            callback.onFail(new XflagBackupException(1, throwable));
            return;
        }
    }
}
