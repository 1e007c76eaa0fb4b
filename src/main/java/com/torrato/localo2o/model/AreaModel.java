/*
 * Fetches region data from the server and hands it to caller callbacks. Each request method builds
 * its URL with buildGetUrl, calls BIBStart and sends a GET. When the response state is 1, it
 * parses the data with Gson into a list and passes that list to BIBSucessful; any other state goes
 * to BIBFailed with the parsed ResultsModel. AreaModel doubles as the element type of the
 * id-and-name lists, while the two inner classes describe the grouped city list returned by
 * getAllCity.
 */
package com.torrato.localo2o.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 地区类
 */
public class AreaModel extends BaseModel {

    /**
     * The plain Gson used here matches fields by name, so this field must keep the server's JSON
     * key.
     */
    public int area_id;
    public String area_name;

    /**
     * Starts with id 0 and an empty name instead of a null name.
     */
    public AreaModel() {
        this.area_id = 0;
        this.area_name = "";
    }

    public AreaModel(int areaId, String areaName) {
        this.area_id = areaId;
        this.area_name = areaName;
    }

    public void getCityIdByName(String cityName, final BaseModelIB bib) {
        RequestParams parms = new RequestParams();
        // The params go only to buildGetUrl and not to send, so they travel in the URL built
        // there.
        parms.addQueryStringParameter("cityName", cityName);

        String getReqConfigPath = buildGetUrl("area", "getCityId", parms);
        // A null bib is only logged; the request is still sent.
        if (null == bib) Log.e("TTError", "AreaModel.getCityIdByName 参数bib为null");

        BIBStart(bib);
        genHttpUtils().send(HttpRequest.HttpMethod.GET, getReqConfigPath, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {
                ResultsModel ams = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (ams.getState() == 1) {
                    // The anonymous TypeToken subclass keeps the generic type, so Gson yields
                    // AreaModel elements instead of untyped maps.
                    ArrayList<AreaModel> resultsModeList = new Gson().fromJson(ams.getJsonDatas(), new TypeToken<ArrayList<AreaModel>>() {
                    }.getType());
                    BIBSucessful(bib, resultsModeList);
                } else {
                    BIBFailed(bib, ams);
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                BIBFailed(bib, new ResultsModel(-999, "网络超时"));
            }
        });
    }


    public void getChildAreas(int city_id, BaseModelIB bib) {
        RequestParams parms = new RequestParams();
        // The city id is sent as text, e.g. 110 becomes "110".
        parms.addQueryStringParameter("cityid", String.valueOf(city_id));

        String getReqConfigPath = buildGetUrl("area", "sarea", parms);
        if (null == bib) Log.e("TTError", "AreaModel.getCityIdByName 参数bib为null");

        BIBStart(bib);
        genHttpUtils().send(HttpRequest.HttpMethod.GET, getReqConfigPath, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {
                ResultsModel ams = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (ams.getState() == 1) {
                    // Logs the whole raw response, and only on success.
                    Log.i("resultInfo.results", resultInfo.result);
                    ArrayList<AreaModel> resultsModeList = new Gson().fromJson(ams.getJsonDatas(), new TypeToken<ArrayList<AreaModel>>() {
                    }.getType());
                    BIBSucessful(bib, resultsModeList);
                } else {
                    BIBFailed(bib, ams);
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                BIBFailed(bib, new ResultsModel(-999, "网络超时"));
            }
        });
    }

    /**
     * Holds a state value and a grouped city list. As a non-static inner class, each instance
     * belongs to an enclosing AreaModel.
     */
    public class AreaCapBodyModel {

        int state;
        ArrayList<AreaCapModel> datas;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public ArrayList<AreaCapModel> getDatas() {
            return datas;
        }

        public void setDatas(ArrayList<AreaCapModel> datas) {
            this.datas = datas;
        }

        /**
         * Returns a new parsed object rather than filling this one, so the receiver serves only to
         * make the call.
         */
        public AreaCapBodyModel getInstanceFromJsonstr(String jsonstr) {
            Gson gson = new Gson();
            return gson.fromJson(jsonstr, AreaCapBodyModel.class);
        }

    }


    /**
     * One group: a cap string and the AreaModel entries listed under it.
     */
    public class AreaCapModel {
        String cap;
        ArrayList<AreaModel> city;

        public String getCap() {
            return cap;
        }

        public void setCap(String cap) {
            this.cap = cap;
        }

        public ArrayList<AreaModel> getCity() {
            return city;
        }

        public void setCity(ArrayList<AreaModel> city) {
            this.city = city;
        }

        public AreaCapModel getInstanceFromJsonstr(String jsonstr) {
            Gson gson = new Gson();
            return gson.fromJson(jsonstr, AreaCapModel.class);
        }

    }


    /**
     * 获取城市全部数据
     *
     * @param bib
     */
    public void getAllCity(final BaseModelIB bib) {
        String getReqConfigPath = buildGetUrl("area", "allcity");
        if (null == bib) Log.e("TTError", "AreaModel.getCityIdByName 参数bib为null");

        BIBStart(bib);
        Log.i("getAllCits", getReqConfigPath);
        genHttpUtils().send(HttpRequest.HttpMethod.GET, getReqConfigPath, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resultInfo) {
                ResultsModel rm = ResultsModel.getInstanseFromStr(resultInfo.result);
                if (rm.getState() == 1) {
                    // Unlike the other two requests, this one reads the data as groups of cities,
                    // each a cap with its city list.
                    ArrayList<AreaCapModel> resultsModeList =
                            new Gson().fromJson(rm.getJsonDatas(), new TypeToken<ArrayList<AreaCapModel>>() {
                            }.getType());
                    BIBSucessful(bib, resultsModeList);
                } else {
                    BIBFailed(bib, rm);
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                // A network failure always yields code -999 with the timeout message.
                BIBFailed(bib, new ResultsModel(-999, "网络超时"));
            }
        });
    }
}
