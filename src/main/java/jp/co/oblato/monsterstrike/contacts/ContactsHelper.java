/*
 * Holds one check state that starts as OFF. Callers read it through getState and move it between
 * OFF, ON and CHEKING with the three mark methods.
 */
package jp.co.oblato.monsterstrike.contacts;

public class ContactsHelper {
	private ContactsDispatcher.CheckState state = ContactsDispatcher.CheckState.OFF;
	private static final String TAG = ContactsHelper.class.getSimpleName();

	public final ContactsDispatcher.CheckState getState() {
		return state;
	}

	public final void markOff() {
		state = ContactsDispatcher.CheckState.OFF;
	}

	public final void markOn() {
		state = ContactsDispatcher.CheckState.ON;
	}

	public final void markChecking() {
		state = ContactsDispatcher.CheckState.CHEKING;
	}
}
