package jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util;

/**
 * Exception thrown when Base64 input cannot be decoded.
 */
public class Base64DecoderException extends Exception {
	/**
	 * This no-message form leaves getMessage() returning null.
	 */
	public Base64DecoderException(){}
	public Base64DecoderException(String s) {
        super(s);
    }
}
