/*
 * Declares an invitation contract with a prepare step and a view display that reports show and
 * hide events through a nested callback.
 */
package jp.co.oblato.monsterstrike.invitation;

/**
 * Dispatcher to invite.
 */
public interface InvitationDispatcher {

    void prepare();

    void displayView(Runnable interstitialCallback, DisplayViewCallback displayViewCallback);

    /**
     * Callback.
     */
    interface DisplayViewCallback {

        void onShow();

        void onHide();
    }
}
