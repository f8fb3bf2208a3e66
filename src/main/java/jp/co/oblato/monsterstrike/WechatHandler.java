/*
 * Each method only returns false, reporting no app installed, no message sent and no registration.
 */
package jp.co.oblato.monsterstrike;

public class WechatHandler {
    public static boolean isWXAppInstalled() {
        return false;
    }

    public static boolean sendMessage() {
        return false;
    }

    public static boolean registerApp() {
        return false;
    }
}
