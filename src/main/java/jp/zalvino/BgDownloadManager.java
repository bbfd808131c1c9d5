package jp.zalvino;

/**
 * バックグラウンドダウンロード管理クラス
 */
class BgDownloadManager extends Thread {

	/** IzActivity クラスのインスタンス */
	IzActivity			activity;

	/** ダウンロード中の項目数 */
	volatile int		busy;

	/** 継続フラグ */
	volatile boolean	running = false;

	/** サイズ */
	volatile int		size;

	/** ダウンロードスロット */
	DownloadEntry[]		slots;

	/** 残り時間の推計値のサンプル */
	float[]				samples;

	/** 残り進捗（千分率） */
	int					leftPermille;
	/** 残り進捗（百分率） */
	int					leftPercent;
	/** 未完了の項目数 */
	int					leftFiles;
	int					priority;
	int					workers;
	/** サンプルの書き込み位置 */
	int					cursor;
	/** 有効なサンプル数 */
	int					sampleCount;

	/** 最終タイマー実行時刻 */
	double				lastTick;
	/** 開始時刻 */
	double				startTime;
	/** 最終サンプリング時刻 */
	double				lastSample;

	/**
	 * コンストラクタ
	 */
	BgDownloadManager(IzActivity activity) {
		this.activity = activity;
	}

	/**
	 * IzActivity クラスのインスタンスを取得します。
	 * 
	 * @return IzActivity クラスのインスタンス
	 */
	public IzActivity getActivity() {
		return activity;
	}

	public void allocate(int size) {

		synchronized (this) {
			if (slots != null) {
				release();
			}

			this.size = size;
			slots = new DownloadEntry[size];
			startTime = lastSample = this.now();

			cursor = -1;

			leftPermille = 1000;

			/* カレントでロード中の数を初期化 */
			leftFiles = 0;
			/* 動作中 */
			workers = 0;
			priority = 0;

			/* サンプラ初期化 */
			samples = new float[8];
			for (int idx = 0; idx < 8; idx++) {
				samples[idx] = 0;
			}

			/* プールにストレージを割り当て１つづつ確保 */
			for (int idx = 0; idx < size; idx++) {
				slots[idx] = new DownloadEntry();
				slots[idx].reset();
			}
		}
	}

	/**
	 * ダウンロードにファイルを追加します。
	 * 
	 * @param file
	 * @param url
	 * @param path
	 * @param size
	 * @param index
	 */
	public void enqueue(int file, String url, String path, int size, int index) {
		synchronized (this) {
			if (slots != null) {
				/* プールからフリーのダウンロードを見つけ、請求項目をセット */
				for (int idx = 0; idx < this.size; idx++) {
					// Takes the first free slot. When every slot is queued, the request is dropped
					// without notice.
					if (!slots[idx].queued) {
						slots[idx].queued = true;
						slots[idx].url = new String(url);
						slots[idx].path = new String(path);
						slots[idx].size = size;
						slots[idx].index = index;
						slots[idx].offset = 0;
						slots[idx].file = file;
						slots[idx].retries = 0;
						slots[idx].errorTime = 0;
						leftFiles++;
						break;
					}
				}
			}
		}
	}

	/** 
	 *継続フラグを折ります。
	 */
	public void halt() {
		running = false;
	}

	/**
	 * バックグラウンドダウンロードループ
	 */
	public void loop() {
		running = true;
		lastTick = this.now();

		while (running) {
			try {
				if (size > 0) {
					// A transfer starts only while fewer than four are counted as busy. Otherwise
					// the loop just polls every 50 ms.
					if (busy < 4) {
						DownloadEntry dl = nextSlot();
						if (dl != null) {
							/* コネクションエラー時の対処 */
							if (dl.failed) {
								synchronized (this) {
									dl.failed = false;
								}
								// An entry that failed less than a second ago waits
								// three seconds before it is restarted.
								if (dl.errorTime > 0 && now() - dl.errorTime < 1) {
									Thread.sleep(3000);
								}
							}
							DownloadThread d = new DownloadThread(this);
							d.setEntry(dl);
							d.start();
							Thread.sleep(50);
						}
					} else {
						Thread.sleep(50);
					}
					// Turns per-mille into a rounded percent, so 755 becomes 76.
					leftPercent = (int) (measureLeft() / 10f + 0.5f);
					lastTick = now();
				} else {
					Thread.sleep(250);
					/* 一定時間アイドルが続いたら終了 */
					if ((now() - lastTick) > 600) {
						// After more than 600 seconds with no pool since the last active pass, the
						// loop ends.
						running = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		running = false;
	}

	/**
	 * リソース開放します。
	 */
	public void release() {
		synchronized (this) {
			DownloadEntry[] oldSlots = slots;
			slots = null;
			size = 0;
			if (oldSlots != null) {
				for (int idx = 0; idx < size; idx++) {
					oldSlots[idx] = null;
				}
			}
		}
		System.gc();
	}

	/**
	 * 次のスロットを選択します。
	 * 
	 * @return ダウンロードスロットエントリ
	 */
	public DownloadEntry nextSlot() {
		DownloadEntry result = null;

		synchronized (this) {
			if (slots != null) {
				DownloadEntry[] e = slots;
				/* エラーの無い項目を優先 */
				for (int idx = 0; idx < size; idx++) {
					// Failed entries are skipped here, so they are retried only when no fresh
					// entry is waiting. Setting assigned under the lock keeps one entry from going
					// to two threads.
					if (e[idx].queued && !e[idx].completed
							&& !e[idx].failed
							&& !e[idx].assigned) {
						e[idx].assigned = true;
						return e[idx];
					}
				}
				/* エラーのあった項目も含めてチェック */
				e = slots;
				for (int idx = 0; idx < size; idx++) {
					if (e[idx].queued && !e[idx].completed
							&& !e[idx].assigned) {
						e[idx].assigned = true;
						return e[idx];
					}
				}
			}
		}
		return result;
	}

	/**
	 *　サンプルテーブルの平均値を返します。
	 * 
	 * @return	サンプルテーブルの平均値（まだ値が無い場合は-1）
	 */
	public float averageSample() {
		int idx;
		float total = -1;

		if (sampleCount <= 0) {
			/* テーブルにまだ値がない場合は-1 */
			total = -1;
		} else {
			total = 0;
			for (idx = 0; idx < sampleCount; idx++) {
				total += samples[idx];
			}
			total /= sampleCount;
		}
		return total;
	}

	/**
	 * 残り進捗の割合を取得します。
	 * 
	 * @return	残り進捗の割合（0〜1）
	 */
	public float getLeftRatio() {
		return leftPermille / 1000f;
	}

	/** busy変数の値を取得します。
	 *
	 * @return busy変数の値
	 */
	public int getBusy() {
		return busy;
	}

	/** leftFiles変数の値を取得します。
	 *
	 * @return leftFiles変数の値
	 */
	public int getLeftFiles() {
		return leftFiles;
	}

	/**
	 * ダウンロード排除関数
	 * 
	 * @return 排除数（排除しなかった場合は0）
	 */
	public int checkErrors() {
		int result = 0;
		synchronized (this) {
			if (slots == null) {
				result = 0;
				return result;
			}
			DownloadEntry[] e = slots;
			for (int idx = 0; idx < size; idx++) {
				if (e[idx].queued && e[idx].completed && e[idx].failed) {
					result++;
				}
			}
		}

		// Only when more than eight entries are both completed and failed are all unassigned
		// entries dequeued, pending ones included. Otherwise nothing changes and 0 is returned.
		if (result > 8) {
			synchronized (this) {
				if (null != slots) {
					DownloadEntry[] e = slots;
					for (int idx = 0; idx < size; idx++) {
						if (e[idx].queued && !e[idx].assigned) {
							e[idx].queued = false;
						}
					}
				}
			}
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * 残り進捗の計測
	 * 
	 * @return 残り進捗（千分率）
	 */
	public int measureLeft() {
		int result = 0;
		synchronized (this) {
			if (slots == null) {
				leftFiles = 0;
				leftPermille = 0;
				return 0;
			}

			int pending = 0;

			long total = 0;
			long done = 0;
			for (int idx = 0; idx < size; idx++) {
				/* 有効な項目のサイズを合計 */
				if (slots[idx].queued) {
					total += slots[idx].size;

					if (slots[idx].completed) {
						done += slots[idx].size;
					} else {
						/* 動作中であれば進捗を加算 */
						pending++;
						done += (slots[idx].size * slots[idx].progress);
					}
				}
			}
			// leftFiles is recounted here as the queued entries not yet completed.
			leftFiles = pending;

			/*
			 * Only measurable if we have a transfer size (total > 0).
			 */
			if (total > 0) {
				// done sums the finished bytes, so this is the per-mille still to go: 500 of
				// 2000 done gives 750.
				result = 1000 - (int) (done / (float) total * 1000f + 0.5f);

				/* サンプリング間隔の判定 */

				/* 500ms間隔でサンプリング */
				double now = now();
				if (now - lastSample > 0.5) {
					lastSample = now;

					// t stays -1 while nothing has finished. Otherwise it is the bytes left over
					// the mean rate since startTime: with 500 of 2000 bytes done after 10 s, the
					// rate is 50 B/s and 30 s are left.
					float t = -1;

					/* 平均ダウンロードスピードを算出 */
					float speed = done / (float) (now - startTime);

					/* timeleftの計算 */
					if (speed > 0) {
						/* 平均スピードから残り時間を推計 */
						t = (total - done) / speed;
					}

					/* 推計値が負、またはカーソルが負の場合に初期化 */
					if (t < 0 || cursor < 0) {
						// A negative estimate, or the -1 cursor set by allocate, discards the
						// whole sample history.
						cursor = 0;
						sampleCount = 0;
					}

					/*
					 * Store the sample and bump our sample
					 * cursor.
					 */
					samples[cursor++] = t;
					// samples is an 8-entry ring, and sampleCount stops at 8 so averageSample
					// reads only filled entries.
					if (cursor >= 8) {
						cursor = 0;
					}
					sampleCount++;
					if (sampleCount > 8) {
						sampleCount = 8;
					}
				}
			}
		}
		leftPermille = result;
		return result;
	}

	/**
	 * 2001年1月1日（UTC）からの経過秒数を取得します。
	 * 
	 * @return 経過秒数
	 */
	double now() {
		// Seconds, with their fraction, since 2001-01-01 UTC, where 978307200 is that instant in
		// Unix seconds.
		return System.currentTimeMillis() / 1000.0 - 978307200.0;
	}

	/**
	 * ローディングスレッドの実行
	 */
	@Override
	public void run() {
		loop();
	}
}
