/*
 * Contract for platform sign-in: starting and connecting a session, reporting its state, consuming
 * activity results and exposing the player's name and id. Here close throws no checked exception.
 */
package jp.co.oblato.monsterstrike.platformServices;

import android.app.Activity;

import java.io.Closeable;

public interface SignInBehavior extends Closeable
{
  boolean isSignedIn();
  
  boolean handleActivityResult(int requestCode, int resultCode);
  
  void startSignIn(Activity activity);
  
  boolean isAvailable();
  
  void connect();
  
  @Override
  void close();
  
  String getPlayerName();
  
  String getPlayerId();
}
