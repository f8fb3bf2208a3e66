package net.openid.appauth;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import net.openid.appauth.internal.Logger;
import net.openid.appauth.internal.UriUtil;

/**
 * Activity that receives redirect from the OAuth 2.0 authorization flow.
 *
 * <p>Authorization requests initiate with a call to
 * {@code performAuthorizationRequest(...)} in {@link XflagAuthorizationService}.
 * Successful requests will result in navigation to this activity, having captured the
 * response URI and associated state.
 *
 * <p>The state is retrieved from the response, then the original authorization intent is recovered
 * from {@link PendingIntentStore}, and the response data is added to it and it is sent.
 */
public class XflagRedirectUriReceiverActivity extends Activity
{
  /**
   * Clock passed to the authorization response builder.
   */
  private Clock clock = SystemClock.INSTANCE;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Intent responseIntent = getIntent();
    Uri dataUri = responseIntent.getData();
    // The state parameter is the key under which performAuthorizationRequest stored the request
    // and its PendingIntent.
    String state = dataUri.getQueryParameter("state");

    AuthorizationRequest request = PendingIntentStore.getInstance().getOriginalRequest(state);
    PendingIntent completeIntent = PendingIntentStore.getInstance().getPendingIntent(state);

    // A state with no stored request forwards nothing and just closes the activity.
    if (request == null)
    {
      Logger.error("Response received for unknown request with state %s", state);
      finish();
    } else {
      Intent dataIntent;
      // The presence of the error parameter decides the branch, even when its value is empty.
      if (dataUri.getQueryParameterNames().contains("error"))
      {
        // the authorization server redirected with an error message
        String error = dataUri.getQueryParameter("error");
        AuthorizationException ex = AuthorizationException.AuthorizationRequestErrors.byString(error);
        dataIntent = AuthorizationException.fromOAuthTemplate(ex, error, dataUri.getQueryParameter("error_description"), UriUtil.parseUriIfAvailable(dataUri.getQueryParameter("error_uri"))).toIntent();
        // The extra url parameter is passed on only when present and non-empty.
        String url = dataUri.getQueryParameter("url");
        if (url != null && !url.isEmpty()) {
            dataIntent.putExtra("url", url);
        }
      } else
      {
        // build the authorization response using data captured from the browser
        // activity intent
        AuthorizationResponse response =
                (new AuthorizationResponse.Builder(request))
                        .fromUri(dataUri, clock).build();
        dataIntent = response.toIntent();
      }

      Logger.debug("Forwarding redirect");
      // Forward result to waiting auth activity
      try
      {
        // Sends with result code 0. dataIntent supplies the extras that the waiting component
        // reads.
        completeIntent.send(this, 0, dataIntent);
      } catch (PendingIntent.CanceledException ex)
      {
        // If the waiting side has canceled, the response is only logged and dropped, and finish
        // still runs.
        Logger.errorWithStack(ex, "Unable to send pending intent");
      }

      finish();
    }
  }
}
