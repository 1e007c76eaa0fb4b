package com.torrato.localo2o.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.MainActivity;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.sys.DatasStore;

/**
 * 环信（我的消息）帮助类
 * Signs the current member in to the chat service with the chat account the server made for them
 * (HX_userName / HX_userPwd of DatasStore.getCurMember()) and opens the chat screens. MyApp makes
 * one instance in onCreate.
 */
public class ThtHuanXin {

    /**
     * Progress of EnterHX. Start comes first; then Successful or Error. The chat SDK calls back on
     * the main thread, so every method runs there.
     */
    public interface ShowHxChatViewListener {
        void onShowHxChatViewStart();

        void onShowHxChatViewProgress(int progress, String status);

        void onShowHxChatViewSuccessful();

        void onShowHxChatViewError(int code, String message);
    }

    /** Error code when no member with a chat account is logged in to the app. */
    public static final int ERROR_NO_MEMBER = -1;

    public ThtHuanXin(Context appContext) {
        EMChat.getInstance().init(appContext);
    }

    /**
     * 登录环信并显示聊天界面
     *
     * @param context   the screen that asks; a non-Activity context starts the chat screen in a new task
     * @param toChatHx  the peer's chat user name, or null for the conversation list ("我的消息")
     * @param onlyLogin true signs in only (right after the app login) and opens no screen
     * @param listener  progress of the sign-in
     */
    public void EnterHX(final Context context, final String toChatHx, final boolean onlyLogin,
                        final ShowHxChatViewListener listener) {
        listener.onShowHxChatViewStart();

        MemberModel member = DatasStore.getCurMember();
        if (member == null || member.HX_userName == null || member.HX_userName.length() == 0) {
            listener.onShowHxChatViewError(ERROR_NO_MEMBER, "未登录");
            return;
        }

        // Already signed in with this account: no second login.
        if (member.HX_userName.equals(EMChatManager.getInstance().getCurrentUser())) {
            onLoggedIn(context, toChatHx, onlyLogin, listener);
            return;
        }

        EMChatManager.getInstance().login(member.HX_userName, member.HX_userPwd, new EMCallBack() {
            @Override
            public void onSuccess() {
                onLoggedIn(context, toChatHx, onlyLogin, listener);
            }

            @Override
            public void onError(int code, String message) {
                listener.onShowHxChatViewError(code, message);
            }

            @Override
            public void onProgress(int progress, String status) {
                listener.onShowHxChatViewProgress(progress, status);
            }
        });
    }

    private void onLoggedIn(Context context, String toChatHx, boolean onlyLogin, ShowHxChatViewListener listener) {
        if (!onlyLogin) {
            Intent intent;
            if (toChatHx == null) {
                intent = new Intent(context, MainActivity.class);
            } else {
                intent = new Intent(context, ChatActivity.class);
                intent.putExtra("userId", toChatHx);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        listener.onShowHxChatViewSuccessful();
    }

    /**
     * 退出环信
     */
    public void logout(EMCallBack callBack) {
        EMChatManager.getInstance().logout(callBack);
    }
}
