package jp.zalvino;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdIdFetcher {
	/** LimitAdTrackingの状態 0:OFF 1:ON */
	private static int limitAdTracking = 0;
	/**
	 * Stays empty until a fetch succeeds. A failed fetch keeps the previous values.
	 */
	private static String advertisingId = "";
	private static volatile boolean fetchDone = false;
	/** The latest fetch; only its completion sets fetchDone. */
	private static AdIdTask currentTask;

	/**
	 * アドバタイジングIDを返す.
	 * この関数を呼ぶ前に AdIdFetcher.isFetchDone() で終了しているか確認する
	 * @return アドバタイジングID. GooglePlay接続に失敗した時は空文字が返る
	 */
	public static String getAdvertisingId() {
		return advertisingId;
	}

	/** AdIdFetcherの非同期検索関数
	 */
	public static void startFetch(Context context) {
		// Cleared before the task starts, so callers wait for this fetch rather than an earlier
		// one.
		fetchDone = false;
		AdIdTask adidTask = new AdIdTask(context);
		currentTask = adidTask;
		adidTask.execute();
	}
	
	/** LimitAdTrackingの状態を取得する
	 * @return int 0:OFF 1:ON
	 */
	public static int isLimitAdTracking() {
		return limitAdTracking;
	}
	
	/** 実行が終わったかどうかを判定する
	 * ユーザ側で適宜呼び出すこと
	 * @return boolean true:終った false:終ってない
	 */
	public static boolean isFetchDone() {
		return fetchDone;
	}

	/**
	 * GooglePlay Service からアドバタイジングIDを受け取るタスク
	 */
	private static class AdIdTask extends AsyncTask<Void, Void, Void> {
		private Context context;

		/**
		 * コンストラクタ
		 * 
		 * @param context コンテキスト
		 */
		AdIdTask(Context context) {
			this.context = context;
		}

		/**
		 * Google Play Service から広告情報を取得する。
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				// On any caught exception, neither field is updated.
				advertisingId = adInfo.getId();
				limitAdTracking = adInfo.isLimitAdTrackingEnabled() ? 1 : 0;
			} catch (GooglePlayServicesNotAvailableException e) {
				Log.e("AsyncTaskProc", "GooglePlayServicesNotAvailableException:" + e.toString());
			} catch (GooglePlayServicesRepairableException e) {
				Log.e("AsyncTaskProc", "GooglePlayServicesRepairableException:" + e.toString());
			} catch (IOException e) {
				Log.e("AsyncTaskProc", "IOException:" + e.toString());
			}
			return null;
		}

		/**
		 * 取得処理が終わったことを記録する
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after every attempt, even a failed one, so true does not mean
			// an ID was obtained. An earlier fetch that ends after a new one started leaves it false.
			if (currentTask == this)
				fetchDone = true;
		}

	}

}
