package jp.co.oblato.monsterstrike.platformServices;

public enum ServicesFactory$Platform
{
  /**
   * None selects the inert service.
   */
  Google,  None;
}
