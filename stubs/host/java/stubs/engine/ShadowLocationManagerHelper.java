/* Stand-in for the engine's side of LocationManagerHelper's native methods (see stubs.Engine). */
package stubs.engine;

import jp.co.oblato.monsterstrike.LocationManagerHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.Engine;

@Implements(LocationManagerHelper.class)
public class ShadowLocationManagerHelper {

    @Implementation
    protected static void setupSingleton() {
        Engine.received("LocationManagerHelper.setupSingleton");
    }

    @Implementation
    protected static void desposeSingleton() {
        Engine.received("LocationManagerHelper.desposeSingleton");
    }
}
