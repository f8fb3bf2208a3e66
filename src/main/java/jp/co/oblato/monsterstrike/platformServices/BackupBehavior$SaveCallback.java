package jp.co.oblato.monsterstrike.platformServices;

/**
 * Reports whether a backup upload was committed.
 */
public interface BackupBehavior$SaveCallback {
    void onSaved();

    void onSaveFailed();
}
