/*
 * Singleton with a queue of log items, a worker thread that drains the queue, and file helpers
 * aimed at a folder on external storage. write has an empty body, so calls to it store nothing.
 * start launches processThread only when no worker is running. The worker removes items from the
 * front of the queue until it is empty, then clears threadFlag.
 */
package xwd.GuitarT;

import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class Logger 
{

	private Logger() { }
	
	public static Logger getInstance()
	{
		if(instance == null)
		{
			instance = new Logger();
		}
		return instance;
	}
	
	/*
	 * ログ追加（処理なし）
	 */
	synchronized public void write(String classNameArg, String textArg, int noArg)
	{
	}
	
	/*
	 * スレッド処理開始
	 */
	private void start()
	{
	    // The flag keeps a second worker from starting while one is still draining the queue.
	    if(!threadFlag)
	    {
	    	threadFlag = true;
	    	Thread thread = new Thread(processThread);
	    	thread.start();
	    }
	}
	
	/*
	 * 処理スレッド本体
	 */
	private Runnable processThread = new Runnable(){
		public void run(){
			while(logList.size() > 0)
			{
				// ログを取得
				getLogList();
			}
			threadFlag = false;
		}
	};
	
	/*
	 * ログリストから値を取得
	 */
	synchronized private LogWorker getLogList()
	{
		LogWorker ret = null;
		try
		{
			// Takes the front item and removes it; on an empty list get throws and null is
			// returned.
			ret = logList.get(0);
			logList.remove(0);
		}
		catch(Exception e)
		{
			ret = null;
		}
		return ret;
	}
	
	/*
	 * ディレクトリチェック
	 */
	private void DirCheck()
	{
		File file = new File(SAVE_PATH);
		if(file.exists() == false)
		{
			// mkdir creates only the last path level, so it fails if the parent directories do not
			// exist.
			file.mkdir();
		}
	}
	
	/*
	 * ファイル書き込み
	 */
	private void data2file(byte[] w, String fileName, boolean append) throws Exception
	{
		FileOutputStream fos = null;
		try {
			// With append true, bytes are added at the end of the file; with false, the file is
			// truncated first.
			fos = new FileOutputStream(fileName, append);
			fos.write(w);
			fos.close();
		}
		catch(Exception e)
		{
			// The stream is closed before the error is rethrown to the caller.
			if(fos != null){
				fos.close();
			}
			throw e;
		}
	}
	
	// 保存先パス
	private String SAVE_PATH = Environment.getExternalStorageDirectory() + "/data/GuitarTraining";
	private String LOG_FILE = "/log.txt";
	
	// ハンドラ
    private final Handler handler = new Handler();
	// 作業スレッドフラグ
	private boolean threadFlag = false;
	// ログアイテムリスト
	private ArrayList<LogWorker> logList = new ArrayList<LogWorker>();
	// シングルトンインスタンス
	private static Logger instance = null;
	
	// ログワークアイテム
	private class LogWorker
	{
		/**
		 * One queued log entry: its text and a number passed in by the caller.
		 */
		public String text;
		public int no;
		public LogWorker(int noArg, String textArg)
		{
			no = noArg;
			text = textArg;
		}
	}
}
