package jp.co.oblato.monsterstrike.platformServices;

/**
 * Receives downloaded backup bytes; the failure path also gets a possibly empty array.
 */
public interface BackupBehavior$LoadCallback {
    void onLoaded(byte[] data);

    void onLoadFailed(byte[] data);
}
