/* Stand-in for the engine's side of RecBroadcastReceiver's native method (see stubs.Engine). */
package stubs.engine;

import jp.co.oblato.monsterstrike.RecBroadcastReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.Engine;

@Implements(RecBroadcastReceiver.class)
public class ShadowRecBroadcastReceiver {

    @Implementation
    protected void onFinishPostVideoActivity(boolean tryPost) {
        Engine.received("RecBroadcastReceiver.onFinishPostVideoActivity", tryPost);
    }
}
