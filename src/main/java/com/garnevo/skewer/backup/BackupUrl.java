/*
 * Holds the backup API reply: a storage URL and a user id.
 */
package com.garnevo.skewer.backup;

import com.github.gfx.static_gson.annotation.JsonSerializable;

@JsonSerializable
public class BackupUrl {

    String requestUrl;
    String userId;

}
