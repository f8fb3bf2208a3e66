/*
 * Play Games implementation of PlatformService. Its builder makes one GoogleApiClient with Games
 * and Drive app-folder access and gives it to both the backup and sign-in behaviours, so both act
 * on the same connection. Player name and id come from the sign-in side, and achievements from the
 * backup side.
 */
package jp.co.oblato.monsterstrike.platformServices.google;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;

import jp.co.oblato.monsterstrike.googleplay.GamePreferenceHelper;
import jp.co.oblato.monsterstrike.platformServices.BackupBehavior;
import jp.co.oblato.monsterstrike.platformServices.PlatformService;
import jp.co.oblato.monsterstrike.platformServices.SignInBehavior;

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
    // Reads the sign-in behaviour's isAvailable, not its isSignedIn, which the inherited
    // isConnected uses.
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
    this.backup.showAchievements(activity);
  }
  
  /**
   * The client that both behaviours share, for the game's own Play Games calls.
   */
  public final GoogleApiClient getApiClient()
  {
    // The cast holds for services made by Builder.build, which always installs a
    // GoogleBackupBehavior. Any other backup would throw ClassCastException here.
    return ((GoogleBackupBehavior) this.backup).client;
  }

  @Override
  public final String getPlayerName()
  {
    return this.signIn.getPlayerName();
  }

  public static class Builder
    extends PlatformService.Builder
  {
    private final GoogleApiClient apiClient;

    public Builder(Context context)
    {
      super(context);

      // The client is only built here, not connected.
      this.apiClient = new GoogleApiClient.Builder(context).addApi(Games.API).addScope(Games.SCOPE_GAMES).addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER).build();
    }

    public final PlatformService build()
    {
      // Overwrites any backup or sign-in set earlier through the inherited setters.
      setBackup(GoogleBackupBehavior.getInstance(this.apiClient));
      setSignIn(GoogleSignInBehavior.getInstance(this.apiClient, new GamePreferenceHelper(this.context)));
      return new GoogleGameService(this.signIn, this.backup);
    }
  }
}
