package com.garnevo.skewer.backup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only retention: it marks the allowed int codes and does not exist at runtime.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface XflagBackupException$BackupErrorCode {}
