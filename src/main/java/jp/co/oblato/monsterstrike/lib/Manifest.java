/*
 * Holds a nested permission class that declares no members.
 */
package jp.co.oblato.monsterstrike.lib;

public final class Manifest {

    public static final class permission {
    }
}
