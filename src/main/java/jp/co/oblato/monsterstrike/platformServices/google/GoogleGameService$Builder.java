package jp.co.oblato.monsterstrike.platformServices.google;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;

import jp.co.oblato.monsterstrike.googleplay.GamePreferenceHelper;
import jp.co.oblato.monsterstrike.platformServices.PlatformService;
import jp.co.oblato.monsterstrike.platformServices.PlatformService$Builder;

/**
 * Builds one GoogleApiClient that both behaviors share.
 */
public class GoogleGameService$Builder
  extends PlatformService$Builder
{
  private final GoogleApiClient apiClient;
  
  public GoogleGameService$Builder(Context context)
  {
    super(context);
    
    // Games and Drive app-folder scopes are both requested; snapshots need Drive app-folder
    // access.
    this.apiClient = new GoogleApiClient.Builder(context).addApi(Games.API).addScope(Games.SCOPE_GAMES).addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER).build();
  }
  
  public final PlatformService build()
  {
    // Any behaviors set earlier on this builder are replaced.
    setBackup(GoogleBackupBehavior.getInstance(this.apiClient));
    // The preference helper holds the stored sign-in flag that the sign-in behavior uses.
    setSignIn(GoogleSignInBehavior.getInstance(this.apiClient, new GamePreferenceHelper(this.context)));
    // Each build makes new behaviors, but all of them share the same client.
    return new GoogleGameService(this.signIn, this.backup);
  }
}
