/*
 * Stand-in for the game's native engine (not in this repository), with the shadows in
 * stubs/engine: they answer the engine's getters from the plain values below and record each call
 * the engine receives, with its arguments, for runs and tests to read.
 */
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Engine {

    /** Invitation (player) id the engine hands over. */
    public static long invitationId = 1001;
    /** Item price the engine knows for a product id. */
    public static int itemPrice = 120;

    /** Name of the Play Games snapshot the engine saves to. */
    public static String snapshotName = "save-slot-1";

    /** The account SDK's client id and client secret (at least 32 bytes) the engine hands over. */
    public static String clientId = "game-client";
    public static byte[] clientSecret = "0123456789abcdef0123456789abcdef-client".getBytes();
    /** 1 selects the account SDK's staging servers. */
    public static int xfpEnvironment = 0;

    /** Every call the engine received, oldest first: the method's name, then its arguments. */
    private static final List<Object[]> calls = new ArrayList<>();

    private Engine() {
    }

    public static synchronized void received(String method, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = method;
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
    }

    /** The arguments of the last call of that method, or null when it was not called. */
    public static synchronized Object[] last(String method) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i)[0].equals(method)) {
                return Arrays.copyOfRange(calls.get(i), 1, calls.get(i).length);
            }
        }
        return null;
    }

    public static synchronized int count(String method) {
        int count = 0;
        for (Object[] call : calls) {
            if (call[0].equals(method)) count++;
        }
        return count;
    }

    public static synchronized void reset() {
        calls.clear();
    }
}
