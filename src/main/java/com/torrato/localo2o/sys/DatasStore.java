/*
 * Static store for app state, kept in one private SharedPreferences file. Most setters serialize a
 * model to JSON with Gson through PutObj2Sp, and most getters read it back through
 * getObjectFromSp. Such a getter returns null until its key is written, except where it
 * substitutes a default. The current member also passes through verifySelf, and it is only stored
 * or returned when the result is "access". The class also builds web page addresses from
 * BaseModel.HOSTIP and reads the app version name as a number. Every write calls commit(), which
 * writes synchronously.
 */
package com.torrato.localo2o.sys;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrato.localo2o.MyApp;
import com.torrato.localo2o.model.AreaModel;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsLocationModel;
import com.torrato.localo2o.model.MemberModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DatasStore {
    static MyApp myApp = MyApp.getInstance();

    /**
     * Opened once, when the class loads, from the application singleton; every getter and setter
     * here shares it.
     */
    public static SharedPreferences sysInitSharedPreferences = MyApp
            .getInstance().getSharedPreferences("torrato_localo2o_sysini",
                    Context.MODE_PRIVATE);

    static final String CLIENTID = "cid";// 推送ID
    static final String FIRSTSTART_FLAG = "fistStart";// 第一次启动
    static final String CUR_MEMBER_FLAG = "curMember";// 当前会员信息标识
    static final String CUR_LOCATION_FLAG = "curLocation";// 当前位置标识
    static final String RECENTLY_VISITED_FLAG = "recentlyVisited";// 最近访问的全局城市
    static final String SELECT_AREA_FLAG = "selectArea";// 最后一次所选的区域
    static final String LastAddGoodsLocation = "lastAddGoodsLocation";// 最近一次增加的商品库存
    static final String CUR_STATE_FLAG = "curState";// 当前所选State标识
    static final String CUR_LATLNG_FLAG = "curLatLng";// 当前经纬度

    public static void setFirstStartFlag(Boolean firstStart) {
        sysInitSharedPreferences.edit().putBoolean(FIRSTSTART_FLAG, firstStart)
                .commit();
    }

    /**
     * Defaults to true when the flag was never written.
     */
    public static Boolean getFirstStartFlag() {
        return sysInitSharedPreferences.getBoolean(FIRSTSTART_FLAG, true);
    }

    public static void setCid(String cid) {
        // Stored under the literal key "CLIENTID", not under the CLIENTID constant's value, so
        // getCid must use the same literal.
        sysInitSharedPreferences.edit().putString("CLIENTID", cid).commit();
    }

    public static String getCid() {
        return sysInitSharedPreferences.getString("CLIENTID", null);
    }

    // =========================会员模型区域开始=================================
    /**
     * * 将MemberModel 模型持久化 *
     *
     * @param mm
     */
    public static void setCurMember(MemberModel mm) {
        // A null member only shows a toast and leaves the stored member as it is, unlike
        // PutObj2Sp, which removes the key on null.
        if (mm == null) {
            ThtFunctions.ShowToastAtCenter("模型消息：setCurMember 模型为 null");
        } else {
            String verString = mm.verifySelf();
            if (verString.equals("access")) {
                PutObj2Sp(sysInitSharedPreferences, CUR_MEMBER_FLAG, mm);
            } else {
                ThtFunctions.ShowToastAtCenter("模型消息：setCurMember" + verString);
            }
        }
    }

    /**
     * * 获取经过持久化的MemberModel 模型 *
     *
     * @return
     */
    public static MemberModel getCurMember() {
        // A stored member that fails verifySelf is returned as null with a toast, but it stays in
        // preferences until removeCurMember runs.
        MemberModel mmMemberModel = (MemberModel) getObjectFromSp(
                sysInitSharedPreferences, CUR_MEMBER_FLAG, MemberModel.class);
        if (mmMemberModel == null) {
            mmMemberModel = null;
        } else {
            String verString = mmMemberModel.verifySelf();
            if (verString.equals("access")) {

            } else {
                mmMemberModel = null;
                ThtFunctions.ShowToastAtCenter("模型消息：getCurMember" + verString);
            }
        }
        return mmMemberModel;
    }

    /**
     * * 删除持久化的MemberModel
     */
    public static void removeCurMember() {
        sysInitSharedPreferences.edit().remove(CUR_MEMBER_FLAG).commit();
    }

    /**
     * * 判断是否已经登录 *
     *
     * @return
     */
    public static Boolean IsLogin() {
        // Goes through getCurMember, so a stored member that fails verification counts as logged
        // out and also shows a toast.
        return getCurMember() != null ? true : false;
    }

    // =========================会员模型区域结束=================================

    // =========================定位及地址获取区域开始===========================
    public static void setRecentlyVisitedCity(ArrayList<AreaModel> am) {
        PutObj2Sp(sysInitSharedPreferences, RECENTLY_VISITED_FLAG, am);
    }

    public static ArrayList<AreaModel> getRecentlyVisitedCity() {
        // The TypeToken keeps the element type; with plain ArrayList.class, Gson would produce
        // maps instead of AreaModel elements.
        Type type = new TypeToken<ArrayList<AreaModel>>() {
        }.getType();
        return (ArrayList<AreaModel>) getObjectFromSp(
                sysInitSharedPreferences, RECENTLY_VISITED_FLAG, type);
    }

    public static void setCurLocation(AreaModel am) {
        PutObj2Sp(sysInitSharedPreferences, CUR_LOCATION_FLAG, am);
    }

    public static AreaModel getCurLocation() {
        return (AreaModel) getObjectFromSp(sysInitSharedPreferences,
                CUR_LOCATION_FLAG, AreaModel.class);
    }

    public static void setSelectedState(AreaModel am) {
        PutObj2Sp(sysInitSharedPreferences, CUR_STATE_FLAG, am);
    }

    public static AreaModel getSelectedState() {
        return (AreaModel) getObjectFromSp(sysInitSharedPreferences,
                CUR_STATE_FLAG, AreaModel.class);
    }

    public static void setSelectArea(AreaModel am) {
        PutObj2Sp(sysInitSharedPreferences, SELECT_AREA_FLAG, am);
    }

    public static AreaModel getSelectArea() {
        AreaModel am = (AreaModel) getObjectFromSp(sysInitSharedPreferences,
                SELECT_AREA_FLAG, AreaModel.class);
        // Falls back to the selected state when no area has been saved.
        return am == null ? getSelectedState() : am;
    }


    public static void setCurLatLng(LatLng ll) {
        PutObj2Sp(sysInitSharedPreferences, CUR_LATLNG_FLAG, ll);
    }

    public static LatLng getCurLatLng() {
        LatLng ll = (LatLng) getObjectFromSp(sysInitSharedPreferences,
                CUR_LATLNG_FLAG, LatLng.class);
        // Returns LatLng(0, 0) when nothing is stored.
        return ll == null ? new LatLng(0, 0) : ll;
    }

    // =========================定位及地址获取区域结束===========================
    public static void setLastAddGoodsLocation(GoodsLocationModel ll) {
        PutObj2Sp(sysInitSharedPreferences, LastAddGoodsLocation, ll);
    }

    public static GoodsLocationModel getLastAddGoodsLocation() {
        return (GoodsLocationModel) getObjectFromSp(
                sysInitSharedPreferences, LastAddGoodsLocation,
                GoodsLocationModel.class);
    }

    // =========================== 公共持久部分 =========================================
    public static void PutObj2Sp(SharedPreferences sp, String key, Object o) {
        // A null object deletes the key; a serialization failure is only logged, which leaves any
        // earlier value in place.
        if (o != null) {
            Gson gson = new Gson();
            try {
                // Serializes by the runtime class, so the fields of a subclass are written too.
                String ssString = gson.toJson(o, o.getClass());
                sp.edit().putString(key, ssString).commit();
            } catch (Exception e) {
                Log.e("PutObj2Sp json转换出错: ", e.getMessage());
            }
        } else {
            sp.edit().remove(key).commit();
        }

    }

    public static Object getObjectFromSp(SharedPreferences sp, String key,
                                         Type type) {
        Gson gson = new Gson();
        // A missing key yields an empty string, which Gson parses to null; the callers' null
        // checks rely on that to detect absence.
        String ssString = sp.getString(key, "");
        return gson.fromJson(ssString, type);
    }

    // 网页地址 start=============================================
    public static String getPayHelp() {
        // Page addresses are plain http strings on BaseModel.HOSTIP, and the builders below append
        // their parameters exactly as given.
        return "http://" + BaseModel.HOSTIP + "/TTShop/mobile/control/appsetting/zfbz.html";
    }

    public static String getVipRule() {
        return "http://" + BaseModel.HOSTIP + "/TTShop/mobile/control/appsetting/hygz.html";
    }

    public static String getAbout() {
        return "http://" + BaseModel.HOSTIP + "/TTShop/mobile/control/appsetting/about.html";
    }

    public static String getPublishUrl(int class_id, String key) {
        return "http://" + BaseModel.HOSTIP + "/TTShop/wapoftht/index.php?act=store_goods_add&op=add_step_two&class_id=" + class_id + "&key=" + key;
    }

    public static String getSpecUrl(int goods_id) {
        return "http://" + BaseModel.HOSTIP + "/TTShop/wap/tmpl/product_detailoftht.html?goods_id=" + goods_id;
    }

    public static String getDetailUrl(int goods_id) {
        return "http://" + BaseModel.HOSTIP + "/TTShop/wapoftht/index.php?act=goods&op=goods_detailsoftht&goods_id=" + goods_id;
    }

    // 网页地址 end=============================================

    // 系统信息获取 start===========================================
    public static double getCurrVersionCode(Context context) {
        PackageInfo packInfo = null;
        try {
            PackageManager pm = context.getPackageManager();// 包管理者,对象
            packInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName must parse as a double: "1.2" gives 1.2, while a name like "1.2.3" throws
        // NumberFormatException.
        return Double.parseDouble(packInfo.versionName);
    }
    // 系统信息获取 end===========================================
}
