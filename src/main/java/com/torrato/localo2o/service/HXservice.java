/*
 * Android service that listens for the chat SDK's new-message broadcast and reacts to each one.
 * onCreate registers a private receiver for that action and then calls EMChat.setAppInited().
 * onDestroy unregisters the receiver. For every broadcast, the receiver fetches the message by its
 * "msgid" extra and posts a status-bar notification through notifyNewMessage. It then rewrites the
 * unread count shown in two static TextViews owned by other screens. onBind returns null, so the
 * service is started rather than bound.
 */
package com.torrato.localo2o.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.torrato.localo2o.uimain.tabmine.TabMineFm;

/**
 * 环信服务
 */
public class HXservice extends Service
{

    private NotificationManager notificationManager;
    private NewMessageBroadcastReceiver receiver;
    /**
     * Used as both the notification id and the PendingIntent request code, so each new message
     * replaces the previous notification instead of adding another.
     */
    private static final int notifiId = 11;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @SuppressWarnings("static-access")
    @Override
    public void onCreate()
    {
        notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);

        receiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        // Priority -1000 places this receiver after any receiver for the same action that was
        // registered with a higher priority.
        intentFilter.setPriority(1000 * (-1));
        registerReceiver(receiver, intentFilter);

        EMChat.getInstance().setAppInited();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            // Any exception is swallowed so destruction continues, for example the
            // IllegalArgumentException that unregisterReceiver raises when the receiver is not
            // registered.
            unregisterReceiver(receiver);
            receiver = null;
            stopSelf();

        } catch (Exception e)
        {
        }
    }

    private class NewMessageBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            intent.getStringExtra("from");
            String msgid = intent.getStringExtra("msgid");
            EMMessage message = EMChatManager.getInstance().getMessage(msgid);
            if (message.getChatType() == EMMessage.ChatType.GroupChat)
            {
                message.getTo();
            }

            notifyNewMessage(message);

            // This label is written whenever it is set, even when the count is 0, unlike
            // updateUnreadLabel, which hides its label at 0.
            if (TabMineFm.mMessageTV != null)
            {
                TabMineFm.mMessageTV.setText("" + EMChatManager.getInstance().getUnreadMsgsCount());
            }

            updateUnreadLabel(com.torrato.localo2o.uimain.MainActivity.mUnreadMsg);
        }

        private void updateUnreadLabel(TextView mUnreadMsg)
        {
            // 主界面尚未创建时没有未读标签
            if (mUnreadMsg == null)
            {
                return;
            }
            int count = EMChatManager.getInstance().getUnreadMsgsCount();
            if (count > 0)
            {
                mUnreadMsg.setText(String.valueOf(count));
                mUnreadMsg.setVisibility(View.VISIBLE);
            }
            else
            {
                mUnreadMsg.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void notifyNewMessage(EMMessage message)
    {
        //设置状态条通知
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        String ticker = CommonUtils.getMessageDigest(message, this);
        if (message.getType() == EMMessage.Type.TXT)
        {
            // Bracketed tokens of two or three characters are replaced, so "hi[ab]" becomes
            // "hi[表情]".
            ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
        }
        mBuilder.setTicker(message.getFrom() + ": " + ticker);

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once; tapping the notification opens the
        // chat demo MainActivity in a new task.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifiId, intent, PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentIntent(pendingIntent);

        Notification notification = mBuilder.build();
        notificationManager.notify(notifiId, notification);
    }


}
