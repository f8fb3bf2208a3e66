package jp.co.oblato.monsterstrike.platformServices;

import android.app.Activity;

/**
 * Do-nothing service for platforms without support. Its behaviors are null, so every inherited
 * method that would touch them is overridden.
 */
public class PlatformService$NullPlatformService extends PlatformService
{
  PlatformService$NullPlatformService()
  {
    super(null, null);
  }
  
  @Override
  public final void startSignIn(Activity activity) {}
  
  @Override
  public final void saveBackup(byte[] data) {}
  
  @Override
  public final boolean isSignedIn()
  {
    return false;
  }
  
  @Override
  public final boolean handleActivityResult(int requestCode, int resultCode)
  {
    return false;
  }
  
  @Override
  public final String getPlayerId()
  {
    // Empty strings rather than null so callers need no null checks.
    return "";
  }
  
  @Override
  public final void showAchievements(Activity activity) {}
  
  @Override
  public final String getPlayerName()
  {
    return "";
  }
  
  @Override
  public void close() {}
  
  @Override
  public final void connect() {}
  
  @Override
  public final boolean isConnected()
  {
    return false;
  }
  
  @Override
  public final void loadBackup() {}
}
