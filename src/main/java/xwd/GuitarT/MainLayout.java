/*
 * Shows a 20×6 fretboard grid full-screen and turns touches on its cells into streamed guitar
 * samples. A render thread, started from surfaceCreated, redraws the grid every 40 ms pass
 * whenever scrolling, a fling, a first pass or a training change asks for it. A volume thread,
 * started in the constructor, reshapes note volumes every 10 ms for vibrato. Touch handlers map
 * screen points to a cell index, mark the cell held and have a SoundRunnable stream that cell's
 * sample on its string's current AudioTrack; on release the string falls back to a lower held cell
 * or stops. LoadAudioData must run before any note plays, because it loads the samples, reads
 * their format and builds the tracks.
 */
package xwd.GuitarT;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * メイン画面に表示するクラスです。
 * フレットを画面いっぱいに表示するようにして
 * フレットから音を出す設定なども行っています
 *
 */
public class MainLayout extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
  // LayoutMode
  private static final int MODE_FREE = 0;
  /**
   * Chooses the path taken by SoundRunnable.play_sound and stop_sound: MODE_FREE streams through
   * per-string tracks, while any other value indexes the track array directly by sample id.
   */
  private static final int MODE_TRAINING = 1;

  // 音データバッファ数
  private static final int AUDIO_TRACK_NUM = 12;

  // フレットのXサイズ
  private static final int FRET_X = 20;
  // フレットのYサイズ
  private static final int FRET_Y = 6;
  // 画面に表示するフレット数
  private int FRET_MONITOR_X = 4;
  // 画面に表示する弦数
  private int FRET_MONITOR_Y = 6;
  // フレット配列
  private Fret[] fret = new Fret[FRET_X * FRET_Y];
  // 録音フレット配列
  private Fret[] recFret = new Fret[FRET_X * FRET_Y];
  // 音ファイルデータの配列
  private short[][] audioData;

  // 以降、各種フラグ、情報を持つ変数

  public static final long[] STROKE_TIME_LIST = {100, 200, 300, 400, 500, 600};

  /**
   * Index into STROKE_TIME_LIST, kept within 0..5 by setStrokeTime. The constructor starts it at
   * 5, so a stroke spans 600 ms by default.
   */
  private int m_strokeTime;

  private int MainLayoutMode;

  // サウンドリソースの数
  private static final int FRDSND_MAX = 45;

  private final Handler handler = new Handler();
  /**
   * Kept so the content resolver can open sample files and info.txt from a URI.
   */
  private Context m_context;

  /**
   * Screen size read once from the default display. It sizes the cells and bounds the
   * visible-range test in setScapeFret, and surfaceChanged does not update it.
   */
  private int m_width, m_height;
  private SurfaceHolder m_holder;
  /**
   * Render thread. run loops only while this field is non-null, so clearing it is the stop signal.
   */
  private Thread m_thread;

  // 再生ループフラグ
  private boolean play_threadFlag;

  // 描画を担当するクラス
  private MainDraw m_drawer;
  // 初回処理フラグ
  private boolean m_firstProc;
  // スクロールフラグ
  private boolean m_scrollFlag;
  // タッチスクロール調整処理　実行中フラグ
  private boolean m_abjustScrollFlag;
  // ミュートフラグ
  private boolean m_muteFlag;
  // バイブレータフラグ
  private boolean m_vibFlag;
  // ストローク処理フラグ
  private boolean m_strokeFlag;
  // ストローク処理中フラグ
  private boolean m_strokeNowFlag;
  // フレットサイズを変更しているかのフラグ
  private boolean m_changeFretFlag;
  // 音再生用 データのバッファ
  private RingBuffer rBuffer;

  // ビブラートの加算値(遅)
  private static int VIBRATE_SLOW = 10;
  // ビブラートの加算値(速)
  private static int VIBRATE_FAST = 20;
  // 音再生用クラス
  private SoundRunnable m_sndrun;
  // 録音再生用クラス
  private SoundRunnable m_recSndrun;

  /**
   * Constructor
   *
   * @param context
   */
  public MainLayout(Context context)
  {
    super(context);

    // A failure anywhere in setup is reported through SystemMessage instead of being thrown to the
    // creator of the view.
    try
    {
      // コンテキストを保持する
      m_context = context;

      // スリープにさせない
      setKeepScreenOn(true);

      // 画面サイズ設定
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      // The size comes from the display rather than from layout, and the surface is fixed to it,
      // so fret geometry and touch coordinates share one space.
      Display display = wm.getDefaultDisplay();
      m_width = display.getWidth();
      m_height = display.getHeight();

      // ホルダの作成
      m_holder = getHolder();
      // サーフェイスデータのセット
      m_holder.addCallback(this);
      // ホルダのサイズ設定
      m_holder.setFixedSize(m_width, m_height);

      // 描画クラスの設定
      m_drawer = new MainDraw(context, m_width, m_height);

      // 各種フラグ、変数の初期化
      m_firstProc = true;
      m_scrollFlag = false;
      m_abjustScrollFlag = false;
      m_muteFlag = false;
      m_vibFlag = true;
      m_strokeTime = 5;
      m_strokeFlag = false;
      m_strokeNowFlag = false;
      m_changeFretFlag = false;
      m_trainingFretChangeFlag = false;
      rBuffer = new RingBuffer();

      // フレットの初期設定
      createFret(m_width, m_height);

      // レイアウトモード設定
      MainLayoutMode = MODE_FREE;

      // 再生スレッドのフラグにtrue
      play_threadFlag = true;


      // Two independent players: m_sndrun serves the fret array and strokes, m_recSndrun serves
      // recFret. Each constructor also sets MainLayoutMode to MODE_FREE. Neither player has tracks
      // until LoadAudioData calls initAudioTrack.
      m_sndrun = new SoundRunnable();
      m_recSndrun = new SoundRunnable();

      // スレッドの生成
      Thread t = new Thread(new soundChangeRun());
      // The volume thread starts before any track exists. changeVolume checks each track for null,
      // so its early ticks do nothing.
      t.start();
    } catch (Exception e)
    {
      SystemMessage.getInstance().showNotification("layout stating error", "Error", "Main thread start failure");
    }
  }


  /**
   * サウンドデータの読み込み
   *
   * @param providerPass
   */
  public void loadSound(String providerPass)
  {
    // Fills all 45 sample slots. It first tries s0.wav to s44.wav under providerPass; if the path
    // is null or any file fails, it uses the bundled raw resources instead. It then reads the
    // format from slot 0's header and sizes m_bufSize from that format. The base string is joined
    // directly to each file name, so it must already end with a separator.
    try
    {
      // サウンドリソースの最大数分領域を確保
      audioData = new short[FRDSND_MAX][];

      try
      {
        if (providerPass == null)
        {
          // A null base path goes straight to the bundled samples.
          throw new Exception();
        }

        // 保存された音データを読み込む
        for (int i = 0; i < FRDSND_MAX; i++)
        {
          audioData[i] = audioLoad2(providerPass, "s" + i + ".wav");
          // 音ロードに失敗したらNULLが返る
          if (audioData[i] == null)
          {
            // One unreadable file abandons the whole external set, so the fallback rewrites every
            // slot instead of mixing sources.
            throw new Exception();
          }
        }

        // 音データ設定を読み込む
        loadWaveFormat(audioData[0]);
      } catch (Exception e)
      {
        // リソースの音データを設定する
        audioData[44] = audioLoad(R.raw.e1);
        audioData[0] = audioLoad(R.raw.f1);
        audioData[1] = audioLoad(R.raw.f1s);
        audioData[2] = audioLoad(R.raw.g1);
        audioData[3] = audioLoad(R.raw.g1s);
        audioData[4] = audioLoad(R.raw.a1);
        audioData[5] = audioLoad(R.raw.a1s);
        audioData[6] = audioLoad(R.raw.b1);
        audioData[7] = audioLoad(R.raw.c2);
        audioData[8] = audioLoad(R.raw.c2s);
        audioData[9] = audioLoad(R.raw.d2);
        audioData[10] = audioLoad(R.raw.d2s);
        audioData[11] = audioLoad(R.raw.e2);
        audioData[12] = audioLoad(R.raw.f2);
        audioData[13] = audioLoad(R.raw.f2s);
        audioData[14] = audioLoad(R.raw.g2);
        audioData[15] = audioLoad(R.raw.g2s);
        audioData[16] = audioLoad(R.raw.a2);
        audioData[17] = audioLoad(R.raw.a2s);
        audioData[18] = audioLoad(R.raw.b2);
        audioData[19] = audioLoad(R.raw.c3);
        audioData[20] = audioLoad(R.raw.c3s);
        audioData[21] = audioLoad(R.raw.d3);
        audioData[22] = audioLoad(R.raw.d3s);
        audioData[23] = audioLoad(R.raw.e3);
        audioData[24] = audioLoad(R.raw.f3);
        audioData[25] = audioLoad(R.raw.f3s);
        audioData[26] = audioLoad(R.raw.g3);
        audioData[27] = audioLoad(R.raw.g3s);
        audioData[28] = audioLoad(R.raw.a3);
        audioData[29] = audioLoad(R.raw.a3s);
        audioData[30] = audioLoad(R.raw.b3);
        audioData[31] = audioLoad(R.raw.c4);
        audioData[32] = audioLoad(R.raw.c4s);
        audioData[33] = audioLoad(R.raw.d4);
        audioData[34] = audioLoad(R.raw.d4s);
        audioData[35] = audioLoad(R.raw.e4);
        audioData[36] = audioLoad(R.raw.f4);
        audioData[37] = audioLoad(R.raw.f4s);
        audioData[38] = audioLoad(R.raw.g4);
        audioData[39] = audioLoad(R.raw.g4s);
        audioData[40] = audioLoad(R.raw.a4);
        audioData[41] = audioLoad(R.raw.a4s);
        audioData[42] = audioLoad(R.raw.b4);
        audioData[43] = audioLoad(R.raw.c5);

        // Both paths take the format from slot 0, so every sample is expected to share that
        // header's channel count, rate and bit depth.
        loadWaveFormat(audioData[0]);
      }

      // オーディオトラックのバッファサイズを取得
      m_bufSize = AudioTrack.getMinBufferSize(m_soundHz, m_soundCh, m_soundBit);
    } catch (Exception e)
    {
    }
  }

  /**
   * short型のデータからwaveフォーマットの情報を読みとる
   *
   * @param audioData short型のwaveデータ
   */
  public void loadWaveFormat(short[] audioData)
  {
    // Reads the standard 44-byte WAV header as little-endian 16-bit words: word 11 is the channel
    // count, words 12 and 13 are the low and high halves of the sample rate, and word 17 is bits
    // per sample. For 44100 Hz the low word is 0xAC44, which is negative as a short, so it is
    // masked back to 44100 before the high word 0 is shifted in above it.
    switch (audioData[11])
    {
      case 0x0001:
        m_soundCh = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        break;
      case 0x0002:
        m_soundCh = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        break;
      // Any channel count other than 2 plays as mono.
      default:
        m_soundCh = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        break;
    }
    // 下位16bitは符号なしとして結合する
    m_soundHz = (audioData[13] << 16) | (audioData[12] & 0xffff);

    switch (audioData[17])
    {
      case 0x0008:
        m_soundBit = AudioFormat.ENCODING_PCM_8BIT;
        break;
      case 0x0010:
        m_soundBit = AudioFormat.ENCODING_PCM_16BIT;
        break;
      // Any depth other than 16 is treated as 8-bit PCM.
      default:
        m_soundBit = AudioFormat.ENCODING_PCM_8BIT;
        break;
    }
  }

  /**
   * 音関係のデータをセットするメソッド
   *
   * @param providerPass
   */
  public void LoadAudioData(String providerPass)
  {
    // 音ファイルデータの読み込み
    loadSound(providerPass);

    // 設定に合わせて再度オーディオトラックを初期化
    m_sndrun.initAudioTrack();
    // Tracks built earlier keep their old format and buffer size, so both players must be rebuilt
    // after every load.
    m_recSndrun.initAudioTrack();
  }

  /**
   * レイアウトの表示を設定に合わせて更新する
   */
  public void resetView()
  {
    // The next render pass then redraws and calls abjustFret, which is how setting changes reach
    // the screen.
    m_firstProc = true;
  }

  /**
   * フレットの初期設定を行います
   *
   * @param width
   * @param height
   */
  public void createFret(int width, int height)
  {
    // Rebuilds both arrays from FRET_MONITOR_X and FRET_MONITOR_Y. Each cell is the screen width
    // divided by the visible frets, and the screen height divided by the visible strings. Rows
    // that do not fit are placed above the screen, so the bottom FRET_MONITOR_Y rows are the
    // visible ones. Example: a height of 1200 with 4 strings gives cells 300 tall; row 0 then
    // starts at y -600 and row 2 at y 0.
    try
    {
      // フレットのYサイズを計算
      int hInter = (height - 0) / FRET_MONITOR_Y;

      // フレットのXサイズを計算
      int wInter = (width - 0) / FRET_MONITOR_X;

      // フレットの座標
      for (int y = 0; y < FRET_Y; y++)
      {
        for (int x = 0; x < FRET_X; x++)
        {
          // フレットを初期化
          fret[fretIndex(x, y)] = new Fret(x * wInter + 0, (y - FRET_Y + FRET_MONITOR_Y) * hInter + 0, wInter, hInter, x, y);
          // recFret gets the same geometry, so the rec pair maps touches exactly as the live pair
          // does.
          recFret[fretIndex(x, y)] = new Fret(x * wInter + 0, (y - FRET_Y + FRET_MONITOR_Y) * hInter + 0, wInter, hInter, x, y);
          // The scroll end is the left edge of the column that begins the last full screen. With 4
          // visible frets and 200-pixel cells that is column 16, so the end is 3200.
          if (x == FRET_X - FRET_MONITOR_X)
          {
            Fret.setEndX(x * wInter);
          }
        }
      }
    } catch (Exception e)
    {
    }
  }

  /**
   * フレットの添字を取得する
   *
   * @param x
   * @param y
   * @return フレットの添字
   */
  private int fretIndex(int x, int y)
  {
    // Row-major: row y covers indices y*20 to y*20+19, so row 4, column 5 is 85. The rest of the
    // class inverts it with index % FRET_X for the column and index / FRET_X for the row.
    return y * FRET_X + x;
  }

  /**
   * リソースから音ファイルデータの読み込み
   *
   * @param resource 読み込むリソース
   * @return short型のByteデータ
   */
  private short[] audioLoad(int resource)
  {
    short sbuf[] = null;
    InputStream st = null;

    try
    {
      Resources res = getResources();

      try
      {
        // Sizes the buffer from available(), then packs byte pairs into shorts. The WAV header
        // stays in the first 22 shorts, which is why playback writes start at offset 22.
        st = res.openRawResource(resource);
        byte buffer[];
        buffer = new byte[st.available()];
        while (true)
        {
          if (st.read(buffer) == -1)
          {
            break;
          }
        }

        try
        {
          sbuf = new short[buffer.length / 2];
          int temp;
          for (int i = 0; i < sbuf.length; i++)
          {
            // Low byte first: bytes 0x34 then 0x12 give 0x1234. Masking the low byte stops its
            // sign extension from overwriting the high byte.
            temp = (buffer[i * 2 + 1] << 8) & 0xff00 | (buffer[i * 2] & 0xff);
            sbuf[i] = (short) temp;
          }
        } catch (Exception e)
        {
          e.printStackTrace();
        }
      } catch (FileNotFoundException e)
      {
        e.printStackTrace();
      } catch (IOException e)
      {
        e.printStackTrace();
      } finally
      {
        try
        {
          // st is still null if opening the resource failed; the exception raised here is
          // swallowed.
          st.close();
        } catch (Exception e)
        {
        }
      }

    } catch (Exception e)
    {
    }

    return sbuf;
  }

  /**
   * 選択されたURIから音データのロード
   *
   * @param uName   ユーザーが選択したベースとなるURI
   * @param fileName ロードしたいファイルの名前
   * @return short型のwaveデータ
   */
  private short[] audioLoad2(String uName, String fileName)
  {
    // Reads one file, named by joining the base URI string and the file name, in 4096-byte chunks
    // until end of stream. A null result is how loadSound learns the external set is unusable; it
    // arises when opening or reading fails.
    short sbuf[] = null;
    InputStream st = null;

    try
    {
      getResources();

      try
      {
        // URIから作成した入力ストリーム
        st = m_context.getContentResolver().openInputStream(Uri.parse(uName + fileName));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte buffer[];
        buffer = new byte[4096];
        int size;
        while (true)
        {
          // ファイルデータをbyteデータのストリームに読み取る
          if ((size = st.read(buffer)) == -1)
          {
            break;
          }
          out.write(buffer, 0, size);
        }
        buffer = out.toByteArray();

        try
        {
          // byteデータからshortに詰め替える
          sbuf = new short[buffer.length / 2];
          int temp;
          for (int i = 0; i < sbuf.length; i++)
          {
            // Same little-endian packing as audioLoad; the length/2 sizing drops an odd trailing
            // byte.
            temp = (buffer[i * 2 + 1] << 8) & 0xff00 | (buffer[i * 2] & 0xff);
            sbuf[i] = (short) temp;
          }
        } catch (Exception e)
        {
          e.printStackTrace();
        }
      } catch (FileNotFoundException e)
      {
        e.printStackTrace();
      } catch (IOException e)
      {
        e.printStackTrace();
      } finally
      {
        try
        {
          st.close();
        } catch (Exception e)
        {
        }
      }

    } catch (Exception e)
    {
      // Only failures outside the inner handlers reach this point. The inner handlers already
      // leave sbuf null, so both kinds of failure return null.
      return null;
    }

    return sbuf;
  }

  /**
   * Reads info.txt under the base URI as CRLF-separated key=value lines and sets the format from
   * the keys sampling, channel and bit. It ignores other keys and lines without '='. Any failure,
   * such as a non-numeric value, resets all three settings to 8000 Hz stereo 16-bit, discarding
   * values parsed earlier.
   */
  private void soundInfoLoad(String uName)
  {
    try
    {
      String infoStr = "";
      int size;

      // URIから作成した入力ストリーム
      InputStream in = m_context.getContentResolver().openInputStream(Uri.parse(uName + "info.txt"));

      while (true)
      {
        byte[] b = new byte[1024];

        size = in.read(b);
        if (size > 0)
        {
          StringBuilder builder = new StringBuilder();
          for (int i = 0; i < size; i++)
          {
            builder.append((char) b[i]);
          }
          infoStr = infoStr + builder.toString();
        } else
        {
          break;
        }
      }

      String[] datas = infoStr.split("\r\n");

      for (int i = 0; i < datas.length; i++)
      {
        String[] infos = datas[i].split("=");

        if (infos.length >= 2)
        {
          if (infos[0].equals("sampling"))
          {
            m_soundHz = Integer.parseInt(infos[1]);
          } else if (infos[0].equals("channel"))
          {
            switch (Integer.parseInt(infos[1]))
            {
              case 1:
                m_soundCh = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                break;
              case 2:
                m_soundCh = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
                break;
              // Unknown channel counts default to stereo here, unlike loadWaveFormat, which
              // defaults to mono.
              default:
                m_soundCh = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
                break;
            }
          } else if (infos[0].equals("bit"))
          {
            switch (Integer.parseInt(infos[1]))
            {
              case 8:
                m_soundBit = AudioFormat.ENCODING_PCM_8BIT;
                break;
              case 16:
                m_soundBit = AudioFormat.ENCODING_PCM_16BIT;
                break;
              // Unknown depths default to 16-bit here, while loadWaveFormat defaults to 8-bit.
              default:
                m_soundBit = AudioFormat.ENCODING_PCM_16BIT;
                break;
            }
          }
        }
      }

    } catch (Exception e)
    {
      m_soundHz = 8000;
      m_soundCh = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
      m_soundBit = AudioFormat.ENCODING_PCM_16BIT;
    }
  }

  /**
   * メイン音再生スレッドの終了
   */
  public void releaseSound()
  {
    // Ends the volume thread at its next loop check and releases every track of both players.
    // LoadAudioData must run again before any note can play.
    try
    {
      // 再生スレッドのフラグをfalse
      play_threadFlag = false;
      // オーディオトラックを廃棄
      m_sndrun.releaseTrack();
      m_recSndrun.releaseTrack();
    } catch (Exception e)
    {
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    // Each surface creation starts a render loop that runs until surfaceDestroyed clears m_thread.
    m_thread = new Thread(this);
    m_thread.start();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    // The loop finishes its current pass and then sees the null field and exits.
    m_thread = null;
  }

  @Override
  public void run()
  {
    try
    {
      // スレッドが無くなるまでループ
      while (m_thread != null)
      {
        // While changeStrings or changeFrets is rebuilding the arrays, the whole pass is skipped,
        // so no frame reads half-built cells.
        if (!m_changeFretFlag)
        {
          // Draws only when something may have moved: manual scrolling, an active fling, a pending
          // first pass or a training change. Otherwise the pass just sleeps.
          if (m_scrollFlag || Fret.isFling() || m_firstProc || m_trainingFretChangeFlag)
          {
            // Cleared before drawing, so a training change made during this pass triggers one more
            // redraw.
            m_trainingFretChangeFlag = false;
            // フリックによるスクロール
            Fret.doFling();

            // フレットの表示を調整する
            if (!m_abjustScrollFlag)
            {
              // While an abjustFret snap holds the visible range it set, that range is kept
              // instead of being recomputed from cell positions.
              setScapeFret();
            }

            // フレットのロック
            Fret.lockX();

            // 初回処理の場合は初期値をセット
            if (m_firstProc)
            {
              // abjustFret sets m_firstProc again itself, so the flag is cleared after the call to
              // end the first-pass state.
              abjustFret();
              m_firstProc = false;
            }

            // 描画
            draw();
          }
          // スリープ
          try
          {
            // Roughly 25 passes per second.
            Thread.sleep(40);
          } catch (Exception e)
          {
          }
        }
      }
    } catch (Exception e)
    {
    }
  }

  /**
   * タッチ位置からフレット位置を取得
   *
   * @param evX
   * @param evY
   * @return フレット位置
   */
  public int getFretIndex(int evX, int evY)
  {
    // All cells share one size, so fret[0] supplies the cell width and height. Touches past the
    // last visible column or row are clamped to it, then shifted by the scroll offset and by the
    // hidden rows. Example: 200×300 cells, a touch at (450, 700), scapeXMin 3 and 4 visible
    // strings give column 2+3=5, row 2+2=4 and index 85.
    int x = evX / fret[0].getWidth();
    int y = evY / fret[0].getHeight();

    // 補正
    if (x >= FRET_MONITOR_X)
    {
      x = FRET_MONITOR_X - 1;
    }
    if (y >= FRET_MONITOR_Y)
    {
      y = FRET_MONITOR_Y - 1;
    }

    x += Fret.getScapeXMin();
    y += FRET_Y - FRET_MONITOR_Y;

    return fretIndex(x, y);
  }

  /**
   * 現在音が出力されているかを確認する
   *
   * @return false:出力されていない　true:出力されている
   */
  public boolean isSoundPlaying()
  {
    // Checks only the live player, not m_recSndrun.
    return m_sndrun.checkSoundPlaying();
  }

  /**
   * タッチ処理表示反映
   *
   * @param index
   */
  public void touchProc(int index)
  {
    try
    {
      // 既にヒットしていなければ 音プリント処理
      if (!fret[index].isHit())
      {
        int x = index % FRET_X;
        int y = index / FRET_X;
        boolean throwFlag = false;

        // In the guitar colour modes a string sounds its highest held fret. If any cell up to
        // FRET_MONITOR_X-1 columns to the right on the same row is held, the new cell stays silent
        // but is still marked held, so pullOffProc can fall back to it later. Example with 4
        // visible frets: touching column 5 while column 7 is held plays nothing.
        switch (Fret.getColorConf())
        {
          case Fret.COLOR_GUITAR:
          case Fret.COLOR_GUITAR_PIANO:
            for (int i = 1; i < FRET_MONITOR_X; i++)
            {
              if ((x + i) < FRET_X)
              {
                if (fret[fretIndex((x + i), y)].isHit())
                {
                  throwFlag = true;
                  break;
                }

              } else
              {
                break;
              }
            }
            break;
        }

        // 音が鳴らない条件以外は音を鳴らす
        if (!throwFlag)
        {
          // Touches stay silent while muted and while a stroke is armed.
          if ((m_muteFlag == false) && !m_strokeFlag)
          {
            // resetVolume also clears the string's vibrato, so each new note starts at full,
            // steady volume.
            m_sndrun.resetVolume(y);
            m_sndrun.play_sound(index);
          }
        }
      }

      // バイブレータを呼ぶ
      if (m_vibFlag)
      {
        GuitarTrainingBase.getInstance().Vibration(40);
      }

      // ヒットフラグを有効にする
      fret[index].hit();
    } catch (Exception e)
    {
    }
  }

  /**
   * タッチレリーズ処理
   *
   * @param index
   * @param songStopFlag 余韻設定の確認に使う変数
   */
  public void touchOutProc(int index, boolean songStopFlag)
  {
    try
    {
      // ヒットフラグを解除する
      if (fret[index].isHit())
      {
        fret[index].out();

        // With songStopFlag set, the note keeps ringing after release. Otherwise it falls back to
        // a lower held fret or stops.
        if (!songStopFlag)
        {
          // すべてのキーが外れたら音を止める
          if (!pullOffProc(index))
          {
            // stop_sound stops whatever track the string is using, whichever fret started it.
            m_sndrun.stop_sound(index);
          }
        }
      }
    } catch (Exception e)
    {
    }
  }


  /**
   * 音を切る場合の自動出力変更
   *
   * @param fretIndex
   * @return false:音変更しない true:音変更した
   */
  private boolean pullOffProc(int fretIndex)
  {
    int x = fretIndex % FRET_X;
    int y = fretIndex / FRET_X;

    try
    {
      // If the string is not sounding this cell, it returns true and the caller leaves the note
      // alone. That happens when another fret took over, or when the track stopped and
      // getPlayFretId gave -1.
      if (m_sndrun.getPlayFretId(y) != fretIndex)
      {
        return true;
      }

      // Searches left for the nearest held cell within the visible width. Example: releasing
      // column 7 with column 5 held replays column 5 at half the string's stored volume. When
      // muted or stroke-armed, or when no held cell is found, it returns false, so the caller
      // stops the note.
      for (int i = 1; i < FRET_MONITOR_X; i++)
      {
        if ((x - i) >= 0)
        {
          if (fret[fretIndex(x - i, y)].isHit())
          {
            // 音を画面が元に戻るときの音に戻す
            if (!m_muteFlag && !m_strokeFlag)
            {
              m_sndrun.downVolume(y);
              m_sndrun.play_sound(fretIndex(x - i, y));

              return true;
            } else
            {
              return false;
            }
          }
        } else
        {
          break;
        }
      }
    } catch (Exception e)
    {
    }

    return false;
  }

  /**
   * タッチ処理表示反映
   *
   * @param index
   */
  public void touchProcRec(int index)
  {
    try
    {
      // 既にヒットしていなければ 音プリント処理
      if (!recFret[index].isHit())
      {
        int x = index % FRET_X;
        int y = index / FRET_X;
        boolean throwFlag = false;

        switch (Fret.getColorConf())
        {
          case Fret.COLOR_GUITAR:
          case Fret.COLOR_GUITAR_PIANO:
            for (int i = 1; i < FRET_MONITOR_X; i++)
            {
              if ((x + i) < FRET_X)
              {
                if (recFret[fretIndex((x + i), y)].isHit())
                {
                  throwFlag = true;
                  break;
                }

              } else
              {
                break;
              }
            }
            break;
        }

        // 音が鳴らない条件以外は音を鳴らす
        if (!throwFlag)
        {
          if ((m_muteFlag == false) && !m_strokeFlag)
          {
            m_recSndrun.resetVolume(y);
            m_recSndrun.play_sound(index);
          }
        }
      }

      // バイブレータを呼ぶ
      if (m_vibFlag)
      {
        GuitarTrainingBase.getInstance().Vibration(40);
      }

      // ヒットフラグを有効にする
      recFret[index].hit();
    } catch (Exception e)
    {
    }
  }

  /**
   * タッチレリーズ処理
   *
   * @param index
   * @param songStopFlag 余韻設定の確認に使う変数
   */
  public void touchOutProcRec(int index, boolean songStopFlag)
  {
    try
    {
      // ヒットフラグを解除する
      if (recFret[index].isHit())
      {
        recFret[index].out();

        if (!songStopFlag)
        {
          // すべてのキーが外れたら音を止める
          if (!pullOffProcRec(index))
          {
            m_recSndrun.stop_sound(index);
          }
        }
      }
    } catch (Exception e)
    {
    }
  }


  /**
   * 音を切る場合の自動出力変更
   *
   * @param fretIndex
   * @return false:音変更しない true:音変更した
   */
  private boolean pullOffProcRec(int fretIndex)
  {
    int x = fretIndex % FRET_X;
    int y = fretIndex / FRET_X;

    try
    {
      // Same fallback as pullOffProc, checked against recFret and m_recSndrun.
      if (m_recSndrun.getPlayFretId(y) != fretIndex)
      {
        return true;
      }

      for (int i = 1; i < FRET_MONITOR_X; i++)
      {
        if ((x - i) >= 0)
        {
          if (recFret[fretIndex(x - i, y)].isHit())
          {
            // 音を画面が元に戻るときの音に戻す
            if (!m_muteFlag && !m_strokeFlag)
            {
              m_recSndrun.downVolume(y);
              m_recSndrun.play_sound(fretIndex(x - i, y));

              return true;
            } else
            {
              return false;
            }
          }
        } else
        {
          break;
        }
      }
    } catch (Exception e)
    {
    }

    return false;
  }

  /**
   * 描画処理
   */
  public void draw()
  {
    try
    {
      // Layers are painted back to front: background fill, every cell's base, then chord-press
      // areas, fret numbers from row 0, string numbers from column 0 of each row, and finally the
      // scroll arrows. MainDraw receives all 120 cells, including off-screen ones.
      Canvas canvas = m_holder.lockCanvas();
      canvas.drawColor(Color.rgb(64, 64, 64));

      // フレットの背景
      for (int i = 0; i < FRET_X * FRET_Y; i++)
      {
        m_drawer.fretScape(fret[i], canvas);
      }

      // フレットのコード押さえ領域の表示
      for (int i = 0; i < FRET_X * FRET_Y; i++)
      {
        m_drawer.fretCode(fret[i], canvas);
      }

      // フレットナンバー表記
      for (int i = 0; i < FRET_X; i++)
      {
        m_drawer.fretNumber(fret[i], canvas);
      }

      // フレット横線番号表記
      for (int i = 0; i < FRET_Y; i++)
      {
        m_drawer.fretLineNumber(fret[fretIndex(0, i)], canvas);
      }

      // スクロール端に矢印を表示
      if (m_scrollFlag)
      {
        // 左寄に矢印
        if (Fret.getLocatX() > 0)
        {
          // Appears only while scrolling and the position is past 0. The right arrow below
          // compares against the end set in createFret.
          m_drawer.arrowLeft(canvas);
        }

        // 右寄に矢印
        if ((Fret.getLocatX()) < Fret.getEndX())
        {
          m_drawer.arrowRight(canvas);
        }
      }

      m_holder.unlockCanvasAndPost(canvas);
    } catch (Exception e)
    {
    }
  }

  /**
   * 現在のフレット位置を調整する
   */
  private void setScapeFret()
  {
    // Finds the visible column range from row 0: min is the first column whose right edge is past
    // 0, and max is the last column whose left edge is before the screen width. Example with
    // 200-pixel cells and an 800-pixel screen: if column 0 spans -250..-50, column 1 (-50..150) is
    // min and column 5 (750..950) is max. If no column is visible, min stays at 20.
    int min = FRET_X;
    int max = 0;

    for (int i = 0; i < FRET_X; i++)
    {
      Rect r = fret[i].getRect();

      if (r.right > 0)
      {
        if (min > i)
        {
          min = i;
        }
      }

      if (r.left < m_width)
      {
        max = i;
      } else
      {
        // Columns are ordered left to right, so the first one that starts off-screen ends the
        // scan.
        break;
      }

    }

    Fret.setScapeXMin(min);
    Fret.setScapeXMax(max);
  }

  /**
   * ミュートフラグの取得
   *
   * @return ミュートフラグ
   */
  public boolean getMute()
  {
    return m_muteFlag;
  }

  /**
   * ミュートのセット
   *
   * @param flag ミュート
   */
  public void setMute(boolean flag)
  {
    m_muteFlag = flag;
  }

  /**
   * バイブレータフラグの取得
   *
   * @return バイブレータフラグ
   */
  public boolean getVib()
  {
    return m_vibFlag;
  }

  /**
   * バイブレータのセット
   *
   * @param flag バイブレータフラグ
   */
  public void setVib(boolean flag)
  {
    m_vibFlag = flag;
  }


  /**
   * スクロールのセット
   *
   * @param flag
   */
  public void setScroll(boolean flag)
  {
    m_scrollFlag = flag;
    // Cleared first so that the snap started by the next abjustFret can again hold the visible
    // range. Ending a scroll snaps the view to a column edge.
    m_abjustScrollFlag = false;

    // スクロールを解除するときにフレットの位置を調整する
    if (!m_scrollFlag)
    {
      abjustFret();
    }
  }

  /**
   * フレットの位置を調整する
   */
  private void abjustFret()
  {
    try
    {
      // Aligns the leftmost visible column with the screen edge. If more than half of it is
      // off-screen (-left > right), Fret.fling gets its right edge and the next column becomes the
      // first visible; otherwise fling gets its left edge. Example: a 200-pixel column at -150..50
      // gives 150 > 50, so fling(50) and min+1; a column at -50..150 gives fling(-50).
      int i = Fret.getScapeXMin();

      Rect r = fret[i].getRect();

      // 初回処理の場合は初期値をセット
      m_firstProc = true;

      // スクロールを戻す
      if (r.left != 0)
      {
        if (-r.left > r.right)
        {
          Fret.fling(r.right);
          Fret.setScapeXMin(i + 1);
          // Marks the range as already set, so run skips setScapeFret until setScroll clears the
          // flag.
          m_abjustScrollFlag = true;
        } else
        {
          Fret.fling(r.left);
        }
      }
    } catch (Exception e)
    {
    }
  }

  /**
   * 弦数の変更
   *
   * @param value 弦数
   */
  public void changeStrings(int value)
  {
    try
    {
      // 変更がある場合のみ処理を行う
      if (FRET_MONITOR_Y != value)
      {
        // フレット再起動フラグ
        m_changeFretFlag = true;

        // 弦数をセットする
        FRET_MONITOR_Y = value;

        // 弦数が範囲内か確認する
        if (FRET_MONITOR_Y < 4)
        {
          FRET_MONITOR_Y = 4;
        }
        if (FRET_MONITOR_Y > 6)
        {
          FRET_MONITOR_Y = 6;
        }

        // フレットを新しい設定で再生成
        createFret(m_width, m_height);

        // 初回処理と同じ処理でフレットの表示位置を調整する
        m_firstProc = true;

        m_changeFretFlag = false;
      }
    } catch (Exception e)
    {
    }
  }

  public int getStringsNum()
  {
    return FRET_MONITOR_Y;
  }

  /**
   * フレット数の変更
   *
   * @param value フレット数
   */
  public void changeFrets(int value)
  {
    try
    {
      // 変更がある場合のみ処理を行う
      if (FRET_MONITOR_X != value)
      {
        // フレット再起動フラグ
        m_changeFretFlag = true;

        // フレット数をセットする
        FRET_MONITOR_X = value;

        // フレット数が範囲内か確認する
        if (FRET_MONITOR_X < 2)
        {
          FRET_MONITOR_X = 2;
        }
        if (FRET_MONITOR_X > 7)
        {
          FRET_MONITOR_X = 7;
        }

        // フレットを新しい設定で再生成
        createFret(m_width, m_height);

        // 初回処理と同じ処理でフレットの表示位置を調整する
        m_firstProc = true;

        m_changeFretFlag = false;
      }
    } catch (Exception e)
    {
    }
  }

  public int getFretNum()
  {
    return FRET_MONITOR_X;
  }

  /**
   * トレーニング画面でのタッチの処理
   */
  public void trainingTouchProc(int x, int y)
  {
    // Takes cell coordinates rather than pixels and offsets them as getFretIndex does. It ignores
    // the stroke flag and does not mark the cell held.
    if (m_muteFlag == false)
    {
      x += Fret.getScapeXMin();
      y += FRET_Y - FRET_MONITOR_Y;
      m_sndrun.resetVolume(y);
      m_sndrun.play_sound(fretIndex(x, y));
    }
  }

  /**
   * Asks the render loop for one redraw; training scroll and scale changes set it, and run clears
   * it.
   */
  private boolean m_trainingFretChangeFlag;

  /**
   * スケールトレーニングでのフレットの変更
   */
  public void scaleFretChange(int fretNo)
  {
    // fretNo is 1-based, and the window of FRET_MONITOR_X columns starting at fretNo-1 must end
    // within the 20 columns. Example with 4 visible frets: fretNo 17 shows columns 16..19, while
    // 18 would need column 20 and is ignored.
    if ((fretNo + FRET_MONITOR_X - 1) <= FRET_X && fretNo >= 1)
    {
      Fret.setLocatX((fretNo - 1) * fret[0].getWidth());
      Fret.setScapeXMin(fretNo - 1);
      Fret.setScapeXMax((fretNo - 1) + FRET_MONITOR_X - 1);
      m_trainingFretChangeFlag = true;
    }
  }

  /**
   * スケールでのフレットへの付加
   *
   * @param scaleType
   * @param scaleStart
   */
  public void changeScale(int scaleType, int scaleStart)
  {
    try
    {
      // Scale marks are replaced, not merged: all are cleared before the indices from TrainingData
      // are set. Only the live fret array is marked.
      changeScaleClear();

      int[] list = TrainingData.getScaleFret(scaleType, scaleStart);
      int size = list.length;

      for (int i = 0; i < size; i++)
      {
        fret[list[i]].setScale(true);
      }

      m_trainingFretChangeFlag = true;
    } catch (Exception e)
    {
    }
  }

  public void changeScaleClear()
  {
    for (int i = 0; i < fret.length; i++)
    {
      fret[i].setScale(false);
    }

    // Clearing alone also requests a redraw.
    m_trainingFretChangeFlag = true;
  }

  private class StrokeRun implements Runnable
  {
    int playNum;
    int m_type;
    long m_time;
    int[] m_stringState;

    /**
     * Plays one strum on m_sndrun from its own thread. The stroke time is split into six equal
     * pauses, one after each string, so 300 ms gives 50 ms. stringState holds one entry per row: a
     * fret index to play, or -1 for the open string. Anything other than a 6-element array means
     * all strings open.
     */
    public StrokeRun(int type, long time, int[] stringState)
    {
      m_type = type;
      m_time = time / 6;

      if (stringState == null || stringState.length != 6)
      {
        m_stringState = new int[6];
        for (int i = 0; i < 6; i++)
        {
          m_stringState[i] = -1;
        }
      } else
      {
        m_stringState = stringState;
      }
    }

    @Override
    public void run()
    {
      // フレットを下から上に
      if (m_type == 1)
      {
        // Type 1 strums from row 5 up to row 6-FRET_MONITOR_Y, and other types strum the other
        // way. Hidden rows are skipped, so with 4 visible strings only rows 2..5 sound.
        for (playNum = 5; playNum >= (6 - FRET_MONITOR_Y); playNum--)
        {
          m_sndrun.resetVolume(playNum);
          if (m_stringState[playNum] == -1)
          {
            m_sndrun.play_openSound(playNum);
          } else
          {
            m_sndrun.play_sound(m_stringState[playNum]);
          }
          try
          {
            Thread.sleep(m_time);
          } catch (Exception e)
          {
          }
        }
      }
      // フレットを上から下に
      else
      {
        for (playNum = (6 - FRET_MONITOR_Y); playNum < 6; playNum++)
        {
          m_sndrun.resetVolume(playNum);
          if (m_stringState[playNum] == -1)
          {
            m_sndrun.play_openSound(playNum);
          } else
          {
            m_sndrun.play_sound(m_stringState[playNum]);
          }
          try
          {
            Thread.sleep(m_time);
          } catch (Exception e)
          {
          }
        }
      }

      // 音出力が完了したのでフラグをfalse
      m_strokeFlag = false;
      // Clearing both flags ends the armed state, so touches make sound again and another stroke
      // can start.
      m_strokeNowFlag = false;
    }
  }

  public void strokeReady()
  {
    // Arms a stroke. While armed, touchProc and pullOffProc stay silent; arming is refused while
    // muted.
    if (!m_strokeFlag && !m_muteFlag)
    {
      m_strokeFlag = true;
    }
  }

  public void strokeStart(int type, int[] stringState)
  {
    // Starts only when armed and no strum is running. m_strokeNowFlag blocks a second thread until
    // the current one finishes.
    if (m_strokeFlag && !m_strokeNowFlag)
    {
      m_strokeNowFlag = true;
      Thread st = new Thread(new StrokeRun(type, STROKE_TIME_LIST[getStrokeTime()], stringState));
      st.start();
    }
  }

  public int getStrokeTime()
  {
    int value = 0;

    try
    {
      value = m_strokeTime;
    } catch (Exception e)
    {
    }

    return value;
  }

  public void setStrokeTime(int value)
  {
    try
    {
      // Out-of-range indices are ignored, keeping the previous value.
      if (value >= 0 && value < STROKE_TIME_LIST.length)
      {
        m_strokeTime = value;
      }
    } catch (Exception e)
    {
    }
  }

  public static void setVibrateValue(int slowValue, int fastValue)
  {
    // The fields are static, so the values apply to every instance. A value outside 1..1000 leaves
    // that setting unchanged.
    if (slowValue >= 1 && slowValue <= 1000)
    {
      VIBRATE_SLOW = slowValue;
    }
    if (fastValue >= 1 && fastValue <= 1000)
    {
      VIBRATE_FAST = fastValue;
    }
  }

  public static int getVibrateSlowValue()
  {
    return VIBRATE_SLOW;
  }

  public static int getVibrateFastValue()
  {
    return VIBRATE_FAST;
  }

  public void vibrateFrailStart()
  {
    // Starts the slower vibrato on every string. It lasts until resetVolume clears it for a
    // string, which each new note does.
    m_sndrun.vibrateAdd(VIBRATE_SLOW);
  }

  public void vibrateStrongStart()
  {
    m_sndrun.vibrateAdd(VIBRATE_FAST);
  }

  public void vibrateStart(int accel)
  {
    // accel is used as given. A negative value makes addTime drive the phase back toward 0.
    m_sndrun.vibrateAdd(accel);
  }

  /**
   * Default format, used until loadWaveFormat or setSoundInfo replaces it.
   */
  private int m_soundHz = 8000;
  private int m_soundCh = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
  private int m_soundBit = AudioFormat.ENCODING_PCM_16BIT;
  /**
   * Minimum AudioTrack buffer in bytes for the current format, set by loadSound. Each track is
   * created with three times this, and streaming refills use chunks of this size.
   */
  private int m_bufSize;

  /**
   * Only stores the format. Tracks pick it up at their next initAudioTrack or audioInitialize.
   */
  public void setSoundInfo(int soundHz, int soundCh, int soundBit)
  {
    m_soundHz = soundHz;
    m_soundCh = soundCh;
    m_soundBit = soundBit;
  }

  /**
   * サウンド再生用の内部クラス
   */
  private class SoundRunnable
  {
    // サウンドのトラック領域
    private final static int SNDTRACK_MAX = 12;
    // オーディオトラック
    private AudioTrack[] track;
    // プレイしているフレットID
    private int[] playFretId;
    // サウンドのボリューム値
    private float[] volumes;
    // サウンドの経過時間
    private int[] sRunTime;
    // サウンドの経過値加算値
    private int[] sAddTime;
    // 音データバッファが使用状態かを示す情報
    private boolean audioTrackUsedInfo[];
    // 次に使用する音データのバッファ
    private int audioTrackNextIndex;
    // 各弦で使用可能な音データ添字を持っている配列
    private int audioTrackIndex[];

    // フレット音データ用AudioTrackPlayback
    private AudioTrackPlayback audioTrackPlaybacks[];

    /**
     * コンストラクタ
     */
    public SoundRunnable()
    {
      try
      {
        // Each of the six strings owns one of twelve streaming tracks at a time. Strings start on
        // tracks 0..5, marked used, and audioTrackNextIndex starts at 5, so the first search
        // begins at track 6. Track slots stay null until initAudioTrack fills them.
        MainLayoutMode = MODE_FREE;

        // オーディオトラックの確保
        track = new AudioTrack[SNDTRACK_MAX];
        // 再生中のトラックID
        playFretId = new int[FRET_Y];

        // 音量変化用変数を作成
        volumes = new float[FRET_Y];
        sRunTime = new int[FRET_Y];
        sAddTime = new int[FRET_Y];

        audioTrackUsedInfo = new boolean[SNDTRACK_MAX];
        audioTrackNextIndex = SNDTRACK_MAX - FRET_Y - 1;

        audioTrackIndex = new int[FRET_Y];

        for (int i = 0; i < FRET_Y; i++)
        {
          playFretId[i] = -1;
          volumes[i] = 1.0f;
          sRunTime[i] = 0;
          sAddTime[i] = 0;
          audioTrackIndex[i] = i;
          audioTrackUsedInfo[i] = true;
        }

        audioTrackPlaybacks = new AudioTrackPlayback[SNDTRACK_MAX];
        for (int i = 0; i < SNDTRACK_MAX; i++)
        {
          audioTrackPlaybacks[i] = new AudioTrackPlayback();
        }
      } catch (Exception e)
      {
      }
    }

    /**
     * 音量のリセット
     */
    public void resetVolume(int i)
    {
      // Full volume and no vibrato for one string, applied before each new note.
      volumes[i] = 1.0f;
      sRunTime[i] = 0;
      sAddTime[i] = 0;
    }

    /**
     * 音量を減少させる
     */
    public void downVolume(int num)
    {
      // Halves the stored base volume; two halvings give 0.25.
      volumes[num] /= 2.0f;
    }

    /**
     * 時間の加算
     */
    public void addTime()
    {
      // Advances each string's vibrato phase on each 10 ms tick of soundChangeRun. With no vibrato
      // the phase falls by 20 toward 0; otherwise it moves by sAddTime and stays within 0..180.
      // Example with VIBRATE_SLOW 10: 18 ticks, about 180 ms, take the phase from 0 to 180.
      for (int i = 0; i < FRET_Y; i++)
      {
        if (sAddTime[i] == 0)
        {
          sRunTime[i] -= 20;
          if (sRunTime[i] < 0)
          {
            sRunTime[i] = 0;
          }
        } else
        {
          sRunTime[i] += sAddTime[i];
          if (sAddTime[i] < 0)
          {
            if (sRunTime[i] < 0)
            {
              sRunTime[i] = 0;
            }
          } else
          {
            if (sRunTime[i] > 180)
            {
              sRunTime[i] = 180;
            }
          }
        }
      }
    }

    /**
     * ビブラートのスタート
     */
    public void vibrateAdd(int time)
    {
      // Sets one rate for all six strings at once.
      for (int i = 0; i < FRET_Y; i++)
      {
        sAddTime[i] = time;
      }
    }

    /**
     * ボリューム変化
     */
    public void changeVolume()
    {
      // 再生中のオーディオトラック添字
      int aIndex;
      // 作業用ボリューム
      float vol;
      // Adjusts playing tracks only. The phase is read as degrees and mixed into the base volume v
      // as 0.7v + 0.5v·cos(phase), capped at 1. With v = 1, phase 0 gives 1.2 capped to 1, 90
      // gives 0.7 and 180 gives 0.2. Rising phase therefore lowers the volume, and the decay in
      // addTime restores it.
      for (int i = 0; i < FRET_Y; i++)
      {
        // 再生中のオーディオトラック添字に変換
        aIndex = audioTrackIndex[i];

        // 再生中なら値変更
        if (track[aIndex] != null)
        {
          if (track[aIndex].getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
          {
            vol = volumes[i];
            // ボリューム値の変更
            double exRadians = sRunTime[i];
            exRadians = ((Math.PI * exRadians) / 180);
            vol = (float) ((vol * 0.7) + (vol * ((Math.cos(exRadians) * 0.5))));
            if (vol > 1)
            {
              vol = 1;
            }
            track[aIndex].setStereoVolume(vol, vol);
          }
        }
      }
    }

    /**
     * オーディオトラックの初期化
     */
    public void initAudioTrack()
    {
      // 設定に合わせてトラックバッファを初期化
      for (int i = 0; i < SNDTRACK_MAX; i++)
      {
        // Each track holds three minimum buffers, matching the three that playSoundProc writes
        // before play.
        audioInitialize(i, m_bufSize * 3);
      }
    }

    /**
     * オーディオトラックの初期化
     *
     * @param aIndex
     * @param bufSize
     */
    private void audioInitialize(int aIndex, int bufSize)
    {
      // Releases any old track in the slot, then creates a streaming track in the current format
      // wired to that slot's AudioTrackPlayback. A negative index is ignored. An
      // IllegalArgumentException from the AudioTrack constructor, such as for an unsupported
      // format, is shown as a dialog and leaves the slot null.
      try
      {
        // オーディオトラックの初期化
        // 既に在る場合は一度開放する
        if (aIndex >= 0)
        {
          if (track[aIndex] != null)
          {
            // オーディオトラックを開放する
            track[aIndex].release();
            track[aIndex] = null;
          }

          // オーディオトラックを新しく生成する
          track[aIndex] = new AudioTrack(AudioManager.STREAM_MUSIC, m_soundHz, m_soundCh, m_soundBit, bufSize, AudioTrack.MODE_STREAM);

          // 再生位置通知イベントをセットします
          track[aIndex].setPlaybackPositionUpdateListener(audioTrackPlaybacks[aIndex]);
        }
      }
      // 音初期化エラー
      catch (IllegalArgumentException ie)
      {
        SystemMessage.getInstance().checkDialog("Error:audioInitialize(ML)", ie.toString());
      }
    }

    /**
     * オーディオトラックを取得する
     *
     * @param num
     * @return オーディオトラック添字
     */
    private int setAudioTrack(int num)
    {
      // Round-robin allocation: it steps audioTrackNextIndex forward, wrapping at 12, until it
      // reaches an unused track. It gives that track to the string and frees the string's previous
      // one. Each call marks one track used and frees one, so six tracks stay in use, one per
      // string, and a free one is always found. Example: string 0 on track 0, with next index 5,
      // moves to track 6 and frees track 0.
      try
      {
        // 使っているバッファの位置を記録
        int oldAIndex = audioTrackIndex[num];

        // 新しいバッファを設定する
        for (int i = 0; i < SNDTRACK_MAX; i++)
        {
          // バッファ添字を1進める
          audioTrackNextIndex = (audioTrackNextIndex + 1) % SNDTRACK_MAX;

          // バッファ使用状態を確認
          // 空いているバッファを設定する
          if (!audioTrackUsedInfo[audioTrackNextIndex])
          {
            // バッファ添字を設定
            audioTrackIndex[num] = audioTrackNextIndex;
            // バッファ使用中
            audioTrackUsedInfo[audioTrackNextIndex] = true;
            // 音データで使うバッファを取得できたのでforを抜ける
            break;
          }
        }
        // 利用したバッファを 利用してない状態にする
        audioTrackUsedInfo[oldAIndex] = false;
      } catch (Exception e)
      {
      }

      return audioTrackIndex[num];
    }

    /**
     * 音再生
     *
     * @param num
     */
    private synchronized void playSoundProc(int num, int audioId)
    {
      // Synchronized because touch handlers and StrokeRun threads can call it at the same time. It
      // moves the string to a fresh track and writes three buffers of sample data just past the
      // 22-short header. The listener then resumes where that write ended. Example with m_bufSize
      // 4096: the write covers shorts 22..6165, the listener starts at (12288+44)/2 = 6166, and
      // each notification adds 2048 shorts.
      try
      {
        // 再生中のオーディオトラック添字
        int oldIndex = audioTrackIndex[num];
        // オーディオトラック設定
        int aIndex = setAudioTrack(num);

        // オーディオトラックに音データを書き込む
        // オーディオトラックが初期化されているのを確認する
        if (track[aIndex].getState() != AudioTrack.STATE_UNINITIALIZED)
        {

          // ボリュームをセット
          track[aIndex].setStereoVolume(volumes[num], volumes[num]);

          // 最初の出力バッファサイズを書き込む
          // 最初の出力バッファサイズは2とっておく
          audioTrackPlaybacks[aIndex].set(audioId, (m_bufSize * 3 + 44) / 2, m_bufSize / 2);


          int frameBytes = 1;
          if (m_soundCh == AudioFormat.CHANNEL_CONFIGURATION_STEREO)
          {
            frameBytes *= 2;
          }
          if (m_soundBit == AudioFormat.ENCODING_PCM_16BIT)
          {
            frameBytes *= 2;
          }

          // The notification period is counted in frames. frameBytes is the bytes per frame
          // (channels × bytes per sample), so one period is one m_bufSize-byte chunk. This matches
          // the refill size in AudioTrackPlayback. For example, stereo 16-bit gives frameBytes 4,
          // so 4096 / 4 = 1024 frames.
          track[aIndex].setPositionNotificationPeriod(m_bufSize / frameBytes);
          // waveヘッダ(44バイト = 22 short)の後ろから書き込む
          track[aIndex].write(audioData[audioId], 22, m_bufSize * 3 / 2);
          track[aIndex].play();
        }

        // 利用したバッファの初期化を行う
        if (aIndex != oldIndex)
        {
          // The track the string just left is released and rebuilt, which silences its old note
          // and leaves it empty for later reuse.
          audioInitialize(oldIndex, (m_bufSize * 3));
        }
      } catch (Exception e)
      {
      }
    }

    /**
     * 音の再生
     *
     * @param num
     */
    public void play_sound(int num)
    {
      // num is a fret index. Fret.SOUND_ID maps it to a sample slot, and in free mode its row
      // selects the string. playFretId records the fret so pullOffProc can tell which cell the
      // string is sounding.
      int audioId = Fret.SOUND_ID[num];
      int fretId = num;

      // レイアウトの再生モードによって処理を変える
      // フリーモード
      if (MainLayoutMode == MODE_FREE)
      {
        int i = num / FRET_X;
        playSoundProc(i, audioId);
        playFretId[i] = fretId;
      }
      // トレーニングモード
      else
      {
        // Outside free mode the sample id itself indexes the track array.
        if (track[audioId].getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
        {
          track[audioId].stop();
          track[audioId].reloadStaticData();
        }
        track[audioId].play();
      }
    }

    /**
     * 開放弦の音の再生
     *
     * @param num 弦数
     */
    public void play_openSound(int num)
    {
      // Plays a string's open note by looking up the sample for a fixed fret index per row; row 5
      // uses sample slot 44 directly. playFretId is then set to -1, so releasing a held cell on
      // that string does not stop the strum.
      int audioId = 0;

      try
      {
        switch (num)
        {
          case 0:
            audioId = Fret.SOUND_ID[24];
            break;
          case 1:
            audioId = Fret.SOUND_ID[43];
            break;
          case 2:
            audioId = Fret.SOUND_ID[64];
            break;
          case 3:
            audioId = Fret.SOUND_ID[84];
            break;
          case 4:
            audioId = Fret.SOUND_ID[104];
            break;
          case 5:
            audioId = 44;
            break;
        }

        playSoundProc(num, audioId);
        playFretId[num] = -1;
      } catch (Exception e)
      {
      }
    }

    /**
     * 音の停止
     *
     * @param num
     */
    public void stop_sound(int num)
    {
      try
      {
        // レイアウトの再生モードによって処理を変える
        // フリーモード
        if (MainLayoutMode == MODE_FREE)
        {
          // Stops the string's current track whichever fret started it. It also sets the base
          // volume to 0 until the next resetVolume.
          int i = num / FRET_X;
          int aIndex = audioTrackIndex[i];

          // 再生中のトラックがあるか確認する
          if (track[aIndex] != null)
          {
            // 音量を0にして停止する
            volumes[i] = 0;

            track[aIndex].setStereoVolume(0, 0);
            if (track[aIndex].getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
            {
              track[aIndex].stop();
            }
          }
        }
        // トレーニングモード
        else
        {
          int audioId = Fret.SOUND_ID[num];

          if (track[audioId].getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
          {
            track[audioId].stop();
            track[audioId].reloadStaticData();
          }
        }
      } catch (Exception e)
      {
      }
    }


    /**
     * オーディオトラックの廃棄
     */
    private void releaseTrack()
    {
      // Stops, releases and clears all twelve slots. The used-track bookkeeping is left unchanged,
      // so initAudioTrack can refill the slots later.
      if (track != null)
      {
        // 配列の長さ取得
        int length = track.length;
        for (int i = 0; i < length; i++)
        {
          // トラック変数がnullでなければ停止
          if (track[i] != null)
          {
            // 音を止める
            track[i].stop();
            // オーディオトラックを廃棄
            track[i].release();
            // 変数の値をnullにする
            track[i] = null;
          }
        }
      }
    }

    public int getPlayFretId(int num)
    {
      // Reports the fret a string is sounding, or -1 when its track is not playing, for example
      // after the listener stopped it at the end of the sample.
      int playFretId_ = -1;

      if (track[audioTrackIndex[num]].getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
      {
        playFretId_ = playFretId[num];
      }

      return playFretId_;
    }

    /**
     * 音を鳴らしているか確認する
     *
     * @return
     */
    public boolean checkSoundPlaying()
    {
      boolean play = false;

      try
      {
        // 全トラックを確認する
        for (int i = 0; i < SNDTRACK_MAX; i++)
        {
          // トラックが再生されていたかどうかフラグを立てる
          if ((track[i] != null) && (track[i].getPlayState() == AudioTrack.PLAYSTATE_PLAYING))
          {
            play = true;
            break;
          }
        }
      } catch (Exception e)
      {
      }

      return play;
    }


    /**
     * オーディオトラックのイベント処理用クラス
     */
    class AudioTrackPlayback implements AudioTrack.OnPlaybackPositionUpdateListener
    {
      /**
       * _audioId is the sample slot, _period the next short offset to write, and _bufSize the
       * refill size in shorts.
       */
      int _audioId;
      int _period;
      int _bufSize;

      public AudioTrackPlayback()
      {
        _audioId = 0;
        // No sample is longer than Integer.MAX_VALUE, so a notification that arrives before set
        // stops the track instead of writing.
        _period = Integer.MAX_VALUE;
        _bufSize = 0;
      }

      public AudioTrackPlayback(int audioId, int period, int bufSize)
      {
        _audioId = audioId;
        _period = period;
        _bufSize = bufSize;
      }

      @Override
      public void onMarkerReached(AudioTrack track)
      {
      }

      @Override
      public void onPeriodicNotification(AudioTrack track)
      {
        try
        {
          // まだ再生するデータが残っていたら書き込み
          if (audioData[_audioId].length > (_period + _bufSize))
          {
            // 残っているデータを書き込み
            track.write(audioData[_audioId], _period, _bufSize);
            _period += _bufSize;
          }
          // 残っていない場合は再生終了
          else
          {
            // 再生終了
            track.stop();
          }
        } catch (Exception e)
        {

        }
      }

      /**
       * _periodの再セット
       */
      public void set(int audioId, int period, int bufSize)
      {
        _audioId = audioId;
        _period = period;
        _bufSize = bufSize;
      }

      /**
       * 再生終了
       */
      public void stop()
      {
        // Moving _period to the sample's end makes the next notification stop the track.
        _period = audioData[_audioId].length;
      }
    }
  }

  /**
   * 音量変化用の内部クラス
   */
  private class soundChangeRun implements Runnable
  {
    /**
     * ランナー
     */
    @Override
    public void run()
    {
      // On each 10 ms tick, addTime advances the vibrato phases and changeVolume applies them.
      // Only m_sndrun is driven, so the rec player keeps the volumes set when its notes start.
      while (play_threadFlag)
      {
        // 処理実行
        try
        {
          m_sndrun.addTime();
          m_sndrun.changeVolume();

          // スレッド停止
          Thread.sleep(10);
        } catch (Exception e)
        {
        }
      }
    }
  }
}
