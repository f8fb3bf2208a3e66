/*
 * Holds one eagerly created instance, reachable only through getInstance because the constructor
 * is private.
 */
package jp.co.oblato.monsterstrike;

/**
* The region callback
*/
public class RegionCallback extends RegionCallbackBase
{
	private static RegionCallback instance = new RegionCallback();
	
	private RegionCallback()
	{

	}
	
	public static RegionCallback getInstance()
	{
		return instance;
	}
}
