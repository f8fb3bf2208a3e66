/*
 * Posts a status-bar notification when a scheduled alarm from LocalNotificationManager fires. The
 * int "tag" extra serves as both the notification ID and the tap PendingIntent's request code, and
 * the "message" extra becomes the body text. The title is chosen by tag, and the tap intent
 * carries extras that tell MonsterStrike the launch came from this local notification.
 */
package jp.co.oblato.monsterstrike;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import jp.co.oblato.monsterstrikeUS.R;

public class LocalNotificationReceiver extends BroadcastReceiver
{
    // 通知を受け取った時に呼ばれる
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        // 送信元から送られてくる通知IDとメッセージを取得
        int tag         = intent.getExtras().getInt("tag");
        String message  = intent.getExtras().getString("message");
        
        // 通知バーから起動するIntentをセット
        Intent actIntent = new Intent(context, MonsterStrike.class);
        actIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // These extras let MonsterStrike recognise a launch from a local push, with the tag as a
        // string in push_id.
        actIntent.putExtra("opened_from_push", true);
        actIntent.putExtra("push_id", String.valueOf(tag));
        actIntent.putExtra("push_type", "LocalPush");

        // Intent処理用のPendingIntentを作成
        // The tag is the request code, so each shown notification keeps its own extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, tag, actIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // 通知バーに表示する処理
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        
        // 通知IDによって、表示するメッセージタイトルを変更する
        if (tag == 10001) {
        	// Only tag 10001 gets the stamina-recovered title; every other tag falls through to
        	// the event-quest title.
        	builder.setContentTitle(context.getString(R.string.LocalPushTitle_recoveredStamina));
        } else {
        	builder.setContentTitle(context.getString(R.string.LocalPushTitle_startEventQuest));
        }
        
        builder.setContentText(message);            // 表示するメッセージ内容
        builder.setTicker(message);                 // 同上
        builder.setWhen(System.currentTimeMillis());// 通知時間の設定
        builder.setAutoCancel(true);                // 通知を消す（falseだと消えない）
        builder.setSmallIcon(R.drawable.notification_icon);                // ステータスバー等に表示されるアイコン
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);          // 音、バイブ、LEDはすべてデフォルトを使用
        builder.setContentIntent(contentIntent);    // 通知バーを選択した時に起動するページを指定
        
        // NotificationManagerでNotificationを登録する
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // notify() with the same tag replaces any notification already shown for it.
        Notification notification = builder.build();

        // 通知IDを指定して通知を表示する
        notificationManager.notify(tag, notification);
        String.valueOf(tag);
    }
}
