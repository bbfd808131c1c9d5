package jp.zalvino;

/**
 * ダウンロードスロットの項目
 */
class DownloadEntry {

	/** 請求済み */
	boolean		queued;
	/** スレッドに割り当て済み（ダウンロード中） */
	boolean		assigned;
	/** ダウンロード終了 */
	boolean		completed;
	/** エラーあり */
	boolean		failed;

	/** URL */
	String		url;
	/** 保存先（ファイルディレクトリからの相対パス） */
	String		path;
	/** ファイルサイズ */
	int			size;
	int			index;
	int			offset;
	/** ファイル番号 */
	int			file;
	int			retries;
	/** 最終エラー時刻（2001年1月1日からの秒数） */
	double		errorTime;
	/** 進捗（0〜1） */
	float		progress;

	/** データ種別（2:そのまま保存 3:情報ファイル付き） */
	int			downloadType;
	int			crc;
	int			infoValue;

	/**
	 * 項目を初期化します。
	 */
	void reset() {
		queued = false;
		assigned = false;
		completed = false;
		failed = false;
		url = null;
		path = null;
		size = 0;
		index = 0;
		offset = 0;
		file = 0;
		retries = 0;
		errorTime = 0;
		progress = 0;
		downloadType = 0;
		crc = 0;
		infoValue = 0;
	}
}
