/*
 * Shows one goods item's detail screen. It reads a goods JSON from the launching intent, builds
 * and wires the views, then asks the server for the full detail and fills the views in
 * confWithData. Pulling up at the bottom of the scroll view slides it upward and hides it, leaving
 * the web view that holds the goods' detail page. Pulling down in the web view slides the scroll
 * view back. The favorite, chat, buy and add-to-cart actions first check login, and open the login
 * page otherwise. gmGoodsModel is the shared state: each detail load replaces it, and the favorite
 * and cart callbacks change it.
 */
package com.torrato.localo2o.uimain.tabhome.goodsdetail;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.squareup.picasso.Picasso;
import com.torrato.localo2o.Constants;
import com.torrato.localo2o.MyApp;
import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.CommentListViewAdapter;
import com.torrato.localo2o.adapter.RecGoodsAdapter;
import com.torrato.localo2o.common.ThtHuanXin;
import com.torrato.localo2o.common.UmengSingleton;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.CartModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.model.StoreModel;
import com.torrato.localo2o.model.SystemConfigModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.LoadingProgressDialog;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.sys.ToastUtil;
import com.torrato.localo2o.uimain.MainActivity;
import com.torrato.localo2o.widgets.view.MyListView;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.comments.GoodsCommentsActivity;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.images.MoreImagesActivity;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.purchase.PurchaseStep1;
import com.torrato.localo2o.uimain.tabhome.store.StoreActivity;
import com.torrato.localo2o.uimain.tabhome.typefrm.MyGridView;
import com.torrato.localo2o.uimain.tabmine.login.Login_Activity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;

/**
 * 商品详情
 */
public class GoodsDetailsActivity extends Activity {
    /**
     * Set while the chat ProgressDialog is showing. hidePdOfHX dismisses the dialog only when this
     * is set, and the dialog's cancel listener clears it.
     */
    private boolean progressShow;
    private ImageButton mBackButton, mStroe, mShare;
    private TextView mPrice, mFreight, mDefaultSpec, mStorage, mCartSum, mScoreTV, mDescribeTitlle, mCommentCount, specTv, mSold, goods_distance;
    private ImageView mCart;
    private RatingBar mRatingBar;
    private ImageView mGoodsImg;
    /**
     * One loading dialog shared by the detail, share and add-to-cart requests. It is first created
     * in onDetailLoading, which runs when the detail request started from onCreate begins.
     */
    private LoadingProgressDialog mLoading;
    private Button mAddToCart, mPurchase;
    private RelativeLayout mComments, mChat, mGoodsSpec, mStore;
    private MyListView mDefEvaluationList;
    private MyGridView mGridView;
    private LinearLayout specLL, mCommentBar;
    private TextView cartSumIc;

    /**
     * Image URLs of the goods. Until a detail load succeeds, this stays null unless the intent
     * JSON carried both images and evaluations.
     */
    private ArrayList<String> mImages;
    private ArrayList<GoodsModel.evaluation> mEvaluation;

    /**
     * Starts as the model parsed from the intent. Each successful detail load replaces the whole
     * object, so any field set earlier on the old object is dropped.
     */
    private GoodsModel gmGoodsModel;
    /**
     * Progress view that takes the favorite button's place while a favorite request runs. See
     * showStoreIndicator and hideStoreIndicator.
     */
    private View mStoreIndicator;

    private PullToRefreshScrollView p2ReScrollView;
    private PullToRefreshWebView p2ReWebView;
    private WebView webView;

    /**
     * The scroll view's y before it slid away. It is recorded in the scroll view's refresh
     * listener and used by the web view's refresh listener to slide the scroll view back. It stays
     * 0 until the first pull-up.
     */
    private float firstPos;

    private String goods_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters. initWidget calls initWebView, which loads a URL built from
        // gmGoodsModel.goods_id, so InintDatas must run first. initEvent builds the comment
        // adapter from the intent data before requestGoodsDetail replaces it.
        setContentView(R.layout.tht_goods_detail);
        InintDatas();
        initWidget();
        initEvent();
        requestGoodsDetail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // jump2LoginPage starts the login page with request code 123. A result code of 1 reloads
        // the detail, so member-dependent fields such as favorite state and cart count are fetched
        // again with the member id.
        if (resultCode == 1 && requestCode == 123) {
            requestGoodsDetail();
        } else if (requestCode == 888 && resultCode == RESULT_OK && data != null) {
            // The spec page returns the chosen goods id. -1 means none was sent and leaves the
            // current id unchanged. Otherwise the detail is reloaded for the chosen goods.
            int goodsId = data.getIntExtra("goods_id", -1);
            if (goodsId != -1) {
                gmGoodsModel.goods_id = goodsId;
                requestGoodsDetail();
            }
        } else {
            /** 使用SSO授权必须添加如下代码 */
            UMSocialService mController = UMServiceFactory
                    .getUMSocialService("com.umeng.share");
            // Any other result goes to the Umeng SSO handler for that request code. Nothing
            // happens when no handler is registered for it.
            UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the web view's history only while its page is in front, that is,
        // while the scroll view is GONE. Otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && p2ReScrollView.getVisibility() == View.GONE) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void InintDatas() {
        Intent mIntent = getIntent();
        String goodsJson = mIntent.getStringExtra("goodsJson");
        // Without the goodsJson extra, gmGoodsModel stays null and nothing else is set here.
        if (goodsJson != null) {
            gmGoodsModel = (GoodsModel) new GoodsModel().fromJson(goodsJson);
            goods_image = gmGoodsModel.goods_image;
            // When either list is missing, both mImages and mEvaluation stay null, but goods_image
            // has already been copied.
            if (gmGoodsModel.images == null || gmGoodsModel.evaluation == null)
                return;
            mImages = gmGoodsModel.images;
            mEvaluation = gmGoodsModel.evaluation;
        }
    }

    private void initWidget() {
        mBackButton = (ImageButton) findViewById(R.id.ib_detail_back);
        mPrice = (TextView) findViewById(R.id.tv_goods_price);
        mFreight = (TextView) findViewById(R.id.tv_goods_freight);
        mDefaultSpec = (TextView) findViewById(R.id.tv_default_spec);
        mStorage = (TextView) findViewById(R.id.tv_goods_storage);
        mCartSum = (TextView) findViewById(R.id.tv_goods_num);
        cartSumIc = (TextView) findViewById(R.id.cart_sum);
        mScoreTV = (TextView) findViewById(R.id.tv_score);
        mRatingBar = (RatingBar) findViewById(R.id.rb_score);
        mGoodsImg = (ImageView) findViewById(R.id.iv_goodsimg);
        mCart = (ImageView) findViewById(R.id.iv_cart);
        mStoreIndicator = findViewById(R.id.pb_indicator);
        mDescribeTitlle = (TextView) findViewById(R.id.tv_goods_describe_titlle);
        goods_distance = (TextView) findViewById(R.id.tv_goods_distance);
        mCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        specTv = (TextView) findViewById(R.id.goods_introduce);
        specLL = (LinearLayout) findViewById(R.id.ll_goods_spec);
        mCommentBar = (LinearLayout) findViewById(R.id.ll_comment);
        mChat = (RelativeLayout) findViewById(R.id.rl_chat_to_saler);
        mStore = (RelativeLayout) findViewById(R.id.rl_enter_store);
        mGoodsSpec = (RelativeLayout) findViewById(R.id.rl_select_spec);
        mPurchase = (Button) findViewById(R.id.btn_buynow);
        mAddToCart = (Button) findViewById(R.id.btn_addToCart);
        mShare = (ImageButton) findViewById(R.id.ib_detail_share);
        mStroe = (ImageButton) findViewById(R.id.ib_detail_store);
        mDefEvaluationList = (MyListView) findViewById(R.id.lv_default_evaluation);
        mGridView = (MyGridView) findViewById(R.id.mGridView);
        mSold = (TextView) findViewById(R.id.tv_goods_sold);
        mComments = (RelativeLayout) findViewById(R.id.rl_goods_comment);
        p2ReScrollView = (PullToRefreshScrollView) findViewById(R.id.mainScrollview);
        p2ReWebView = (PullToRefreshWebView) findViewById(R.id.wv_more);
        // The WebView that the pull-to-refresh wrapper holds. Its settings and URL are set in
        // initWebView.
        webView = p2ReWebView.getRefreshableView();
        initWebView();
    }

    private void initWebView() {
        // getLoadingLayoutProxy(true, false) sets the labels only on the header shown when pulling
        // from the start of the page.
        p2ReWebView.getLoadingLayoutProxy(true, false).setPullLabel("下拉查看商品详情");
        p2ReWebView.getLoadingLayoutProxy(true, false).setRefreshingLabel("商品详情加载中。。。");
        p2ReWebView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放以查看商品详情");
        p2ReWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // Slides the scroll view from its hidden position back to firstPos over one
                // second. The header is reset at once, and the scroll view is shown scrolled to
                // its top.
                ObjectAnimator webAnim = ObjectAnimator.ofFloat(p2ReScrollView, "y", firstPos);
                webAnim.setDuration(1000);
                webAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                p2ReWebView.onRefreshComplete();
                webAnim.start();
                p2ReScrollView.setVisibility(View.VISIBLE);
                p2ReScrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // Loads the page for the goods id from the intent. A later detail load, or a different id
        // picked on the spec page, does not reload this page.
        webView.loadUrl(DatasStore.getDetailUrl(gmGoodsModel.goods_id));
    }

    private void initEvent() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShare();
            }
        });
        mStroe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStoreBtnClicked();
            }
        });
        mCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsDetailsActivity.this, MainActivity.class);
                // Passes currenIndex 2 to MainActivity.
                intent.putExtra("currenIndex", 2);
                startActivity(intent);
            }
        });
        mChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMChatBTNClick();
            }
        });
        mPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMPurchaseBTNClick();
            }
        });
        // Built from the intent's evaluations, which may be null. A successful detail load swaps
        // in a new adapter.
        mDefEvaluationList.setAdapter(new CommentListViewAdapter(mEvaluation, this));
        mDefEvaluationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                jump2GoodsCommentsActivity(gmGoodsModel);
            }
        });
        mStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsDetailsActivity.this, StoreActivity.class);
                StoreModel storeModel = new StoreModel();
                storeModel.store_id = gmGoodsModel.store_id;
                intent.putExtra("store", storeModel.toJson());
                startActivity(intent);
            }
        });
        mGoodsSpec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsDetailsActivity.this, GoodsSpecActivity.class);
                intent.putExtra("goods_id", gmGoodsModel.goods_id);
                // Request code 888 is handled in onActivityResult, which reloads the detail when a
                // goods_id comes back. confWithData removes this listener when the loaded goods
                // has no spec names.
                startActivityForResult(intent, 888);
            }
        });
        mAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DatasStore.IsLogin()) {
                    jump2LoginPage();
                } else {
                    add2Cart();
                }
            }
        });
        // Only pulling from the bottom triggers a refresh. The end-loading labels set below belong
        // to the footer.
        p2ReScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        p2ReScrollView.getLoadingLayoutProxy(false, true).setPullLabel("继续拖动，查看图文详情");
        p2ReScrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel("图文详情加载中。。。");
        p2ReScrollView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放以查看图文详情");
        p2ReScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Moves the scroll view up by its bottom coordinate. For example, y 100 and bottom
                // 1300 give an end y of -1200, which places it fully above its parent. The view is
                // then set to GONE, which is the state onKeyDown checks.
                float startY = p2ReScrollView.getY();
                firstPos = startY;
                float endY = -p2ReScrollView.getBottom() + startY;
                ObjectAnimator scrollAnim = ObjectAnimator.ofFloat(p2ReScrollView, "y", endY);
                scrollAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                p2ReScrollView.onRefreshComplete();
                scrollAnim.start();
                p2ReScrollView.setVisibility(View.GONE);
            }
        });
    }

    private void onStoreBtnClicked() {
        // The favorite button toggles. When the goods is not favorited it adds it at once; when it
        // is, it asks for confirmation before removing it.
        if (!DatasStore.IsLogin()) {
            jump2LoginPage();
        } else {
            // isMFavorite is null until the detail has loaded; null counts as not favorited.
            if (gmGoodsModel.isMFavorite == null || !gmGoodsModel.isMFavorite) {
                add2Favorite();
            } else {
                AlertDialog mDialog = new AlertDialog.Builder(this).create();
                mDialog.setTitle("取消收藏");
                mDialog.setMessage("确定要取消收藏吗？");
                mDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancelStore();
                    }
                });
                mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.dismiss();
                    }
                });
                mDialog.show();
            }
        }
    }

    private void onMChatBTNClick() {
        if (!DatasStore.IsLogin()) {
            jump2LoginPage();
        } else {
            requestGoodsSeller();
        }
    }

    private void onMPurchaseBTNClick() {
        if (!DatasStore.IsLogin()) {
            jump2LoginPage();
        } else {
            jump2BuyPage();
        }
    }

    /**
     * The share picture is the first entry of mImages, or the goods image when mImages is empty.
     * The share URL comes from the mb_version config response.
     */
    private void openShare() {
        // The detail fields shared come from gmGoodsModel, so sharing before a detail load uses
        // the intent data.
        SystemConfigModel mModel = new SystemConfigModel();
        mModel.mb_version(new BaseModel.BaseModelIB() {
            @Override
            public void successful(Object o) {
                hideDialog();
                SystemConfigModel mModel = (SystemConfigModel) o;
                UMImage img = new UMImage(GoodsDetailsActivity.this, mImages != null && mImages.size() > 0 ? mImages.get(0) : gmGoodsModel.goods_image);
                UmengSingleton.getInstance().openShare(GoodsDetailsActivity.this, gmGoodsModel.goods_jingle, mModel.android_share_url, gmGoodsModel.goods_name, img);

            }

            @Override
            public void failed(ResultsModel resultsModel) {
                hideDialog();
                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
            }

            @Override
            public void StartOp() {
                // The loading dialog is created only when none is showing, so a share started
                // during another request reuses the dialog already on screen.
                if (!mLoading.isShowing()) {
                    hideDialog();
                    mLoading = new LoadingProgressDialog(GoodsDetailsActivity.this, "加载中。。", false);
                    mLoading.show();
                }
            }
        });
    }

    private void onMgoodsImgClick() {
        // MoreImagesActivity gets only the goods id, so it is opened only when this screen has at
        // least one image; otherwise a toast is shown.
        if (mImages != null && mImages.size() > 0) {
            jump2MoreImagesWithImages(gmGoodsModel);
        } else {
            ThtFunctions.ShowToastAtCenter("商品没有图片");
        }
    }

    private void requestGoodsDetail() {
        GoodsModel mGoodsModel = new GoodsModel();
        // Member id 0 is sent when nobody is logged in. The request also carries the current
        // coordinates from DatasStore, and confWithData turns the distance the server returns into
        // the distance text.
        int Member_id = 0;
        if (DatasStore.IsLogin()) {
            Member_id = DatasStore.getCurMember().member_id;
        }
        LatLng llLatLng = DatasStore.getCurLatLng();
        mGoodsModel.getGoodsDetail(gmGoodsModel.goods_id, Member_id, llLatLng.latitude, llLatLng.longitude, new BaseModel.BaseModelIB() {
            @Override
            public void StartOp() {
                onDetailLoading();
            }

            @Override
            public void successful(Object o) {
                hideDialog();
                // From here on, every handler reads the server's model instead of the intent's.
                // The adapter is rebuilt because mEvaluation now points to a different list.
                gmGoodsModel = (GoodsModel) o;
                mImages = gmGoodsModel.images;
                mEvaluation = gmGoodsModel.evaluation;
                mDefEvaluationList.setAdapter(new CommentListViewAdapter(mEvaluation, GoodsDetailsActivity.this));
                // isMFavorite is a boxed Boolean: a null counts as not favorited and shows the
                // plain icon.
                if (gmGoodsModel.isMFavorite != null && gmGoodsModel.isMFavorite) {
                    mStroe.setImageResource(R.drawable.icon_stored);
                } else {
                    mStroe.setImageResource(R.drawable.icon_store);
                }
                confWithData();
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                // Only the dialog is hidden. The views keep whatever the intent data or an earlier
                // load put there.
                onDetailLoaded();
                ToastUtil.showToast(resultsModel.getErrorMsg());
            }
        });
    }

    private void requestGoodsSeller() {
        GoodsModel mGoodsModel = new GoodsModel();
        mGoodsModel.getSellerWithGoodsId(gmGoodsModel.goods_id, new BaseModel.BaseModelIB() {
            @Override
            public void successful(Object o) {
                onChatConected();
                MemberModel mmMemberModel = (MemberModel) o;
                // A seller with an empty chat user name gets a toast instead of a chat.
                if (!mmMemberModel.HX_userName.isEmpty()) {
                    jump2HxChatWithUserNick(mmMemberModel.HX_userName);
                } else {
                    ThtFunctions.ShowToastAtCenter("卖家聊天用户名无效！");
                }
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                onChatConected();
                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
            }

            @Override
            public void StartOp() {
                onChatConecting("获取商家信息中。。。。");

            }
        });
    }

    /**
     * 添加收藏
     */
    protected void add2Favorite() {
        MemberModel mmModel = new MemberModel();
        // Uses the logged-in member's key; the callers check login first. On success, isMFavorite
        // becomes true, so the next tap on the button opens the cancel dialog.
        mmModel.favorites_add(DatasStore.getCurMember().key, String.valueOf(gmGoodsModel.goods_id), null, new BaseModel.BaseModelIB() {
            @Override
            public void StartOp() {
                showStoreIndicator();
            }

            @Override
            public void successful(Object o) {
                ThtFunctions.ShowToastAtCenter((String) o);
                gmGoodsModel.isMFavorite = true;
                mStroe.setImageResource(R.drawable.icon_stored);
                hideStoreIndicator();
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
                // Both outcomes hide the indicator, so the favorite button comes back even when
                // the request fails.
                hideStoreIndicator();
            }
        });
    }

    private void onCancelStore() {
        MemberModel mmModel = new MemberModel();
        // On success the flag and icon go back to not favorited, with no toast, unlike
        // add2Favorite.
        mmModel.favorites_del(DatasStore.getCurMember().key, gmGoodsModel.goods_id, new BaseModel.BaseModelIB() {
            @Override
            public void successful(Object o) {
                mStroe.setImageResource(R.drawable.icon_store);
                gmGoodsModel.isMFavorite = false;
                hideStoreIndicator();
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
                hideStoreIndicator();
            }

            @Override
            public void StartOp() {
                showStoreIndicator();
            }
        });
    }

    /**
     * 调用环信SDK显示聊天界面
     */
    private void startChat(String userNickName) {
        MyApp.getInstance().getThtHuanXin().EnterHX(this, userNickName, false, new ThtHuanXin.ShowHxChatViewListener() {
            // Each chat attempt gets its own ProgressDialog, which is shown on start and hidden on
            // success or error. Progress updates are ignored.
            private ProgressDialog pd = new ProgressDialog(GoodsDetailsActivity.this);

            @Override
            public void onShowHxChatViewSuccessful() {
                hidePdOfHX(pd);
            }

            @Override
            public void onShowHxChatViewStart() {
                showPdOfHX(pd);
            }

            @Override
            public void onShowHxChatViewProgress(int p, String status) {
            }

            @Override
            public void onShowHxChatViewError(int code, String message) {
                hidePdOfHX(pd);
                ThtFunctions.ShowToastAtCenter("我的消息初始化失败，错误代码：" + code + "," + message);
            }
        });

    }

    private void add2Cart() {
        CartModel mCartModel = new CartModel();
        // Always adds one unit for the current goods id.
        mCartModel.addToCart(DatasStore.getCurMember().key, gmGoodsModel.goods_id, 1, new BaseModel.BaseModelIB() {
            @Override
            public void successful(Object o) {
                hideDialog();
                // Sets the shared Constants.isRefresh flag after a successful add.
                Constants.isRefresh = true;
                // cart_sum counts the added unit, e.g. 3 becomes 4, and the next add shows 5.
                mCartSum.setText(String.valueOf(++gmGoodsModel.cart_sum)); //重载商品购物车数量
                cartSumIc.setText(String.valueOf(gmGoodsModel.cart_sum)); //重载综合购物车数量
                cartSumIc.setVisibility(View.VISIBLE);
                ThtFunctions.ShowToastAtCenter(o.toString());
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                hideDialog();
                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
            }

            @Override
            public void StartOp() {
                // Same rule as in openShare: a new dialog is created only when mLoading is not
                // showing.
                if (!mLoading.isShowing()) {
                    hideDialog();
                    mLoading = new LoadingProgressDialog(GoodsDetailsActivity.this, "加载中。。", false);
                    mLoading.show();
                }
            }
        });
    }

    private void jump2HxChatWithUserNick(String userNick) {
        MemberModel mModel = DatasStore.getCurMember();
        if (mModel != null) {
            // Compares the seller's chat name with the member's own. An equal name is refused with
            // a toast, and with no current member the login page opens instead.
            if (!userNick.equals(mModel.HX_userName)) {
                startChat(userNick);
            } else {
                ThtFunctions.ShowToastAtCenter("不能和自己聊天！");
            }
        } else {
            jump2LoginPage();
        }
    }

    private void jump2LoginPage() {
        Intent mIntent = new Intent(this, Login_Activity.class);
        startActivityForResult(mIntent, 123);
    }

    private void jump2BuyPage() {
        Intent mIntent = new Intent(this, PurchaseStep1.class);
        // Sends a string made from the goods id and "|1" under the goodsJson extra; for example,
        // id 57 gives "57|1". ifCart is 0, and finish() closes this screen, so back from the
        // purchase page does not return here.
        String cart_id = gmGoodsModel.goods_id + "|1";
        mIntent.putExtra("goodsJson", cart_id);
        mIntent.putExtra("ifCart", 0);
        startActivity(mIntent);
        finish();
    }

    protected void jump2GoodsCommentsActivity(GoodsModel gm) {
        Intent mIntent = new Intent(this, GoodsCommentsActivity.class);
        // With a null model the comments page is started without the GmJson extra.
        if (gm != null) {
            mIntent.putExtra("GmJson", gm.toJson());
        }
        startActivity(mIntent);
    }

    private void jump2MoreImagesWithImages(GoodsModel gm) {
        Intent intent = new Intent(this, MoreImagesActivity.class);
        intent.putExtra("GoodsId", gm.goods_id);
        startActivity(intent);
    }

    protected void confWithData() {
        if (mImages != null && mImages.size() > 0) {
            // Only the first image is shown here; tapping it opens MoreImagesActivity.
            Picasso.with(this).load(mImages.get(0)).into(mGoodsImg);
        }
        mCartSum.setText(String.valueOf(gmGoodsModel.cart_sum));
        // A count of 0 hides the badge with INVISIBLE, which keeps its layout space. Any other
        // count shows the badge with the same number as mCartSum.
        if (gmGoodsModel.cart_sum == 0) {
            cartSumIc.setVisibility(View.INVISIBLE);
        } else {
            cartSumIc.setText(String.valueOf(gmGoodsModel.cart_sum));
            cartSumIc.setVisibility(View.VISIBLE);
        }
        mScoreTV.setText(gmGoodsModel.evaluation_good_star + "分");
        // evaluation_good_star is a string parsed as a float; for example, "4.5" fills four and a
        // half stars. Text that is not a number throws NumberFormatException.
        mRatingBar.setRating(Float.parseFloat(gmGoodsModel.evaluation_good_star));
        mDescribeTitlle.setText(gmGoodsModel.goods_name);
        mSold.setText(gmGoodsModel.goods_salenum);
        // The distance is divided by 1000 and shown in km with two decimals; for example, "2350"
        // becomes "距离：2.35km".
        goods_distance.setText(String.format("距离：%.2fkm", Double.parseDouble(gmGoodsModel.goods_distance) / 1000.0d));
        mCommentCount.setText(gmGoodsModel.evaluation_count + "人评价");
        mPrice.setText(gmGoodsModel.goods_price);
        mFreight.setText(String.valueOf(gmGoodsModel.goods_freight));
        mStorage.setText(String.format("库存: %s件", gmGoodsModel.goods_storage));
        // With no spec names, the spec row loses its click listener. Otherwise the pairs are
        // joined as name:value separated by ";"; for example, "color:red;size:L".
        if (gmGoodsModel.spec_name == null || gmGoodsModel.spec_name.size() <= 0) {
            mGoodsSpec.setOnClickListener(null); //设置YS选项点击事件为无效
        } else {
            StringBuilder sb = new StringBuilder();
            for (GoodsModel.GoodsSpec spec : gmGoodsModel.spec_name) {
                if (sb.length() > 0) {
                    sb.append(";" + spec.spec_name + ":" + spec.spec_value_name);
                } else {
                    sb.append(spec.spec_name + ":" + spec.spec_value_name);
                }
            }
            mDefaultSpec.setText(sb.toString());
        }
        mGoodsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMgoodsImgClick();
            }
        });
        mGridView.setAdapter(new RecGoodsAdapter(gmGoodsModel.recommend_goods, this));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A recommended item opens a new instance of this activity on top, passing that
                // item's JSON, so screens stack one per item tapped.
                Intent intent = new Intent(GoodsDetailsActivity.this, GoodsDetailsActivity.class);
                intent.putExtra("goodsJson", gmGoodsModel.recommend_goods.get(position).toJson());
                startActivity(intent);
            }
        });
        // An empty or null goods_jingle hides the whole intro row instead of showing blank text.
        if (gmGoodsModel.goods_jingle != null && gmGoodsModel.goods_jingle.length() > 0) {
            specTv.setText(gmGoodsModel.goods_jingle);
        } else {
            specLL.setVisibility(View.GONE);
        }

        // With no evaluations, the title changes, the comment bar is hidden and the comments row
        // gets no click listener.
        if (gmGoodsModel.evaluation_count == 0) {
            ((TextView) findViewById(R.id.tv_goods_comment_tittle)).setText("暂无评论");
            mCommentBar.setVisibility(View.GONE);
        } else {
            mComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jump2GoodsCommentsActivity(gmGoodsModel);
                }
            });
        }

    }

    private void onChatConecting(String stateStr) {
        // The indicator is keyed by the tag "onChatConecting", and onChatConected hides it by the
        // same tag.
        ThtFunctions.ShowIndicatorWithMsg(this, stateStr, "onChatConecting");
    }

    private void onChatConected() {
        ThtFunctions.HideIndicatorAtContext(this, "onChatConecting");
    }

    private void onDetailLoading() {
        mLoading = new LoadingProgressDialog(this, "加载中。。。", false);
        mLoading.show();
    }

    private void onDetailLoaded() {
        hideDialog();
    }

    private void hideDialog() {
        // Does nothing when the dialog was never created or is already closed. It is called from
        // several callbacks that may run after the dialog was closed.
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
            mLoading.cancel();
        }
    }

    private void showStoreIndicator() {
        // Swaps the favorite button for mStoreIndicator while a request runs. hideStoreIndicator
        // reverses this and is called in every success and failure path of the favorite requests.
        mStroe.setVisibility(View.INVISIBLE);
        mStoreIndicator.setVisibility(View.VISIBLE);
    }

    private void hideStoreIndicator() {
        mStoreIndicator.setVisibility(View.GONE);
        mStroe.setVisibility(View.VISIBLE);
    }

    private void showPdOfHX(ProgressDialog pd) {
        progressShow = true;
        pd.setCanceledOnTouchOutside(false);
        // If the user cancels the dialog, the flag is cleared, so a later success or error
        // callback does not dismiss it again.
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
        // Dismisses only when showPdOfHX set the flag and nothing has cleared it since, so a
        // second call, or a call after a cancel, does nothing.
        if (progressShow) {
            pd.dismiss();
            progressShow = false;
        }
    }

}
