package com.garnevo.skewer.account.internal;

import android.support.annotation.NonNull;

import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.token.XflagTokenException;

/**
 * Receives the outcome of a token request: exactly one of the two methods is expected per request.
 */
public interface XflagTokenProvider$Callback {
  void onSuccess(@NonNull XflagAccount xflagAccount);

  void onFailure(@NonNull XflagTokenException e);
}
