package xwd.GuitarT;

import java.util.Arrays;

public class RingBuffer {

	// 配列メンバ
	private int[] rBuffer = new int[MAX_BUFFER];
	// 配列保護用
	private boolean w_protect;
	// 書き込みカウント
	private int wcnt;
	// 読み込みカウント
	private int rcnt;
	// バッファサイズ
	private static final int MAX_BUFFER = 1000;

	// コンストラクタ
	public RingBuffer() {
		InitRss();
	}

	// バッファ初期化
	public void InitRss() {
		// 配列メンバ-に値を代入(初期化処理)
		wcnt = 0;
		rcnt = 0;
		Arrays.fill(rBuffer, 0);
		w_protect = false;
	}

	// 配列メンバに値を追加
	public synchronized Integer Write(final int val) {
		// A full buffer takes nothing, so unread values are not overwritten.
		if ((wcnt + 1) % MAX_BUFFER == rcnt)	return null;
		w_protect = true;
		// The write index wraps to 0 at 1000. The returned value is the next write position.
		rBuffer[wcnt++] = val;
		if (wcnt >= MAX_BUFFER)	wcnt = 0;
		w_protect = false;
		return Integer.valueOf( wcnt );
	}

	// 配列メンバ-に値を聴取
	public synchronized Integer Read() {
		if (w_protect)	return null;
		// Equal indices mean the buffer is empty.
		if (rcnt == wcnt) {
			return null;	// バッファに何もない
		} else {
			int ret_val = rBuffer[rcnt++];
			if (rcnt == MAX_BUFFER)	rcnt = 0;
			return ret_val;
		}
	}

	// 要素数返す関数
	public synchronized Integer IsRss() {
		if (w_protect)	return null;
		// Here the write index has wrapped behind the read index. For example, wcnt=5 and rcnt=998
		// gives 7.
		if (wcnt < rcnt) {
			return Integer.valueOf( wcnt + MAX_BUFFER - rcnt );
		} else {
			return Integer.valueOf( wcnt - rcnt );	// バッファに何もないときに0
		}
	}
	
}
