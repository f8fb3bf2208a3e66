/*
 * Maps a platform choice to a service: Google gets a fully built Play Games service, and None gets
 * the no-op service. A null platform throws NullPointerException at the switch, as any switch on
 * an enum does.
 */
package jp.co.oblato.monsterstrike.platformServices;

import android.content.Context;

import jp.co.oblato.monsterstrike.platformServices.google.GoogleGameService;

public class ServicesFactory
{
  public static PlatformService getService(Context context, Platform platform)
  {
    switch (platform)
    {
    case Google: 
      return new GoogleGameService.Builder(context).build();
    default: 
      return new PlatformService.NullPlatformService();
    }
  }

  public enum Platform
  {
    Google,  None;
  }
}
