/*
 * Runs the "mine" tab: it switches between logged-in and logged-out layouts, fills counters from
 * the current member, and routes taps to order, store, address, password, points and chat screens,
 * sending logged-out users to login first. onResume checks login state each time and, when logged
 * in, refreshes member info from the server. Results from login, password change, camera and album
 * come back through onActivityResult, keyed by request codes 0, 9891, 871 and 8911. An avatar
 * upload ends by loading the returned image on a worker thread and posting a round bitmap to a
 * static Handler, which sets it on a static ImageView.
 */
package com.torrato.localo2o.uimain.tabmine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.BitmapUtils;
import com.torrato.localo2o.Constants;
import com.torrato.localo2o.MyApp;
import com.torrato.localo2o.R;
import com.torrato.localo2o.common.ThtHuanXin;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ImageThumbnail;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.MainActivity;
import com.torrato.localo2o.uimain.tabmine.login.Login_Activity;
import com.torrato.localo2o.uimain.tabmine.myaddress.MyAddressActivity;
import com.torrato.localo2o.uimain.tabmine.myorder.MyOrderActivity;
import com.torrato.localo2o.uimain.tabmine.mypwd.MyPWDEditActivity;
import com.torrato.localo2o.uimain.tabmine.paypwd.PayPWDEditActivity;
import com.torrato.localo2o.uimain.tabmine.paypwd.PayPWDSetActivity;
import com.torrato.localo2o.uimain.tabmine.score.MemberScoreActivity;
import com.torrato.localo2o.uimain.tabmine.store.StoreActivity;
import com.torrato.localo2o.uimain.tabsaler.TabSaler;
import com.torrato.localo2o.widgets.imagespicker.PickerDialog;
import com.torrato.localo2o.widgets.imagespicker.tools.FileCache;

import java.io.File;
import java.io.IOException;

/**
 * @todo 选项卡页面之我的
 */
public class TabMineFm extends Fragment {
    // UI控件
    private TextView mNickName;
    private Button mLogin;
    private Button mLogout;
    private LinearLayout mOrder;
    private RelativeLayout mHasLogin;
    private RelativeLayout mNotLogin;
    private TextView mBanlanceTV;
    private TextView mUnpaidNumTV;
    private TextView mJiFenNumTV;
    private TextView mStoreNumTV;
    RelativeLayout rl_store;
    LinearLayout ll_address;
    LinearLayout ll_login_pwd;
    LinearLayout ll_money_pws;
    LinearLayout ll_jifen;
    private LinearLayout ll_msg;
    /**
     * Static so the static mHandler can reach it; each onCreateView replaces it with the newly
     * inflated view.
     */
    private static ImageView iv_head;
    /**
     * True while the chat-login dialog is showing; hidePdOfHX reads it so it dismisses only once.
     */
    private boolean progressShow;
    /**
     * Receives the round avatar bitmap built in setCycleAvatar's worker thread, so the ImageView
     * is only touched from the thread that owns this Handler.
     */
    static Handler mHandler = new Handler() {//更新现实头像
        @Override
        public void handleMessage(Message msg) {
            Bitmap mCycleBitmap = (Bitmap) msg.obj;
            iv_head.setImageBitmap(mCycleBitmap);
        }
    };
    /**
     * Public and static so it can be read from outside the fragment; confViewWith writes the chat
     * unread count into it, and layout_logout resets it to "0".
     */
    public static TextView mMessageTV;// 未读消息数
    /**
     * Holds the image path to upload: the camera output path set before launching the camera, or
     * the path read from the album result.
     */
    private String mImageUrl;
    // 上下文
    private FragmentActivity mActivity;
    private View rootView;

    // 得到上下文
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for later calls, including the dip2px calls on the avatar worker thread.
        this.mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tht_tab_b, container, false);

        // InitWidget must run before InitEvent, because the listeners are set on the fields it
        // fills.
        InintDatas();
        InitWidget();
        InitEvent();
        StratTransaction();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 登录
        if (1 == resultCode && requestCode == 0) {
            mNickName.setText(DatasStore.getCurMember().member_nick);
            mBanlanceTV.setText("" + DatasStore.getCurMember().available_predeposit);
            new BitmapUtils(mActivity).display(iv_head, DatasStore.getCurMember().member_avatar);
            layout_logined();
        }
        // Request 9891 is the login-password edit screen; result 982 from it logs the user out
        // here too.
        if (9891 == requestCode && 982 == resultCode) {// 修改登录密码、退出登录
            logout();
        }
        // Runs after the checks above no matter what they matched; only the avatar request codes
        // act here.
        switch (requestCode) {// 头像上传
            case 871:
                // Camera result: upload only on RESULT_OK and only if onCamera set a path.
                if (resultCode == Activity.RESULT_OK && mImageUrl != null) {
                    UploadAvatar(mImageUrl);
                }
                break;
            case 8911:
                // Album result; onPhotoPicked does nothing when data is null, for example when the
                // pick is cancelled.
                onPhotoPicked(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the tab resumes, so returning from any opened screen refreshes the layout
        // and the member data.
        checkLoingState();
    }

    // 初始化数据
    private void InintDatas() {

    }

    // 初始化控件
    private void InitWidget() {
        mLogin = (Button) rootView.findViewById(R.id.button_login);
        mOrder = (LinearLayout) rootView.findViewById(R.id.ll_order);
        mHasLogin = (RelativeLayout) rootView.findViewById(R.id.rl_login);
        mNotLogin = (RelativeLayout) rootView.findViewById(R.id.rl_unlogin);
        mNickName = (TextView) rootView.findViewById(R.id.tv_username);
        iv_head = (ImageView) rootView.findViewById(R.id.iv_head);
        mBanlanceTV = (TextView) rootView.findViewById(R.id.tv_balance);
        mUnpaidNumTV = (TextView) rootView.findViewById(R.id.tv_order_number);
        mJiFenNumTV = (TextView) rootView.findViewById(R.id.lv_jifen_number);
        mStoreNumTV = (TextView) rootView.findViewById(R.id.tv_store_num);
        mLogout = (Button) rootView.findViewById(R.id.btn_logout);
        rl_store = (RelativeLayout) rootView.findViewById(R.id.rl_store);
        ll_address = (LinearLayout) rootView.findViewById(R.id.ll_address);
        ll_login_pwd = (LinearLayout) rootView.findViewById(R.id.ll_login_pwd);
        ll_money_pws = (LinearLayout) rootView.findViewById(R.id.ll_money_pws);
        ll_jifen = (LinearLayout) rootView.findViewById(R.id.ll_jifen);
        ll_msg = (LinearLayout) rootView.findViewById(R.id.ll_msg);
        mMessageTV = (TextView) rootView.findViewById(R.id.tv_msg_number);
    }

    // 初始化监听事件
    private void InitEvent() {
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2LoginActivity();
            }
        });
        mOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2MyOrderActivity();
            }
        });
        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogoutBTNClick();
            }
        });
        rl_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2StoreActivity();
            }
        });
        rl_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2StoreActivity();
            }
        });
        ll_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2MyAddress();
            }
        });
        ll_login_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password and points entries check login inline, while the order, store,
                // address and message entries check it inside their jump methods.
                if (DatasStore.IsLogin())
                    jump2ChangeLoginPwdPage();
                else
                    jump2LoginActivity();
            }
        });
        ll_money_pws.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DatasStore.IsLogin())
                    jump2ChangeMoneyPwdPage();
                else
                    jump2LoginActivity();

            }
        });
        ll_jifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DatasStore.IsLogin())
                    jump2MyPointsPage();
                else
                    jump2LoginActivity();
            }
        });
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAvatarClicked();
            }
        });
        ll_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2HXActivity();
            }
        });
    }

    // 开启事务
    private void StratTransaction() {

    }

    // 策略与逻辑
    protected void onLogoutBTNClick() {
        // The negative button has a null listener, so it only closes the dialog; only the positive
        // button logs out.
        new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("确认注销用户？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        }).show();
    }

    private void onAvatarClicked() {
        PickerDialog myDialog = new PickerDialog(getActivity(), new PickerDialog.DialogListener() {
            @Override
            public void onAlbum() {
                // ACTION_PICK on external images returns a content Uri in the result, handled
                // under request code 8911.
                Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picture, 8911);
            }

            @Override
            public void onCamera() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String path = FileCache.getPath();
                // Cleared first, so that if no path is available the 871 result branch finds null
                // and uploads nothing.
                mImageUrl = null;
                if (path == null) {
                    Toast.makeText(getActivity(), "启动照相机失败，没有SD卡", Toast.LENGTH_LONG).show();
                } else {
                    // The file is named from the current time in milliseconds, inside the
                    // directory FileCache gives.
                    String imagePath = new File(path, System.currentTimeMillis() + ".jpg").getAbsolutePath();
                    Uri uri = Uri.fromFile(new File(imagePath));
                    mImageUrl = imagePath;
                    // With EXTRA_OUTPUT the camera writes the photo to this file, which is why the
                    // path is kept in mImageUrl for the 871 result.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 871);
                }
            }
        });
        myDialog.show();
    }

    private void onPhotoPicked(Intent data) {
        if (data != null) {
            Uri selectedImage = data.getData();
            // Queries the DATA column to turn the returned content Uri into a file path that can
            // be uploaded.
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getActivity().getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            //获得图片路径 (none when the provider has no row or no DATA column)
            mImageUrl = c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
            // Closed once the path is read, whether or not a path was found.
            c.close();
            if (mImageUrl != null) {
                UploadAvatar(mImageUrl);
            } else {
                ThtFunctions.ShowToastAtCenter("图片地址为空！");
            }
        }
    }

    //设置圆形头像
    private void setCycleAvatar(final String mUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loading, scaling and cropping run off the main thread; the result reaches
                    // the view only through mHandler.
                    Bitmap mBitmap = ImageThumbnail.getBitmap(mUrl);
                    if (mBitmap != null) {
                        // Scales the bitmap to a 56 dp square in pixels for this screen before it
                        // is cut into an oval.
                        int dpWith = ImageThumbnail.dip2px(mActivity, 56f);
                        int dpHeight = ImageThumbnail.dip2px(mActivity, 56f);
                        Bitmap mScaledBitmap = ImageThumbnail.PicZoom(mBitmap, dpWith, dpHeight);
                        Bitmap mCycleBitmap = ImageThumbnail.toOvalBitmap(mScaledBitmap);
                        // Message.obtain takes a message from the shared pool instead of
                        // allocating a new one; the bitmap rides in obj.
                        Message msg = Message.obtain();
                        msg.obj = mCycleBitmap;
                        mHandler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 未读消息数 更新
     */
    private void updateUnreadLabel(TextView view) {
        // 获取未读消息数
        int count = EMChatManager.getInstance().getUnreadMsgsCount();
        // A count of zero hides the label with INVISIBLE, which keeps its space in the layout.
        if (count > 0) {
            view.setText(String.valueOf(count));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    // 注销
    private void logout() {
        // Clears the stored member and sets Constants.isRefresh before the chat logout. The layout
        // is reset right away without waiting for the chat callbacks, which are all empty.
        DatasStore.removeCurMember();
        Constants.isRefresh = true;
        MyApp.getInstance().getThtHuanXin().logout(new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int arg0, String arg1) {
            }

            @Override
            public void onError(int arg0, String arg1) {
            }
        });
        layout_logout();
    }

    // 获取会员信息
    private void requestInfo() {
        // Uses the current member's key. On success the fresh model replaces the stored one before
        // the views are filled; on failure the views fall back to the stored member.
        new MemberModel().member_info(DatasStore.getCurMember().key, new BaseModel.BaseModelIB() {
            @Override
            public void successful(Object o) {
                MemberModel mm = (MemberModel) o;
                DatasStore.setCurMember(mm);
                confViewWith(mm);
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                confViewWith(DatasStore.getCurMember());
            }

            @Override
            public void StartOp() {
            }
        });
    }

    // 上传头像
    private void UploadAvatar(String mImageUrl) {

        // BaseModelIB2 adds an onLoading progress callback, left empty here. StartOp shows the
        // "avatar" indicator, and both success and failure hide it by the same tag.
        new MemberModel().changePhoto(DatasStore.getCurMember().key, mImageUrl, new BaseModel.BaseModelIB2() {
            /**
             * @param o avatarUrl 头像地址
             */
            @Override
            public void successful(Object o) {
                onAvatarUploaded();
                ThtFunctions.ShowToastAtCenter("头像上传成功");
                // The result object is cast to String and used as the new avatar address, which is
                // then loaded and drawn as a circle.
                String mAvatarUrl = (String) o;
                setCycleAvatar(mAvatarUrl);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                onAvatarUploaded();
            }

            @Override
            public void StartOp() {
                onAvatarUploading();
            }
        });
    }

    // 消息模块
    private void enterHX() {
        MyApp.getInstance().getThtHuanXin().EnterHX(mActivity, null, false, new ThtHuanXin.ShowHxChatViewListener() {
            // One dialog per EnterHX call, shared by all four callbacks of this listener.
            private ProgressDialog pd = new ProgressDialog(mActivity);

            @Override
            public void onShowHxChatViewSuccessful() {
                hidePdOfHX(pd);
            }

            @Override
            public void onShowHxChatViewStart() {
                showPdOfHX(pd);
            }

            @Override
            public void onShowHxChatViewProgress(int progress, String status) {

            }

            @Override
            public void onShowHxChatViewError(int code, String message) {
                hidePdOfHX(pd);
                ThtFunctions.ShowToastAtCenter("我的消息初始化失败，错误代码：" + code + "," + message);
            }
        });
    }

    // 界面效果
    private void layout_logined() {
        mNotLogin.setVisibility(View.GONE);
        mHasLogin.setVisibility(View.VISIBLE);
        mLogout.setVisibility(View.VISIBLE);
    }

    private void layout_logout() {
        // Every counter is reset to "0" so no figures from the previous member stay on screen.
        mBanlanceTV.setText("0");
        mUnpaidNumTV.setText("0");
        mJiFenNumTV.setText("0");
        mStoreNumTV.setText("0");
        mMessageTV.setText("0");
        // Any exception from the TabSaler static views, such as one not yet being set, is printed
        // and skipped so the rest of the reset still runs.
        try {
            TabSaler.mSellingTV.setText("0");
            TabSaler.mSoldOutTV.setText("0");
            TabSaler.mNotSendTV.setText("0");
            TabSaler.mBanlanceTV.setText("0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also hides the main screen's unread badge, which confViewWith updates through
        // updateUnreadLabel.
        MainActivity.mUnreadMsg.setVisibility(View.INVISIBLE);
        mNotLogin.setVisibility(View.VISIBLE);
        mHasLogin.setVisibility(View.GONE);
        mLogout.setVisibility(View.GONE);
    }

    private void onAvatarUploading() {
        ThtFunctions.ShowIndicatorWithMsg(mActivity, "头像上传中。。。", "avatar");
    }

    private void onAvatarUploaded() {
        ThtFunctions.HideIndicatorAtContext(mActivity, "avatar");
    }

    private void showPdOfHX(ProgressDialog pd) {
        // Set before showing; cancelling the dialog clears it, so a later hidePdOfHX does not
        // dismiss it again.
        progressShow = true;
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressShow = false;
            }
        });
        pd.setMessage("正在登陆...");
        pd.show();
    }

    private void hidePdOfHX(ProgressDialog pd) {
        // Dismisses only if the dialog is still marked as shown, so success and error callbacks
        // after a cancel do nothing.
        if (progressShow) {
            pd.dismiss();
            progressShow = false;
        }
    }

    private void jump2LoginActivity() {
        Intent mIntent = new Intent(mActivity, Login_Activity.class);
        // Request code 0 matches the login branch in onActivityResult.
        startActivityForResult(mIntent, 0);
    }

    private void jump2MyOrderActivity() {
        if (DatasStore.IsLogin()) {
            Intent mIntent = new Intent(mActivity, MyOrderActivity.class);
            startActivity(mIntent);
        } else {
            jump2LoginActivity();
        }
    }

    private void jump2StoreActivity() {
        if (DatasStore.IsLogin()) {
            Intent mIntent = new Intent(mActivity, StoreActivity.class);
            startActivity(mIntent);
        } else {
            jump2LoginActivity();
        }
    }

    private void jump2MyAddress() {
        if (DatasStore.IsLogin()) {
            Intent mIntent = new Intent(mActivity, MyAddressActivity.class);
            startActivity(mIntent);
        } else {
            jump2LoginActivity();
        }
    }

    private void jump2ChangeLoginPwdPage() {
        Intent mIntent = new Intent(getActivity(), MyPWDEditActivity.class);
        // Started for a result with code 9891, so a 982 result from this screen logs out.
        startActivityForResult(mIntent, 9891);
    }

    private void jump2ChangeMoneyPwdPage() {
        Intent mIntent = new Intent(getActivity(), PayPWDEditActivity.class);
        startActivity(mIntent);
    }

    private void jump2SetMoneyPwdPage() {
        Intent mIntent = new Intent(getActivity(), PayPWDSetActivity.class);
        startActivity(mIntent);
    }

    private void jump2MyPointsPage() {
        Intent mIntent = new Intent(getActivity(), MemberScoreActivity.class);
        startActivity(mIntent);
    }

    protected void jump2HXActivity() {
        if (DatasStore.IsLogin()) {
            enterHX();
        } else {
            jump2LoginActivity();
        }
    }

    // 检查登录状态
    private void checkLoingState() {
        // When logged in, the layout switches before the request and is filled when the reply or
        // the fallback arrives.
        if (DatasStore.IsLogin()) {
            layout_logined();
            // 请求服务器，获取信息
            requestInfo();
        } else {
            layout_logout();
        }
    }

    //配置view
    private void confViewWith(MemberModel mm) {
        // A null member leaves every view as it was.
        if (mm != null) {
            mNickName.setText(mm.member_nick);
            mBanlanceTV.setText("" + mm.available_predeposit);
            mUnpaidNumTV.setText("" + mm.member_wait_pay);
            mJiFenNumTV.setText("" + mm.member_points);
            mStoreNumTV.setText("" + mm.member_favorites);
            try {
                TabSaler.mSellingTV.setText("" + mm.member_onsell_count);
                TabSaler.mSoldOutTV.setText("" + mm.member_sellout_count);
                TabSaler.mNotSendTV.setText("" + mm.member_nodelivery_count);
                TabSaler.mBanlanceTV.setText("" + mm.available_predeposit);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Writes the chat unread count into this tab's label, then updates the main screen
            // badge, which is hidden when the count is zero.
            mMessageTV.setText("" + EMChatManager.getInstance().getUnreadMsgsCount());
            updateUnreadLabel(MainActivity.mUnreadMsg);
            // Reloads the round avatar from the member's avatar address on every refresh.
            setCycleAvatar(mm.member_avatar);
        }
    }
}
