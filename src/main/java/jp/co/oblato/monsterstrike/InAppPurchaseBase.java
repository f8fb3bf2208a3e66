/*
 * Holds the billing state as static fields: the requested SKU list, the latest inventory, the
 * target product with its receipt, and one status code. A subclass fills these fields, and the
 * getters here read price, title, description and currency from the inventory's SKU details, while
 * the getLastPurchases accessors return the receipt. Store errors and the invitation id cross into
 * native code. A separate entry point passes a parameter string to AlipayHandler.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util.Inventory;
import jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util.SkuDetails;

public abstract class InAppPurchaseBase extends Activity{
	// 購入ステータス
	public static final int IN_APP_PURCHASE_STATUS__ERROR							= -999;	// なんか問題が発生した
	public static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_CHECK_ERROR			= -994;	// 商品チェックに失敗
	public static final int IN_APP_PURCHASE_STATUS__TRANSACTION_ERROR				= -996;	// トランザクションに失敗
	public static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_ERROR			= -997;	// 購入に失敗
	public static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_CANCEL			= -998;	// 購入キャンセルされた。
	public static final int IN_APP_PURCHASE_STATUS__CALLBACK_TIMEOUT_ERROR			= -993;	// アイテム購入時のコールバックが戻ってこない
	public static final int IN_APP_PURCHASE_STATUS__INVITATION_ID_ERROR				= -995;	// プレイヤーIDが指定されてない

	/**
	 * WAIT is the initial value of mPurchaseStatus.
	 */
	public static final int IN_APP_PURCHASE_STATUS__WAIT							= 1;	// 処理本体の完了待ち
	public static final int IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK			= 2;	// プロダクトIDのチェック開始
	public static final int IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_FINISH	= 3;	// プロダクトIDのチェック完了
	public static final int IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_RECOVERY	= 4;	// プロダクトIDのチェック完了リカバリーあり
	public static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_WAIT				= 7;	// 購入本体待ち
	public static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_FINISH			= 8;	// 購入完了
	public static final int IN_APP_PURCHASE_STATUS__TRANSACTION_WAIT				= 100;	// トランザクション完了待ち
	public static final int IN_APP_PURCHASE_STATUS__TRANSACTION_FINISH				= 101;	// トランザクション完了


	// タグ
	static final String TAG = "InAppPurchase";

	// 内部的にしか使わないもの
	protected static Inventory me_inventory;
	// 問い合わせ商品IDリスト
	protected static List<String> 		additionalSkuList	= null;
	protected static Activity			me 					= null;
	protected static Context			me_context			= null;

	
	/**
	 * These fields start empty and are overwritten by each recovery found and each successful
	 * purchase.
	 */
	protected static String				targetProductId		= "";
	protected static String				targetOrderId		= "";
	protected static String				targetOriginalJson	= "";
	protected static String				targetSignature		= "";
	protected static float				targetPrice			= 0;
	protected static String				targetOriginalParam	= "";

	// 外部開示用（必要に応じてprotectedに変更）
	public static int  mPurchaseStatus						= IN_APP_PURCHASE_STATUS__WAIT;

	/**
	 * Static methods are hidden, not overridden, so a call written as
	 * InAppPurchaseBase.finishTransaction runs this empty body rather than the subclass version.
	 */
	public static void finishTransaction() {
	}
		
	public static void dispose()
	{
	}

	// public
	public static int getProductNum() {
		// Before any SKU is added the count is 0, so loops over the products do nothing.
		return additionalSkuList == null ? 0 : additionalSkuList.size();
	}
		
	public static String getProductID( int index ) {
		// Once the list exists, the index has to be in range, or ArrayList throws
		// IndexOutOfBoundsException.
		return additionalSkuList == null ? null: additionalSkuList.get( index );
	}
	
	public static void resetRequestProductId(){
		// Clears the list in place and keeps the object, so getProductNum returns 0 afterwards.
		if( additionalSkuList != null ){
			additionalSkuList.clear();
		}
	}

	// 商品追加
	public static void setProductId( String itemId ){
		// Creates the list lazily. Duplicates are not filtered, so adding the same id twice puts
		// it in the query twice.
		if( additionalSkuList == null ){
			additionalSkuList = new ArrayList<String>();
		}
		additionalSkuList.add( itemId );
	}
	
	// 購入します。
	public static void setBuyProductId( String itemId ){
		// Only records the id, which startBuyProduct reads later.
		targetProductId	= itemId;
		new StringBuilder(">>> setBuyProductID:").append(targetProductId);
	}
	
	/**
	 * Like the other static stubs, this body runs whenever the call is written through
	 * InAppPurchaseBase instead of InAppPurchase.
	 */
	public static boolean isIabService() {
		return false;
	}


	// 利用される場合は派生クラスで再定義 >------------------------------------------------------------------------------------------->
	public static void requestProductDataStart() {} 
	/**
	 * These empty bodies run for any call made through this class name; callers have to name
	 * InAppPurchase to reach the real code.
	 */
	public static void setup( Activity activity, Context ctx ) {} 
	public static void startBuyProduct() {}
	// 利用される場合は派生クラスで再定義 <-------------------------------------------------------------------------------------------

	// ステータス変更
	public static void setStatus( int newStatus ) {
		int oldStatus = mPurchaseStatus;
		mPurchaseStatus = newStatus;
		
		new StringBuilder("setStatus ").append(oldStatus).append(" -> ").append(mPurchaseStatus);
	}
	
	public static int getStatus() {
		return mPurchaseStatus;
	}
	
	public static int isProductPurchased( String itemId ) {
		// Needs a loaded inventory. Returns 1 only when the SKU has details and is owned, so an
		// owned SKU without details still returns 0.
		if( me_inventory.hasDetails( itemId ))
		{
			// リカバリーアイテムか判定
			boolean purchased = me_inventory.hasPurchase( itemId );
			return purchased == true ? 1 : 0;
		}
		else{
			return 0;
		}
	}


	public static double pickPriceValue(String p) {
		// Converts a micros string to currency units, e.g. "990000" becomes 0.99. A non-numeric
		// string throws NumberFormatException.
		double price = Double.parseDouble(p);
		return price / 1000000.0d;
	}
	
	public static double getProductPriceValue( String itemId )
	{
		// Returns 0 when the inventory has no details for the SKU.
		if( me_inventory.hasDetails( itemId ))
		{
			// SKU詳細情報の取得
			SkuDetails details = _getDetails( itemId );
			return pickPriceValue(details.getPriceMicros());
		}else{
			return 0;
		}
	}
	
	/**
	 * 通貨単位から金額の最小単位（例: 0.01）を取得します。<br>
	 * SKU詳細情報が無い場合は-1が返ります。
	 */
	public static double getDefaultFractionDigits(String itemId){
		// Starts at -1 so that a missing SKU returns -1; otherwise 1.0 is multiplied by 0.1 once
		// per default fraction digit. Two digits give about 0.01, zero digits give 1.0, and so
		// does a pseudo-currency reporting -1.
		double digit = -1;
		if( me_inventory.hasDetails( itemId )){
			Currency currency = Currency.getInstance(getProductCurrency(itemId));
			if( currency != null ){
				digit = 1.0d;
				for(int i = 0; i < currency.getDefaultFractionDigits(); i++) {
					digit *= 0.1d;
				}
			}
		}
		return digit;
	}
	
	/**
	 * "ERROR" marks a SKU without details, here and in the title, description and currency getters
	 * below.
	 */
	public static String getProductPrice( String itemId )
	{
		if( me_inventory.hasDetails( itemId ))
		{
			// SKU詳細情報の取得
			SkuDetails details = _getDetails( itemId );
			return details.getPrice();
		}else{
			return "ERROR";
		}
	}
	
	public static String getProductTitle( String itemId )
	{
		if( me_inventory.hasDetails( itemId ))
		{
			// SKU詳細情報の取得
			SkuDetails details = _getDetails( itemId );
			return details.getTitle();
		}else{
			return "ERROR";
		}
	}
	
	public static String getProductDescription( String itemId )
	{
		if( me_inventory.hasDetails( itemId ))
		{
			// SKU詳細情報の取得
			SkuDetails details = _getDetails( itemId );
			return details.getDescription();
		}else{
			return "ERROR";
		}
	}
	
	public static String getProductCurrency( String itemId )
	{
		if( me_inventory.hasDetails( itemId ))
		{
			// SKU詳細情報の取得
			SkuDetails details = _getDetails( itemId );
			// This code is passed to Currency.getInstance in getDefaultFractionDigits.
			return details.getCurrency();
		}else{
			return "ERROR";
		}
	}
	
	/**
	 * Returns null for a SKU without details; every caller shown checks hasDetails before calling.
	 */
	private static SkuDetails _getDetails( String itemId )
	{
		SkuDetails details = null;
		if( me_inventory.hasDetails( itemId )){
			details = me_inventory.skuMap.get(itemId);
		}
		return details;
	}
	
	public static String getLastPurchasesOriginalParam() {
		return targetOriginalParam;
	}
	
	/**
	 * Set only on a successful purchase, in currency units converted from micros.
	 */
	public static float getLastPurchasesPrice() {
		return targetPrice;
	}

	public static String getLastPurchasesResultJson() {
		new StringBuilder("getLastPurchasesResultJson=").append(targetOriginalJson).append(" ").append(targetOriginalJson.length());
		return targetOriginalJson;
	}
	
	public static String getLastPurchasesResultOrderId() {
		return targetOrderId;
	}
	
	public static String getLastPurchasesResultProductId() {
		return targetProductId;
	}

	public static String getLastPurchasesSignature() {
		return targetSignature;
	}

	// native
	public static native void setLastAppStoreError( int errorCode );
	public static native int getItemPriceFromProductIdStr( String productId );
	/**
	 * startBuyProduct treats both 0 and -1 from this call as having no id.
	 */
	public static native long getInvitationID();


//================================================================================
//														アリペイ
//================================================================================
	public static void startAlipayPurchase(String param) {
		// The anonymous callback adds nothing of its own; the payment uses the activity stored in
		// me, which setup assigns and dispose clears.
		AlipayCallback callback = new AlipayCallback() {
		};
		AlipayHandler.pay(me, param, callback);
	}
}
