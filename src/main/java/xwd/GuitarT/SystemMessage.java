/*
 * Shows messages to the user through one shared instance: modal dialogs, short and long toasts,
 * and a status-bar notification, all built on the Context that setContext stores. Each display
 * method does nothing while that Context is null. Each one also catches any exception raised while
 * building or showing, so a failed message is dropped without a report. TempoManager calls into it
 * to report audio failures.
 */
package xwd.GuitarT;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

//メッセージ系のクラス
public class SystemMessage {
	/**
	 * Created lazily: getInstance builds it on the first call and returns the same object after
	 * that, so every caller shares the stored Context.
	 */
	private static SystemMessage sm = null;
	private Context m_context = null;
	
	private SystemMessage() {
	}
	
	public static SystemMessage getInstance() {
		if(sm == null)
			sm = new SystemMessage();
		return sm;
	}
	
	public void setContext(Context context) {
		// The Context is kept until it is replaced. errorDialog later casts it to
		// GuitarTrainingBase, so it must be that activity for the OK button to close it.
		m_context = context;
	}
	
	//重要な確認，OKボタン,titleと，str
	public void checkDialog(String title, String str) {
		if(m_context != null){
			try {
				AlertDialog.Builder ad = new AlertDialog.Builder(m_context);
				// The message sits in a TableRow, inside a TableLayout, inside a centring
				// LinearLayout, so the text appears in the middle of the dialog view.
				LinearLayout layout2 = new LinearLayout(m_context);
				layout2.setGravity(Gravity.CENTER);
				TableLayout layout = new TableLayout(m_context);
				TableRow row = new TableRow(m_context);
				TextView text = new TextView(m_context);
				text.setText(str);
				// White text here, while errorDialog uses black; otherwise the two dialogs are
				// built the same way.
				text.setTextColor(Color.rgb(0xff, 0xff, 0xff));
				row.addView(text);
				layout.addView(row);
				layout2.addView(layout);
				ad.setTitle(title);
				ad.setView(layout2);
				ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which ){
					}
				});
				ad.create();
				ad.show();
			} catch(Exception e) {
			}
		}
	}
	
	//OKボタン、上記と同じ，加えてエラーストップ
	public void errorDialog(String title, String str) {
		if(m_context != null){
			try {
				AlertDialog.Builder ad = new AlertDialog.Builder(m_context);
				LinearLayout layout2 = new LinearLayout(m_context);
				layout2.setGravity(Gravity.CENTER);
				TableLayout layout = new TableLayout(m_context);
				TableRow row = new TableRow(m_context);
				TextView text = new TextView(m_context);
				text.setText(str);
				text.setTextColor(Color.rgb(0x00, 0x00, 0x00));
				row.addView(text);
				layout.addView(row);
				layout2.addView(layout);
				ad.setTitle(title);
				ad.setView(layout2);
				ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					// Pressing OK finishes the activity held as the Context, which closes the
					// screen once the error has been read.
					public void onClick(DialogInterface dialog, int which ){
						((GuitarTrainingBase)m_context).finish();
					}
				});
				ad.create();
				ad.show();
			} catch(Exception e) {
			}
		}
	}
	
	//すぐ消えるトースト
	public void putToast(String str) {
		if(m_context != null){
			try {
			    Toast toast = Toast.makeText( m_context, str, Toast.LENGTH_SHORT );
			    toast.show();
			} catch(Exception e){
			}
		}
	}
	
	//すぐ消えるトースト（やや長め）
	public void putLongToast(String str) {
		if(m_context != null){
			try {
			    Toast toast = Toast.makeText( m_context, str, Toast.LENGTH_LONG );
			    toast.show();
			} catch(Exception e){
			}
		}
	}
	
	//ステータスバーにメッセージ
	public void showNotification(String ticker, String title, String message) {
		if(m_context != null){
			try {
				NotificationManager nm = (NotificationManager)m_context.getSystemService(
						Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification(R.drawable.icon, ticker, System.currentTimeMillis());
				PendingIntent pi = PendingIntent.getActivity(m_context, 0, null, 0);
				notification.setLatestEventInfo(m_context, title, message, pi);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// Every notification uses id 0, so cancelling first and then posting replaces any
				// earlier one instead of stacking them. FLAG_AUTO_CANCEL removes it when it is
				// tapped.
				nm.cancel(0);
				nm.notify(0, notification);
			} catch(Exception e){
			}
		}
	}
}
