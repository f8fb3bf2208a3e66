package jp.co.oblato.monsterstrike.platformServices.google;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

import jp.co.oblato.monsterstrike.platformServices.BackupBehavior;
import jp.co.oblato.monsterstrike.platformServices.PlatformService;
import jp.co.oblato.monsterstrike.platformServices.SignInBehavior;

/**
 * Google Play Games implementation over shared sign-in and backup behaviors.
 */
public class GoogleGameService
  extends PlatformService
{
  GoogleGameService(SignInBehavior signIn, BackupBehavior backup)
  {
    super(signIn, backup);
  }
  
  @Override
  public final boolean isSignedIn()
  {
    // Uses availability, not the behavior's isSignedIn, which PlatformService.isConnected uses.
    return this.signIn.isAvailable();
  }
  
  @Override
  public final String getPlayerId()
  {
    return this.signIn.getPlayerId();
  }
  
  @Override
  public final void showAchievements(Activity activity)
  {
    // Achievements go through the backup behavior because it holds the client and request code.
    this.backup.showAchievements(activity);
  }
  
  /**
   * The client that both behaviours share, for the game's own Play Games calls.
   */
  public final GoogleApiClient getApiClient()
  {
    return ((GoogleBackupBehavior) this.backup).client;
  }

  @Override
  public final String getPlayerName()
  {
    return this.signIn.getPlayerName();
  }
}
