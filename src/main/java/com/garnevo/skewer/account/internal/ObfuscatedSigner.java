/*
 * getKey returns the inherited key field passed through a fixed XOR mask, computed into a new
 * array on every call. XOR with the same byte undoes itself, so applying the mask to masked bytes
 * gives back the original bytes.
 */
package com.garnevo.skewer.account.internal;

import android.support.annotation.VisibleForTesting;

import com.garnevo.skewer.token.TokenSigner;

public class ObfuscatedSigner extends TokenSigner {

  /**
   * The bytes go straight to TokenSigner unchanged; the mask is applied only when getKey is
   * called, not at construction.
   */
  public ObfuscatedSigner(byte[] encodedKey) {
    super(encodedKey);
  }

  @Override
  protected final byte[] getKey() {
    // Final, so no subclass can override it and skip the mask; because applyMask writes to a new
    // array, a caller changing the result does not alter the stored key.
    return applyMask(key);
  }

  @VisibleForTesting
  private static byte[] applyMask(byte[] rawBytes) {
    final byte[] masked = new byte[rawBytes.length];

    // For a key shorter than 32 bytes, say 20, the read at index 20 throws, the catch stops the
    // work, and the result is the 20 masked bytes. A null key throws NullPointerException earlier,
    // at the array allocation, which this catch does not cover.
    try {
      // The first 32 bytes are XORed with a fixed mask, the rest is copied unchanged.
      masked[0] = (byte) ((rawBytes[0] ^ 0x70) & 0xff);
      masked[1] = (byte) ((rawBytes[1] ^ 0x8F) & 0xff);
      masked[2] = (byte) ((rawBytes[2] ^ 0x32) & 0xff);
      masked[3] = (byte) ((rawBytes[3] ^ 0x78) & 0xff);
      masked[4] = (byte) ((rawBytes[4] ^ 0x52) & 0xff);
      masked[5] = (byte) ((rawBytes[5] ^ 0x01) & 0xff);
      masked[6] = (byte) ((rawBytes[6] ^ 0xFB) & 0xff);
      masked[7] = (byte) ((rawBytes[7] ^ 0x1F) & 0xff);
      masked[8] = (byte) ((rawBytes[8] ^ 0x60) & 0xff);
      masked[9] = (byte) ((rawBytes[9] ^ 0x73) & 0xff);
      masked[10] = (byte) ((rawBytes[10] ^ 0x0D) & 0xff);
      masked[11] = (byte) ((rawBytes[11] ^ 0xDC) & 0xff);
      masked[12] = (byte) ((rawBytes[12] ^ 0x1E) & 0xff);
      masked[13] = (byte) ((rawBytes[13] ^ 0xb9) & 0xff);
      masked[14] = (byte) ((rawBytes[14] ^ 0xc6) & 0xff);
      masked[15] = (byte) ((rawBytes[15] ^ 0xda) & 0xff);
      masked[16] = (byte) ((rawBytes[16] ^ 0x23) & 0xff);
      masked[17] = (byte) ((rawBytes[17] ^ 0x7D) & 0xff);
      masked[18] = (byte) ((rawBytes[18] ^ 0x66) & 0xff);
      masked[19] = (byte) ((rawBytes[19] ^ 0xb1) & 0xff);
      masked[20] = (byte) ((rawBytes[20] ^ 0xfc) & 0xff);
      masked[21] = (byte) ((rawBytes[21] ^ 0xc4) & 0xff);
      masked[22] = (byte) ((rawBytes[22] ^ 0x87) & 0xff);
      masked[23] = (byte) ((rawBytes[23] ^ 0x9c) & 0xff);
      masked[24] = (byte) ((rawBytes[24] ^ 0x67) & 0xff);
      masked[25] = (byte) ((rawBytes[25] ^ 0xDC) & 0xff);
      masked[26] = (byte) ((rawBytes[26] ^ 0x5E) & 0xff);
      masked[27] = (byte) ((rawBytes[27] ^ 0xBC) & 0xff);
      masked[28] = (byte) ((rawBytes[28] ^ 0x78) & 0xff);
      masked[29] = (byte) ((rawBytes[29] ^ 0x4E) & 0xff);
      masked[30] = (byte) ((rawBytes[30] ^ 0xA2) & 0xff);
      masked[31] = (byte) ((rawBytes[31] ^ 0x05) & 0xff);
      // Only reached for keys of 32 bytes or more: a 40-byte key copies 8 bytes, and a 32-byte key
      // copies none.
      System.arraycopy(rawBytes, 32, masked, 32, rawBytes.length - 32);
    } catch (ArrayIndexOutOfBoundsException ignore) {
    }

    return masked;
  }
}
