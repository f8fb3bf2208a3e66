/*
 * Empty abstract base type that RegionCallback extends.
 */
package jp.co.oblato.monsterstrike;

public abstract class RegionCallbackBase
{
}
