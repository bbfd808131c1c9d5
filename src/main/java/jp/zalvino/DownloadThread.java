/*
 * Downloads one entry's URL on its own thread, reads the whole body into memory, then either saves
 * it as is or checks it against the entry's CRC before writing it, sometimes with an 8-byte info
 * file beside it. setEntry must be called before start, since download, saving and file removal
 * all read entry. The entry's completed, assigned and failed flags and the manager's busy counter
 * are changed only inside synchronized(manager) blocks; progress is written without that lock.
 * Every file path goes through activity._validatePath before a File is made.
 */
package jp.zalvino;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.net.ssl.HttpsURLConnection;

// =========================
// ファイルをダウンロードするスレッドクラス定義
// =========================
class DownloadThread extends Thread {
	/**
	 * Gives this thread its activity and is the lock object for the shared status flags and busy
	 * counter.
	 */
	BgDownloadManager manager;
	DownloadEntry   entry;
	IzActivity       activity;	// IzActivityのインスタンス

	/**
	 * The activity is read from the manager once here; entry stays null until setEntry is called.
	 */
	DownloadThread(BgDownloadManager manager) {
		this.manager = manager;
	    activity = manager.getActivity();
	}

	/**
	 * Returns false if the file cannot be opened, written or closed; after a failed write the
	 * stream is still closed, and an existing file is truncated and overwritten.
	 */
	private boolean writeFile(String fileName, byte[] data) {
		File file;
        FileOutputStream fos = null;
        boolean rc = true;
	    
		// ファイルパスの安全確認(パスで上位フォルダを参照しようとしていないか)
        fileName = activity._validatePath(fileName);
        // ファイルオブジェクトの生成
        file = new File(fileName);
        
     	try {
         	fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
        	return false;
        }
     	
         try {
	     	// ファイルへの保存
            fos.write(data);        	
        } catch (IOException e) {
        	rc = false;
        } finally {
	        // ファイルを閉じる
        	try {
        		fos.close();
        	} catch (IOException e) {
        		rc = false;
        	}
        }
        
        return rc;
	}

	/**
	 * Returns File.delete's result, which is false when the file does not exist.
	 */
	private boolean deleteFile(String fileName) {
		File file;
        
		// ファイルパスの安全確認(パスで上位フォルダを参照しようとしていないか)
        fileName = activity._validatePath(fileName);
        // ファイルオブジェクトの生成
        file = new File(fileName);
        // ファイルがあれば削除を試みる
        return file.delete();
	}

    /**
     * The info file is crc then infoValue as little-endian ints, so a crc of 0x01020304 is stored
     * as bytes 04 03 02 01; this method returns nothing.
     */
    private void writeInfoFile() {
    	byte infoDat[] = new byte[8];
    	ByteBuffer infoBuffer;

    	// 情報ファイルの作成
	    infoBuffer = ByteBuffer.wrap(infoDat);
	    infoBuffer.order(ByteOrder.LITTLE_ENDIAN);
	    infoBuffer.putInt(entry.crc);
	    infoBuffer.putInt(entry.infoValue);

	    if(!writeFile(entry.path+".inf", infoDat)) 
	     	// ファイルの保存に失敗したらファイルを削除
	    	removeFiles();

    }

    /**
     * A null argument keeps the current entry, and returning this allows new
     * DownloadThread(m).setEntry(e).start().
     */
    DownloadThread setEntry(DownloadEntry downEnt) {
    	       
    	if( downEnt != null )
    		entry = downEnt;

    	return this;
    }
    
    /**
     * The second delete is attempted whatever the first one returns.
     */
    void removeFiles() {
    	// ダウンロードファイルを削除する
    	deleteFile(entry.path);
		// 情報ファイルも削除する
    	deleteFile(entry.path+".inf");
    }
    
	public boolean saveData(byte[] data) {
		
		return writeFile(entry.path, data);
		
	}
	
	public void download() {
	    URL url;
	    InputStream is = null;
	    HttpURLConnection urlConn = null;
	    byte[] buf = null;						// 取り込みデータ
	    int nowReadPos;							// 現在の読み込み位置
	    int readSize;							// ダウンロードするデータのサイズ

	    // 保留中のダウンロードをインクリメントする
		synchronized(manager) {    
	    	// busy goes up before any network work and down after the finally block, so it counts
	    	// downloads in flight, failed ones included.
	    	manager.busy++;
		}
	    
        // ダウンロード処理
         try {
             // URLエントリを開く
             url = new URL(entry.url);
             // URLエントリをhttpsで処理するかどうかで分ける
             if(entry.url.startsWith("https")) {
               	// httpsで処理
 	            urlConn = (HttpsURLConnection) url.openConnection();            	
             } else {
                // http
          	    urlConn = (HttpURLConnection) url.openConnection();
             }

             // HTTPヘッダーなどの設定。
             // メソッドはGET。
             urlConn.setRequestMethod("GET");
             // User-Agentを設定する
             urlConn.setRequestProperty("User-Agent", activity.getUserAgent());

             // リクエストの送信。
             urlConn.setReadTimeout(20000);
             // Both the connect and read timeouts are 20 seconds.
             urlConn.setConnectTimeout(20000);
             urlConn.connect();
             // データの読み込み。
             // ファイルサイズの取得と一時配列の生成
	         readSize = urlConn.getContentLength();
	         is = urlConn.getInputStream();
	         // A response without Content-Length is treated as a failed download, with its failed flag
	         // set.
	         if( readSize < 0 ) {
	        	 throw new IOException("Content-Length unavailable");
	         }
	         // The initial capacity is capped at 8192, so a large declared length is not allocated
	         // up front; the stream grows as chunks are written.
	         ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(readSize, 8192));
	         byte[] chunk = new byte[8192];

	         // ループで回してデータを読み込む
	         nowReadPos = 0;
	         while( nowReadPos < readSize ) {
		          // Asks for no more than what remains, so reading stops at Content-Length; for
		          // 10000 bytes the first read takes up to 8192 and later reads at most the rest,
		          // e.g. 1808.
		          int n = is.read(chunk, 0, Math.min(chunk.length, readSize - nowReadPos));
		          if( n < 0 ) {
		        	  throw new IOException("Unexpected end of stream");
		          }
		          bos.write(chunk, 0, n);
		          nowReadPos += n;
		          // progress runs from 0 to 1, e.g. 4096 of 10000 bytes gives 0.4096.
		          entry.progress = (float) nowReadPos / readSize;
	         }
	         buf = bos.toByteArray();
	          
	         // 読み込めたら残りの処理をする
	          
             // レスポンスコードの取得
             if( ( buf != null ) && ( readSize > 0 ) ) {
                 // The status is checked only after the whole body has been read. Only 200
                 // processes the data, and a CRC mismatch or a failed save ends with completed and
                 // failed set.
                 int rescode = urlConn.getResponseCode();
                 // Any other status only closes the error stream: completed stays false and failed
                 // is left unchanged, while assigned is still cleared below.
                 if (rescode == HttpURLConnection.HTTP_OK) {
                 	// ダウンロードに成功したらデータ処理を行う
                 	boolean saved = processData(buf);
                	// ダウンロードが完了したことを設定する
					synchronized(manager) {    
						entry.completed = true;
						entry.failed = !saved;
					}
                 } else {
                     urlConn.getErrorStream().close();
                 }
             } else {
            	 synchronized(manager) {
            		 // A Content-Length of 0 reaches this branch, so the entry ends completed
            		 // without failed being set.
            		 entry.completed = true;	// データなしなのでダウンロード終了としておく
            	 }
             }
             // エントリでダウンロード中となっているフラグをクリアする
			synchronized(manager) {    
				entry.assigned = false;	// ダウンロードしてない
			}
         } catch (Exception e) {
            // エントリでダウンロード中となっているフラグをクリアする
            // ダウンロード終了と、エラーがあった設定にしておく
			synchronized(manager) {    
				// Any exception above, including a missing length or a stream that ends early,
				// marks the entry finished, unassigned and failed.
				entry.completed = true;		// ダウンロード終了
				entry.assigned = false;	// ダウンロードしていない
				entry.failed = true;		// エラーあり
			}
         } finally {
			// Runs on success and failure alike; a close error is only printed.
			try {
				if(is != null)
					is.close();
				if(urlConn != null)
					urlConn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
         }

	    // 処理中のダウンロードをデクリメントする
		synchronized(manager) {    
	    	manager.busy--;
		}
         
		//ガベージコレクションを指示しておく
    	System.gc();
    }

    /**
     * Type 2 saves the bytes with no CRC check; every other type must match entry.crc, and then
     * type 3 also writes the info file while the rest delete any old one. Returns true only when
     * the main file was written, and a CRC mismatch or write failure removes both files.
     */
    public boolean processData(byte[] data) {
    	boolean rc = false;
    	
    	switch( entry.downloadType ) {
    	case 2:	// データをそのまま保存する
    		rc = saveData(data);
    		break;
    	default:
    		// データのチェックサム計算
    		if( activity.izCrcCalc(data, data.length) == entry.crc ) {
   				// データの書き込み
   				if( writeFile(entry.path, data)) {
   					// 書き込みに成功、情報ファイルを作って終了
   		    		if( entry.downloadType == 3 )
   		                // 情報ファイルの保存
   		                writeInfoFile();
   		    		else
   		    	    	// 情報ファイルが残っていたら削除する
   		    	    	deleteFile(entry.path+".inf");

   					rc = true;
   				} else
 					removeFiles();			// 主ファイルの書き込みが失敗したのでほかも削除しておく
    		} else {
    			// チェックサムエラーが起きたのでクリーンナップ
    			removeFiles();
    		}
    	}
		return rc;
		
    }
	
	@Override
	public void run() {
		download();
	}

}
