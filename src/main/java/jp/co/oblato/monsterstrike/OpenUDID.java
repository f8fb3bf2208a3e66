/*
 * Builds and caches a device identifier for the process, and derives app-scoped hashes from it.
 * syncContext must run first. It reads the Android ID, through another installed package's context
 * when it can, and stores either "ANDROID:" plus the MD5 of the device model plus that ID, or the
 * MD5 of a random UUID. getCorpUDID then hashes the suffix, a dot and the cached value; called
 * before syncContext, it hashes the text "null" in place of the value.
 */
package jp.co.oblato.monsterstrike;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class OpenUDID
{
	private static String openUdid;
	
	/**
	 * Returns the MD5 digest as 32 uppercase hex characters. Each byte below 0x10 gets a leading
	 * zero, so byte 0x0a becomes "0A" rather than "A".
	 */
	private static String md5Hex(final String p_str)
	{
		MessageDigest md = null;
		
		try
		{
			md = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		
		md.update(p_str.getBytes(), 0, p_str.length());
		byte[] digest = md.digest();
		
		String hexstring = new String();
		for (int i = 0; i < digest.length; i++)
		{
			final int x = digest[i] & 0xFF;
			if (x <= 0xf)
			{
				hexstring += "0";
			}
			hexstring += Integer.toHexString(x);
		}
		
		return hexstring.toUpperCase();
	}
	
	public static String getCorpUDID(final String p_suftix)
	{
		return md5Hex(String.format("%s.%s", p_suftix, getOpenUDIDInContext()));
	}
	
	public static String getOpenUDIDInContext()
	{
		return openUdid;
	}
	
	public static void syncContext(final Context context)
	{
		if (openUdid == null)
		{
			// Falls back to the given context when the package is not installed
			Context androidContext = context;
			
			try
			{
				androidContext = context.createPackageContext("com.monsterstrike", Context.CONTEXT_IGNORE_SECURITY);
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
			
			String androidId = Settings.Secure.getString(androidContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId != null)
				androidId = androidId.toLowerCase();
			
			// An ID of 14 characters or fewer, or one equal to the single excluded value, is
			// replaced by a random UUID hash. That hash is held only in the static field, so
			// another process gets a different one.
			if (androidId == null || androidId.length() <= 14 || androidId.equals("9774d56d682e549c")) // fallback.
				openUdid = md5Hex(UUID.randomUUID().toString());
			else
				openUdid = "ANDROID:" + md5Hex(Build.MODEL) + androidId;
		}
	}
}
