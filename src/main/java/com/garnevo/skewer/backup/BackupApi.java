package com.garnevo.skewer.backup;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Both endpoints return a URL to use against storage, not the backup data itself.
 */
public interface BackupApi {

    @GET("/backups/main")
    Call<BackupUrl> getDownloadURL();

    @PUT("/backups/main")
    Call<BackupUrl> getUploadURL(@Query("game_user_id") String gameUserId,
                                 @Query("content_md5") String contentMD5);
}
