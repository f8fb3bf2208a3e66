/*
 * Drives Google Play in-app billing through one static IabHelper and reports progress only by
 * writing status codes and offset store error codes into the static state of InAppPurchaseBase.
 * The expected order is setup, then requestProductDataStart to load the inventory and find an
 * unconsumed purchase, then setBuyProductId and startBuyProduct, whose listener records the
 * receipt. After that, finishTransaction queries the inventory again and consumes the first owned
 * product, and its listeners set the final status. Callers learn which step finished or failed by
 * polling getStatus.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util.IabException;
import jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util.IabHelper;
import jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util.IabResult;
import jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util.Inventory;
import jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util.Purchase;

public class InAppPurchase extends InAppPurchaseBase{
	
	// intent
	private static final int REQUEST_CODE = 826;

	// 内部的にしか使わないもの
	static Purchase targetPurchase = null;
	
	/**
	 * Null until setup and again after dispose; requestProductDataStart, startBuyProduct and
	 * finishTransaction use it without a null check, so setup has to run first.
	 */
	public static IabHelper mBillingHelper = null;

	//GoogleStore用エラーコードオフセット
	private static final int MS_PLAYSTORE_ERROR_REQUEST_BASE = 400000;

	// Java側のAPI用のエラーコード
	public static int makeMsPlaytoreErrorCode(int result)
	{
		// Shifts a raw store response into this class's error range: a response of 7 becomes
		// 400007, and -1005 becomes 399995.
		return MS_PLAYSTORE_ERROR_REQUEST_BASE + result;
	}
	
	public static void setup(Activity activity, Context ctx) {
        // dispose sets the helper to null, so the check below always builds a fresh helper and
        // startSetup runs on a new instance.
        dispose();
        me = activity;
        me_context = ctx;

        if( mBillingHelper == null )
        {
        	mBillingHelper = new IabHelper(me, "YOUR_PLAY_LICENSE_PUBLIC_KEY");
        	IabHelper.enableDebugLogging();
    	}
  
        // BillingServiceへ接続、初期化
        mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// Only failure changes the status here; on success the status is left as it was,
				// and readiness shows only through isIabService.
				if (result.isFailure())
				{ 
					setLastAppStoreError( makeMsPlaytoreErrorCode(result.getResponse()) );
					setStatus( IN_APP_PURCHASE_STATUS__ERROR );
					new StringBuilder("OnIabSetupFinishedListener result.isFailure(): ").append(result);
					return;
				}
			}
        }); 

	}

	/**
	 * Returns true only once the helper exists and its asynchronous setup has finished, so it
	 * returns false both before setup and after dispose.
	 */
	public static boolean isIabService()
	{
		// ハンドルがまだ無い？
		if( mBillingHelper == null ) return false;

		// IABヘルパーが初期化済みか確認
		return mBillingHelper.isSetupDone();
	}
	
	/**
	 * IllegalArgumentException from the helper's dispose is printed and ignored, so the handle is
	 * still set to null below.
	 */
	public static void dispose()
	{
		// this変数を無効化
		me = null;
		
		if( mBillingHelper != null )
		{
			try
			{
				// リスナー解除
				mBillingHelper.dispose();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
		
		// ハンドルを開放
		mBillingHelper = null;

	}

	//-----------------------------------------------------------------------------------------------------------
	// 商品情報リクエスト
	public static void requestProductDataStart() {
		try{
			// セットアップに失敗している場合は何もしない
			if( getStatus() == IN_APP_PURCHASE_STATUS__ERROR )
			{
				// A failed setup leaves the status at ERROR, so no query is made and the status
				// stays ERROR.
				return;
			}

			// エラーコードリセット
			setLastAppStoreError( 0 );
			
			setStatus( IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK );

			// インベントリ取得
			me_inventory = mBillingHelper.queryInventory(
					true,
					additionalSkuList);			// アイテムリスト

		} catch (IabException e) {
			// The wrapped result's response code is offset, and me_inventory keeps whatever it
			// held before.
			setLastAppStoreError( makeMsPlaytoreErrorCode(e.getResult().getResponse()) );
			e.printStackTrace();
			setStatus( IN_APP_PURCHASE_STATUS__PRODUCT_ID_CHECK_ERROR );
			return;
		}

		// A null inventory counts as a finished check with nothing to recover.
		if( me_inventory == null )
		{
			setStatus( IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_FINISH );
			return;
		}
		
		// Walks the requested SKUs in list order and stops at the first one the inventory shows as
		// owned. For example, with the list [a, b] and both owned, targetProductId becomes a, the
		// status becomes RECOVERY, and b is not recorded.
		for ( int i = 0; i < getProductNum(); i++)
		{
			// 商品ID取得
			String itemId = getProductID(i);
			
			// 購入済みアイテムがある場合は、リカバリー対象として保持する。
			if (me_inventory.hasPurchase(itemId))
			{
				// ダウンロード済みアイテムの取得
				targetProductId				= itemId;
				setStatus( IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_RECOVERY );
				// The order id, original JSON and signature go into the shared fields that the
				// getLastPurchases accessors return.
				Purchase purchase = me_inventory.getPurchase(itemId);
				targetOrderId = purchase.getOrderId();
				targetOriginalJson = purchase.getOriginalJson();
				targetSignature = purchase.getSignature();
				new StringBuilder("requestProduct find recovery item : ").append(itemId).append(" :orderId:").append(targetOrderId);
				new StringBuilder("oiginalJson : ").append(targetOriginalJson);
				new StringBuilder("Signature   : ").append(targetSignature);
				return;
			}
		}

		// ダウンロード済みアイテムが一個もない場合に、ここに来る。
		setStatus( IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_FINISH );
	}

	// 購入開始
	public static void startBuyProduct() {
		new StringBuilder(">>>>>> startBuyProductID start : itemId=").append(targetProductId);
		
		// ステータス変更
		setStatus( IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_WAIT );
		
		// The status is BUY_WAIT from here until the invitation check or the purchase listener
		// replaces it; the flow itself is launched on the UI thread.
		me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				// 購入ＩＤ等を返したい場合は、購入開始時に以下を設定し紐付いて返ってくるようにします。
				long invitationId = getInvitationID();

				// The native invitation id becomes the developer payload string. Both 0 and -1 set
				// INVITATION_ID_ERROR and launch no flow.
				if( invitationId == 0 || invitationId == -1 )
				{
					setStatus( IN_APP_PURCHASE_STATUS__INVITATION_ID_ERROR );
					return;
				}
				String invitationIdStr = String.valueOf(invitationId);

				// The "inapp" type selects a one-time product rather than a subscription.
				mBillingHelper.launchPurchaseFlow(me,
								 targetProductId,
								 "inapp",
								 mPurchaseFinishedListener,
								 invitationIdStr);
                }
            });
	}

	// BillingServiceのコールバック登録
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		//BillingServiceからの応答を受け取るリスナー。
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// キャンセル・失敗・成功で分岐（-1005はユーザーキャンセル）
			if (-1005 == result.getResponse())
			{
				// A cancel sets no store error code, unlike the failure branch below.
				setStatus( IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_CANCEL );
				new StringBuilder("onIabPurchaseFinished canceled: ").append(result);
			}
			else if (result.isFailure())
			{
				setLastAppStoreError( makeMsPlaytoreErrorCode(result.getResponse()) );
				setStatus( IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_ERROR );
				new StringBuilder("onIabPurchaseFinished result.isFailure(): ").append(result);
				return;
			}
			else
			{
				// On success the receipt fields are replaced, and the price is read from the
				// cached SKU details in micros; a product with no details gives a price of 0.
				targetOrderId					= purchase.getOrderId();
				targetOriginalJson				= purchase.getOriginalJson();
				targetSignature					= purchase.getSignature();
				targetPrice 					= (float)getProductPriceValue(targetProductId);
				new StringBuilder("onQueryInventoryFinished find recovery item : ").append(targetProductId).append(" :orderId:").append(targetOrderId);
				new StringBuilder("oiginalJson : ").append(targetOriginalJson);
				new StringBuilder("Signature   : ").append(targetSignature);
				new StringBuilder("targetPrice   : ").append(targetPrice);
				setStatus( IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_FINISH );
			}
		}
	};
	
	// 決済
	public static void finishTransaction() {
		
		// Without SKU details for the target, nothing happens and the status is left unchanged.
		if(me_inventory.hasDetails( targetProductId ))
		{
			new StringBuilder("targetProductId:").append(targetProductId);
			
			// ステータス変更
			setStatus( IN_APP_PURCHASE_STATUS__TRANSACTION_WAIT );
			me.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	// 商品情報の取得
	            	List<String> additionalSkuList = new ArrayList<String>();
	    			// The query is limited to the one target SKU, using a local list that is
	    			// separate from the shared additionalSkuList.
	    			additionalSkuList.add( targetProductId );
	    			mBillingHelper.queryInventoryAsync(additionalSkuList, mGotInventoryListener);
	            }
	            });
		}
	}

	// BillingServiceのコールバック登録
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		//BillingServiceからの応答を受け取るリスナー。
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if ( result.isFailure() )
			{
				setLastAppStoreError( makeMsPlaytoreErrorCode(result.getResponse()) );
				setStatus( IN_APP_PURCHASE_STATUS__ERROR );
				new StringBuilder("onQueryInventoryFinished > result.isFailure(): ").append(result);
				return;
			}
			// The fresh inventory replaces the shared one, so later price and title lookups read
			// from it.
			me_inventory = inventory;

			// アイテム情報から商品リストを検索し、Productと一致する商品IDを抽出
			for ( int i = 0; i < getProductNum(); i++)
			{
				// Consumes the first owned SKU in the requested list, which also overwrites
				// targetProductId. If none is owned, the method returns and the status stays
				// TRANSACTION_WAIT.
				String itemId = getProductID(i);
				// 購入済みか調べる。
				if (me_inventory.hasPurchase(itemId))
				{
					targetProductId	= itemId;
					targetPurchase = me_inventory.getPurchase(targetProductId);
				
					new StringBuilder("consumeAsync targetPurchase:").append(targetPurchase);
					mBillingHelper.consumeAsync(targetPurchase, mConsumeFinishedListener);
		 
					return;
				}
			}
		}
	};

	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// 消耗アイテムの消費を知らせるリスナー
		@Override
		public void onConsumeFinished(IabResult result) {
			// A successful consume is the only path to TRANSACTION_FINISH.
			if( result.isSuccess() )
			{		
				setStatus( IN_APP_PURCHASE_STATUS__TRANSACTION_FINISH );
			}
			else
			{		
				setLastAppStoreError( makeMsPlaytoreErrorCode(result.getResponse()) );
				new StringBuilder(">>> onConsumeFinished error end result:").append(result);
				setStatus( IN_APP_PURCHASE_STATUS__TRANSACTION_ERROR );
			}
		}
	};

}
