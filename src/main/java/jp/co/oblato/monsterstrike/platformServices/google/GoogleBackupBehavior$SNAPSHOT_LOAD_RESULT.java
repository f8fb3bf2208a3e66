package jp.co.oblato.monsterstrike.platformServices.google;

/**
 * Maps open-snapshot status codes to outcome flags and an optional log message.
 */
enum GoogleBackupBehavior$SNAPSHOT_LOAD_RESULT
{
  /**
   * Only CLIENT_RECONNECT_REQUIRED sets the reconnect flag; UNDEFINED uses -1.
   */
  SUCCESS(true, 0, null),  NOT_FOUND(false, 4000, "Snapshot STATUS_STATE_KEY_NOT_FOUND"),  NETWORK_ERROR_NO_DATA(false, 4, "Snapshot STATUS_NETWORK_ERROR_NO_DATA"),  NETWORK_ERROR_STALE_DATA(false, 3, "Snapshot STATUS_NETWORK_ERROR_STALE_DATA"),  CLIENT_RECONNECT_REQUIRED(false, 2, "Snapshot STATUS_CLIENT_RECONNECT_REQUIRED", true),  UNDEFINED(false, -1, null);
  
  private final int statusCode;
  final boolean succeeded;
  final boolean reconnectRequired;
  final String message;
  
  private GoogleBackupBehavior$SNAPSHOT_LOAD_RESULT(boolean succeeded, int statusCode, String message)
  {
    this(succeeded, statusCode, message, false);
  }
  
  private GoogleBackupBehavior$SNAPSHOT_LOAD_RESULT(boolean succeeded, int statusCode, String message, boolean reconnectRequired)
  {
    this.succeeded = succeeded;
    this.statusCode = statusCode;
    this.message = message;
    this.reconnectRequired = reconnectRequired;
  }
  
  public static GoogleBackupBehavior$SNAPSHOT_LOAD_RESULT fromCode(int code)
  {
    // Linear scan over the constants; an unknown code such as 4004 gives UNDEFINED.
    for (GoogleBackupBehavior$SNAPSHOT_LOAD_RESULT result : values()) {
      if (result.statusCode == code) {
        return result;
      }
    }
    return UNDEFINED;
  }
}
