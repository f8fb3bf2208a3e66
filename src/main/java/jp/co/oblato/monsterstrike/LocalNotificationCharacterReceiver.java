/*
 * Posts a status-bar notification when its broadcast arrives. It reads an int "tag" and a
 * "message" from the intent extras, and uses the tag as the notification ID, so a later broadcast
 * with the same tag replaces the shown notification instead of adding one. Tapping the
 * notification opens the MonsterStrike activity.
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

public class LocalNotificationCharacterReceiver extends BroadcastReceiver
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
        // SINGLE_TOP delivers the tap to an existing MonsterStrike instance at the top of the
        // stack rather than creating another. Because request code 0 is used below, every
        // notification from this receiver shares one PendingIntent.
        actIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        // Intent処理用のPendingIntentを作成
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, actIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // 通知バーに表示する処理
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The title is a fixed string resource; only the body text comes from the broadcast.
        builder.setContentTitle(context.getResources().getString(R.string.character_notify_start));         // 表示するメッセージタイトル
        builder.setContentText(message);            // 表示するメッセージ内容
        builder.setTicker(message);                 // 同上
        builder.setWhen(System.currentTimeMillis());// 通知時間の設定
        builder.setAutoCancel(true);                // 通知を消す（falseだと消えない）
        builder.setSmallIcon(R.drawable.notification_icon);      // ステータスバー等に表示されるアイコン
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);          // 音、バイブ、LEDはすべてデフォルトを使用
        builder.setContentIntent(contentIntent);    // 通知バーを選択した時に起動するページを指定
        
        // NotificationManagerでNotificationを登録する
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        
        // 通知IDを指定して通知を表示する
        notificationManager.notify(tag, notification);
        String.valueOf(tag);
    }
}
