/*
 * Base Activity for Google Play in-app billing through the bound IInAppBillingService (API version
 * 3). onCreate binds the service, and the ServiceConnection stores it in mService. Each request
 * method does nothing while mService is null. A purchase launches the store's buy intent, and
 * onActivityResult turns the returned extras into onTransactionSuccess or onTransactionFailure.
 * Product detail queries, owned item queries and consumes each run on a new Thread. Their
 * callbacks (onProductInfoReceived, onProductInfoSuccess, onProductInfoFailure, onQueryOwnedItem,
 * onFinishQueryOwnedItem) therefore run off the main thread. Subclasses override the empty
 * protected hooks to receive results.
 */
package jp.zalvino;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingActivity extends Activity {

	//
	// 状態（ユーザーに結果を返す）
	//

	// 購入成功
	public static int STATUS_OK = 0;

	// 購入キャンセル（あるいは未購入）
	public static int STATUS_CANCELLED = 1;

	// その他の理由
	public static int STATUS_UNKNOWN = 2;

	//
	// 結果コード（billing middlewere return value
	//

	// 購入成功（購入状態が回ってくる）
	public static int RESULT_OK = 0;

	// ユーザーがキャンセルを選択した
	public static int RESULT_USER_CANCELED = 1;

	// サービスが利用できない
	public static int RESULT_SERVICE_UNAVAILABLE = 2;

	// Billingが利用できない
	public static int RESULT_BILLING_UNAVAILABLE = 3;

	// 商品が利用できない
	public static int RESULT_ITEM_UNAVAILABLE = 4;

	// 開発者エラー
	public static int RESULT_DEVELOPER_ERROR = 5;

	// 不明なエラー
	public static int RESULT_ERROR = 6;

	// すでに所有している商品
	public static int RESULT_ITEM_ALREADY_OWNED = 7;

	// 所有していない商品を消費しようとした
	public static int RESULT_ITEM_NOT_OWNED = 8;

	// おかしい
	public static int RESULT_ERROR_UNKNOWN = -1;

	/**
	 * Called once for each product parsed from a successful getSkuDetails response, on the thread
	 * that ran the query. micros comes from price_amount_micros and is 0 when that field is
	 * absent.
	 */
	protected void onProductInfoReceived(String productId, String price, long micros, String currency, String title, String description) {
		outputDebugMessage("product a : " + productId + " : " + price + " : " + String.valueOf(micros) + " : " + currency + " : " + title + " : " + description);
	}

	/**
	 * Called on the query thread after every parsable product in a RESULT_OK response has gone
	 * through onProductInfoReceived.
	 */
	protected void onProductInfoSuccess() {
	}

	/**
	 * Called on the query thread when getSkuDetails returns a code other than RESULT_OK. It is not
	 * called when the bundle is null or the remote call throws.
	 */
	protected void onProductInfoFailure() {
	}

	/**
	 * Receives a finished purchase. receipt is the raw purchase JSON, and purchaseToken is the
	 * value later passed to consumeItem.
	 */
	protected void onTransactionSuccess(String productId, String receipt, String signature, String purchaseToken) {
	}

	/**
	 * status is STATUS_OK whenever the purchase screen returned Activity.RESULT_OK, even when the
	 * billing code reports an error. result then carries that code. For other activity results,
	 * result is 0.
	 */
	protected void onTransactionFailure(int status, int result) {
	}

	protected void onTransactionRestore() {

	}

	// デバッグ用にメッセージを出力するところ
	protected void outputDebugMessage(String message) {
	}

	/**
	 * Called once for each owned purchase on the query thread, with the same argument meanings as
	 * onTransactionSuccess.
	 */
	protected void onQueryOwnedItem(String productId, String receipt, String signature, String purchaseToken) {
	}

	/**
	 * Called on the query thread when queryOwnedItem is done: after success, after a non-OK or
	 * null response, or after a RemoteException.
	 */
	protected void onFinishQueryOwnedItem() {

	}

	/**
	 * 商品を購入
	 *
	 * @param identifier
	 * @param request
	 */
	public void purchase(String identifier, String request) {

		outputDebugMessage(">   purchase product  : " + identifier + " : " + getPackageName());
		outputDebugMessage(">   developer payload : " + request);

		try {
			if (mService != null) {
				// request travels as the developer payload. The product type is always "inapp".
				// Nothing happens until the service is bound.
				Bundle buyIntentBundle = mService.getBuyIntent(BILLING_SERVICE_VER, getPackageName(), identifier, "inapp", request);

				if (null != buyIntentBundle) {

					PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);

					try {
						// Opens the store's purchase screen. Its outcome comes back through
						// onActivityResult with request code ACTIVITY_RESULT_PURCHASE (1001).
						startIntentSenderForResult(pendingIntent.getIntentSender(),
								ACTIVITY_RESULT_PURCHASE, new Intent(),
								Integer.valueOf(0), Integer.valueOf(0),
								Integer.valueOf(0));

					} catch (IntentSender.SendIntentException e) {
						outputDebugMessage("> PURCHASE ERROR");
						outputDebugMessage(e.getMessage());

					}
				}

				outputDebugMessage(">   purchase product 7");
			}

		} catch (RemoteException e) {

		}
	}

	
	/**
	 *
	 * @param data
	 */
	private void completeTransaction(String data, String signature) {

		// Parses the purchase JSON. Each field read here must be present, or getString throws and
		// onTransactionSuccess is skipped. Only productId and purchaseToken are passed on, along
		// with the raw data and signature.
		try {
			outputDebugMessage("PURCHASE  : " + data);
			outputDebugMessage("SIGNATURE : " + signature);

			JSONObject jo = new JSONObject(data);
			String orderId = jo.getString("orderId");       // ORDER ID
			String productId = jo.getString("productId"); // 商品ID
			String packageName = jo.getString("packageName"); // PACKAGE NAME
			String purdate = jo.getString("purchaseTime");  // 購入時刻
			String state = jo.getString("purchaseState");   // 課金状態
			String payload = jo.getString("developerPayload"); // デベロッパーペイロード
			String getoken = jo.getString("purchaseToken"); // トークン（コンシューム用ID）
			onTransactionSuccess(productId, data, signature, getoken);
		} catch (JSONException e) {
			outputDebugMessage("Failed to parse purchase data.");
		}
	}

	/**
	 * Token of the consume in progress. The worker thread reads it and sets it back to null once
	 * the remote call returns or throws.
	 */
	String mConsume;

	/**
	 * コンシュームする
	 *
	 * @param token
	 */
	public void consumeItem(String token) {

		// Consumes by token on a new thread, so the remote call stays off the caller's thread. The
		// returned code is only logged, and no hook reports it.
		if (mService != null) {

			mConsume = token;

			outputDebugMessage("CONSUME PRODUCT : " + mConsume);

			final Runnable r = new Runnable() {
				public void run() {

					try {
						int response = mService.b(BILLING_SERVICE_VER,
								getPackageName(), mConsume);
						outputDebugMessage(" consume : " + String.valueOf(response));
					} catch (RemoteException e) {
					}
					mConsume = null;
				}
			};
			new Thread(r).start();
		}
	}

	/**
	 * Reads owned in-app purchases on a new thread and reports each one through onQueryOwnedItem.
	 * Only the first page is read; the continuation token is logged.
	 */
	protected void queryOwnedItem() {
		if (mService != null) {
			final Runnable r = new Runnable() {
				public void run() {
					try {
						Bundle ownedItems = mService.getPurchases(BILLING_SERVICE_VER, getPackageName(), "inapp", null);

						// The three lists are read only when RESPONSE_CODE equals RESULT_OK (0).
						if (ownedItems != null && ownedItems.getInt(RESPONSE_CODE) == RESULT_OK) {
							ArrayList<String> ownedItemList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_ITEM_LIST);
							ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
							ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
							String continuationToken = ownedItems.getString(RESPONSE_INAPP_CONTINUATION_TOKEN);

							analyzeOwnedItem(ownedItemList, purchaseDataList, signatureList);

							outputDebugMessage(" continuation token : "+continuationToken);
						}
					} catch (RemoteException e) {
					}

					// Runs after both outcomes, so subclasses get a completion signal even when
					// nothing was reported.
					onFinishQueryOwnedItem();
				}
			};
			new Thread(r).start();
		}
	}

	/**
	 * Walks the three parallel lists by index, bounded by purchaseDataList's size. An entry whose
	 * JSON lacks productId or purchaseToken is logged and skipped.
	 */
	private void analyzeOwnedItem(ArrayList<String> ownedItemList, ArrayList<String> purchaseDataList, ArrayList<String> signatureList) {
		for (int i = 0; i < purchaseDataList.size(); ++i) {
			String purchaseData = purchaseDataList.get(i);
			String ownedItem = ownedItemList.get(i);
			String signature = signatureList.get(i);

			outputDebugMessage(String.valueOf(i) + " purchaseData : " + purchaseData);
			outputDebugMessage(String.valueOf(i) + " purchaseItem : " + ownedItem);
			outputDebugMessage(String.valueOf(i) + "    signature : " + signature);

			JSONObject jo;
			try {
				jo = new JSONObject(purchaseData);

				String productId = jo.getString("productId");// 商品ID

				String getoken = jo.getString("purchaseToken"); // トークン（コンシューム用ID）
				onQueryOwnedItem(productId, purchaseData, signature, getoken);
			} catch (JSONException e) {
				outputDebugMessage("Failed to parse purchase data.");
			}
		}
	}

	/**
	 * SKU bundle handed to the worker thread for getSkuDetails.
	 */
	Bundle mQuery;
	/**
	 * Outcome of the last product query. It holds -1 while the query is pending, and stays -1 if
	 * the bundle was null or the call threw. Otherwise it holds a STATUS_ value.
	 */
	int mProductInfoResponce;

	/**
	 * Queries product details on a new thread and does nothing when the service is unbound or skus
	 * is null. Callers can poll getProductInfoGetterResult or wait for onProductInfoSuccess or
	 * onProductInfoFailure.
	 */
	protected void requestPurchaseItemList(Bundle skus) {

		if (mService != null && skus != null) {
			outputDebugMessage(">   QUERY ITEM LIST ");
			mQuery = skus;
			// Reset before the thread starts, so a caller polling right after this call sees -1
			// rather than the previous result.
			mProductInfoResponce = -1;
			final Runnable r = new Runnable() {
				public void run() {

					outputDebugMessage(">   QUERY ITEM LIST START ");

					try {
						Bundle skuDetails = mService.getSkuDetails(
								BILLING_SERVICE_VER, getPackageName(), "inapp", mQuery);

						if (skuDetails != null) {
							int response = skuDetails.getInt(RESPONSE_CODE);
							outputDebugMessage(">   RESPONSE_CODE - " + String.valueOf(response));

							if (response == RESULT_OK) {
	
								// 商品情報の受信
								ArrayList<String> responseList
										= skuDetails.getStringArrayList(RESPONSE_DETAILS_LIST);

								analyzePurchaseItemList(responseList);
								mProductInfoResponce = STATUS_OK;
								onProductInfoSuccess();
	
							} else {
								// Example: response 1 keeps STATUS_CANCELLED, while response 3 is
								// logged and becomes STATUS_UNKNOWN. Both then call
								// onProductInfoFailure.
								mProductInfoResponce = STATUS_CANCELLED;
								if (response != RESULT_USER_CANCELED) {
									outputDebugMessage("getSkuDetails error " + String.valueOf(response));
									mProductInfoResponce = STATUS_UNKNOWN;
								}
								onProductInfoFailure();
							}
						}
					} catch (RemoteException e) {
						outputDebugMessage(">   requestPurchaseItemList - " + e.getMessage());
					}
				}
			};

			new Thread(r).start();
		}
	}

	public int getProductInfoGetterResult() {
		return mProductInfoResponce;
	}

	/**
	 * An entry without productId or price throws JSONException and is skipped without a log.
	 * Currency, title and description default to empty strings via optString, and micros defaults
	 * to 0.
	 */
	private void analyzePurchaseItemList(ArrayList<String> responseList) {
		// 商品情報の解析
		if (null != responseList) {
			for (String thisResponse : responseList) {
				JSONObject object;
				try {
					object = new JSONObject(thisResponse);
					if (null != object) {
						// 初期化
						String productId = null;

						// 製品IDを取得
						productId = object.getString("productId");

						// 課金額を取得
						String mony = object.getString("price");
						long micros = object.optLong("price_amount_micros");
						String currency = object.optString("price_currency_code");
						String title = object.optString("title");
						String description = object.optString("description");

						// アクティビティに処理を依頼
						onProductInfoReceived(productId, mony, micros, currency, title, description);
					}
				} catch (JSONException e) {
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Clears any leftover consume token before binding. mService stays null, so every request
		// is ignored until onServiceConnected runs.
		mConsume = null;
		// サービスとのバインドをする
		bindToMarketBillingService();
	}

	/**
	 * サービスとのバインド処理
	 */
	private void bindToMarketBillingService() {
		// setPackage makes the bind intent explicit and points it at the Play Store app's billing
		// service.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		outputDebugMessage("> IzPurchasableActivity::onDestroy");

		super.onDestroy();
		// Unbinds only while connected. After onServiceDisconnected has cleared mService,
		// unbindService is not called.
		if (mService != null) {
			unbindService(mServiceConn);
		}
	}

	/**
	 * サービスとの接続コネクタ
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {

		// サービス開始
		public void onServiceConnected(ComponentName name,
									   IBinder service) {

			outputDebugMessage("service start");

			// Wraps the binder in the AIDL proxy. From here on, purchase, query and consume
			// requests are sent.
			mService = IInAppBillingService.Stub.asInterface(service);

		}

		// サービス終了
		public void onServiceDisconnected(ComponentName name) {
			outputDebugMessage("service disconnected");

			// Cleared on disconnect, so later requests are skipped instead of using the dropped
			// binder.
			mService = null;
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		outputDebugMessage("@onActivityResult - REQ:" + String.valueOf(requestCode) + "RES:" + String.valueOf(resultCode));

		switch (requestCode) {

			case ACTIVITY_RESULT_PURCHASE:

				if (resultCode == Activity.RESULT_OK) {
					// A missing RESPONSE_CODE extra defaults to 0, the same as RESULT_OK. Success
					// then depends only on purchase data being present.
					int responseCode = data.getIntExtra(RESPONSE_CODE, 0);
					String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
					String signature = data.getStringExtra(RESPONSE_SIGNATURE);

					outputDebugMessage(">   response : " + String.valueOf(responseCode) + " : " + purchaseData + " : " + signature);
					outputDebugMessage("OK 1");

					if (responseCode == RESULT_OK) {
						// Successful purchase
						if (purchaseData != null) {
							completeTransaction(purchaseData, signature);
						} else {
							outputDebugMessage(">    purchase data is not contained.");
							onTransactionFailure(STATUS_OK, RESULT_ERROR_UNKNOWN);
						}
					} else if (responseCode == RESULT_USER_CANCELED) {
						outputDebugMessage("RESULT_USER_CANCELED");
						onTransactionFailure(STATUS_OK, RESULT_USER_CANCELED);
					} else if (responseCode == RESULT_BILLING_UNAVAILABLE) {
						outputDebugMessage("RESULT_BILLING_UNAVAILABLE");
						onTransactionFailure(STATUS_OK, RESULT_BILLING_UNAVAILABLE);
					} else if (responseCode == RESULT_DEVELOPER_ERROR) {
						outputDebugMessage("RESULT_BILLING_UNAVAILABLE");
						onTransactionFailure(STATUS_OK, RESULT_ITEM_UNAVAILABLE);
					} else if (responseCode == RESULT_ERROR) {
						outputDebugMessage("RESULT_ERROR");
						onTransactionFailure(STATUS_OK, RESULT_ERROR);
					} else if (responseCode == RESULT_ITEM_ALREADY_OWNED) {
						outputDebugMessage("RESULT_ITEM_ALREADY_OWNED");
						onTransactionFailure(STATUS_OK, RESULT_ITEM_ALREADY_OWNED);
					} else if (responseCode == RESULT_ITEM_NOT_OWNED) {
						outputDebugMessage("RESULT_ITEM_NOT_OWNasED");
						onTransactionFailure(STATUS_OK, RESULT_ITEM_NOT_OWNED);
					} else {
						onTransactionFailure(STATUS_OK, RESULT_ERROR_UNKNOWN);
					}
					outputDebugMessage("OK 2");
				} else if (resultCode == 0) {

					// 0 is the value of Activity.RESULT_CANCELED, returned when the user backs out
					// of the purchase screen.
					onTransactionFailure(STATUS_CANCELLED, 0);
				} else {
					// Purchase failed

					onTransactionFailure(STATUS_UNKNOWN, 0);
				}
				break;
		}
	}

	// 使うAPIバージョン
	private static int BILLING_SERVICE_VER = 3;

	// レスポンスコード
	private static String RESPONSE_CODE = "RESPONSE_CODE";

	// 署名
	private static String RESPONSE_SIGNATURE = "INAPP_DATA_SIGNATURE";
	// 購入データ
	private static String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	// 商品リスト取得用
	private static String RESPONSE_INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	/**
	 * Keys for the parallel data and signature lists and for the paging token in the getPurchases
	 * bundle.
	 */
	private static String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static String RESPONSE_INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	// 商品情報取得用
	private static String RESPONSE_DETAILS_LIST = "DETAILS_LIST";
	// 買い物用インテント
	private static String RESPONSE_BUY_INTENT = "BUY_INTENT";

	// アクティビティ戻り値（処理結果を受け取る）
	private static final int ACTIVITY_RESULT_PURCHASE = 1001;

	// Billingサービス
	IInAppBillingService mService;
}
