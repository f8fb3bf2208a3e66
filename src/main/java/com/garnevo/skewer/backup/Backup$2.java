package com.garnevo.skewer.backup;

import com.garnevo.skewer.account.ManagedAccountApiCallback;
import com.garnevo.skewer.token.XflagTokenException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Upload flow: once the API returns a signed URL, PUT the bytes to storage.
 */
class Backup$2 extends ManagedAccountApiCallback<BackupUrl> {
    final Backup backup;
    final byte bytes[];
    final UploadCallback callback;

    Backup$2(Backup backup, byte[] data, UploadCallback uploadcallback)
    {
        super();
        this.backup = backup;
        bytes = data;
        callback = uploadcallback;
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
        // Blocking upload, run on the dispatcher's executor rather than the main thread.
        CloudStorage cloudstorage = new CloudStorage(backup.httpClient);
        try
        {
            // The same bytes that produced content_md5 must be sent, or storage rejects the
            // signature.
            cloudstorage.upload(response.body().requestUrl, bytes);
            callback.onSuccess();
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
        // Code 202 means the API answered but with a non-success status.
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
