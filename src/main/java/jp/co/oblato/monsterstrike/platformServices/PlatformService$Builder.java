package jp.co.oblato.monsterstrike.platformServices;

import android.content.Context;

/**
 * Collects behaviors for a concrete builder; setters return this for chaining.
 */
public abstract class PlatformService$Builder
{
  protected final Context context;
  protected BackupBehavior backup;
  protected SignInBehavior signIn;
  
  public PlatformService$Builder(Context context)
  {
    // Stored as given, unlike GamePreferenceHelper which narrows to the application context.
    this.context = context;
  }
  
  public final PlatformService$Builder setBackup(BackupBehavior backup)
  {
    this.backup = backup;
    return this;
  }
  
  public final PlatformService$Builder setSignIn(SignInBehavior signIn)
  {
    this.signIn = signIn;
    return this;
  }
}
