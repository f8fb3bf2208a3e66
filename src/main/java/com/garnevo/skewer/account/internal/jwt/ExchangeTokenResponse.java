/*
 * Holds a JSON reply carrying token_type and id_token; fromJson parses it with the shared Gson
 * instance, and only the id token is exposed.
 */
package com.garnevo.skewer.account.internal.jwt;

import android.support.annotation.NonNull;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.garnevo.skewer.json.XflagGson;

@SuppressWarnings("unused")
@JsonSerializable
public class ExchangeTokenResponse {
  /**
   * Package-private, so the generated adapter in this package can set it directly.
   */
  String tokenType;
  String idToken;

  public ExchangeTokenResponse() {
  }

  public static ExchangeTokenResponse fromJson(@NonNull String json) {
    return XflagGson.GSON.fromJson(json, ExchangeTokenResponse.class);
  }

  public final String getIdToken() {
    return idToken;
  }
}
