/*
 * Defines three check states, each paired with a fixed int code: 0, 1 and 2.
 */
package jp.co.oblato.monsterstrike.contacts;

public class ContactsDispatcher {

	public enum CheckState {
		CHEKING(0),
		ON(1), 
		OFF(2);

		private final int code;

		private CheckState(final int code) {
			this.code = code;
		}

		public final int getCode() {
			return code;
		}
	}
}
