/*
 * Names a billing role but declares no methods.
 */
package jp.co.oblato.monsterstrike.platformServices;

public interface InAppBillingBehavior {
}
