/*
 * Turns server JSON responses into model objects and shared state. The single-ad, app-list and
 * switch parsers each read a STAT code and act only when it equals SUCCESS_CODE. The
 * initialization, ad-data and install parsers instead check checkRequesState, which treats a
 * response as successful unless paserError finds a parseable "error" object. Results are either
 * returned or pushed into the AdDataManagement singleton, RequestConfig.SERVER_BASE,
 * FloatWindowService.firstServerTime and SharePerenceUtil. A JSONException anywhere stops parsing
 * at that point and is swallowed, so callers see null, false, a partial list or only part of the
 * state changed.
 */
package com.lanveria.boyaaad.util;

import android.content.Context;
import android.util.Log;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.Entity.ErrorEntity;
import com.lanveria.boyaaad.Entity.InitEntity;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.dao.AdInfo;
import com.lanveria.boyaaad.dao.AppInfo;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.service.FloatWindowService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtil {

    /**
     * Value of STAT that marks success for the STAT-based parsers; any other code is treated as
     * failure.
     */
    public static final int SUCCESS_CODE = 2001;

    /**
     * 解析单个广告数据
     */
    public static AdInfo parseAdInfo(String jsonResult) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            // getInt and getString throw JSONException when a key is missing, so STAT, TEXT and AD
            // must all be present even on a failure response; TEXT is read only to enforce that.
            int resultCode = jsonObject.getInt("STAT");
            jsonObject.getString("TEXT");
            String resultAd = jsonObject.getString("AD");
            if (resultCode == SUCCESS_CODE) {
                AdInfo info = new AdInfo();
                // AD holds the ad as a nested JSON string that is parsed a second time here; any
                // missing field aborts and yields null rather than a half-filled AdInfo.
                JSONObject adJsonObject = new JSONObject(resultAd);
                info.setId(adJsonObject.getString("id"));
                info.setTitle(adJsonObject.getString("title"));
                info.setImgurl(adJsonObject.getString("imgurl"));
                info.setImgsize(adJsonObject.getString("imgsize"));
                info.setCallback(adJsonObject.getString("callback"));
                info.setDownloadUrl(adJsonObject.getString("download_url"));
                info.setType(adJsonObject.getInt("type"));
                info.setOperate(adJsonObject.getInt("operate"));
                return info;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on a non-success STAT or on any parse error.
        return null;
    }

    /**
     * 解析APPLIST数据
     */

    public static List<AppInfo> parseAppListInfo(String jsonResult) {

        // Created before the try so every path returns a list, never null.
        List<AppInfo> appInfos = new ArrayList<AppInfo>();

        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            int resultCode = jsonObject.getInt("STAT");
            jsonObject.getString("TEXT");
            String resultAd = jsonObject.getString("DATA");
            if (resultCode == SUCCESS_CODE) {
                JSONObject jsonData = new JSONObject(resultAd);
                String jsonList = jsonData.getString("list");
                // paging is read only so that a response lacking it fails; its value is unused.
                jsonData.getString("paging");
                JSONArray array = new JSONArray(jsonList);
                for (int i = 0; i < array.length(); i++) {
                    AppInfo appinfo = new AppInfo();
                    JSONObject jsonObjectOne = array.getJSONObject(i);
                    appinfo.setId(jsonObjectOne.getString("id"));
                    appinfo.setAppMes(jsonObjectOne.getString("description"));
                    appinfo.setAppUrl(jsonObjectOne.getString("download_url"));
                    appinfo.setName(jsonObjectOne.getString("title"));
                    appinfo.setImgurl(jsonObjectOne.getString("imgurl"));
                    appinfo.setCallbackUrl(jsonObjectOne.getString("callback"));
                    appinfo.setDownloadNum(jsonObjectOne.getInt("download_num"));
                    // If a JSONException happens part-way through, entries already added stay in
                    // the list returned below, so callers can get a partial result.
                    appInfos.add(appinfo);

                }
                return appInfos;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appInfos;
    }

    /**
     * 广告开关请求
     */
    public static boolean parseAdSwitchInfo(Context context, String jsonResult) {
        try {
            boolean isSwitch = false;
            JSONObject jsonObject = new JSONObject(jsonResult);
            int resultCode = jsonObject.getInt("STAT");
            jsonObject.getString("TEXT");
            String resultAd = jsonObject.getString("CONFIG");
            if (resultCode == SUCCESS_CODE) {
                JSONObject adJsonObject = new JSONObject(resultAd);
                int status = adJsonObject.getInt("status");
                // Overwrites the shared server root before the switch values are read; if a later
                // field is missing, the new root stays set but neither switch is saved.
                RequestConfig.SERVER_BASE = adJsonObject.getString("ser_root");
                int ad_switch = adJsonObject.getInt("ad_switch");
                // Only the value 1 enables each switch, so status 2 gives false. Both flags go to
                // SharePerenceUtil before isSwitch is returned.
                isSwitch = status == 1;
                boolean isAppListSwitch = ad_switch == 1;
                SharePerenceUtil.saveSwitchState(context, isSwitch);
                SharePerenceUtil.saveSwitchAppListState(context, isAppListSwitch);
            }
            // A non-success STAT returns false without touching the saved switches.
            return isSwitch;
        } catch (JSONException e) {
        }
        return false;
    }

    /**
     * 广告初始化请求
     */
    public static void parseAdInitialization(String jsonResult) {
        // The same body is parsed twice: first by paserError looking for an "error" key, then
        // below for the init fields.
        boolean isSuccess = checkRequesState(jsonResult);
        try {
            if (isSuccess) {
                JSONObject jsonObject = new JSONObject(jsonResult);
                InitEntity entity = new InitEntity();
                entity.setApp_id(jsonObject.getLong("app_id"));
                entity.setPackage_name(jsonObject.getString("package_name"));
                entity.setStatus(jsonObject.getInt("status"));
                entity.setAd_status(jsonObject.getInt("ad_status"));
                entity.setReport_mode(jsonObject.getString("report_mode"));
                entity.setServer_name(jsonObject.getString("server_name"));
                entity.setServer_path(jsonObject.getString("server_path"));
                entity.setImage_cache_time(jsonObject
                        .getLong("image_cache_time"));
                entity.setReport_domain(jsonObject.getString("report_domain"));
                entity.setServertime(jsonObject.getLong("server_timestamp"));
                // server_timestamp is in seconds and is read a second time for the clock, so 1500
                // becomes 1500000 ms. A value of zero falls back to the device clock.
                long time = jsonObject.getLong("server_timestamp");
                if (time != 0) {
                    FloatWindowService.firstServerTime = time * 1000;
                } else {
                    FloatWindowService.firstServerTime = System
                            .currentTimeMillis();
                }
                Log.i("jun", FloatWindowService.pastTime + "初始化时间" + TimeFormatUtil.getTimeWithZone(FloatWindowService.firstServerTime));
                // ad_types is copied into a String array with one entry per element.
                JSONArray array = jsonObject.getJSONArray("ad_types");
                String[] adTypes = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    adTypes[i] = array.getString(i);
                }
                entity.setAd_types(adTypes);
                // The entity is stored only if every field parsed. A missing key leaves the
                // previous init entity in place, though firstServerTime may already have been
                // changed above.
                AdDataManagement.getInstance().setInitEntity(entity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 广告数据获取
     */
    public static void parseAllAdData(String jsonResult, ImageCache mCache) {
        // For an array body, the JSONObject parse inside paserError fails and is caught, so this
        // check passes. It blocks only an object body that carries a non-empty, parseable error.
        boolean isSuccess = checkRequesState(jsonResult);
        try {
            if (isSuccess) {
                JSONArray jsonArray = new JSONArray(jsonResult);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectChild = jsonArray.getJSONObject(i);
                    // Each element is handled by its ad_type: 1 builds the app wall list, 2 a
                    // single cached ad and 3 a banner list. Other values are skipped.
                    int type = jsonObjectChild.getInt("ad_type");
                    if (type == 1) {
                        JSONArray jsonadListArray = jsonObjectChild
                                .getJSONArray("items");
                        List<AdEntity> appWallLIst = new ArrayList<AdEntity>();
                        for (int j = 0; j < jsonadListArray.length(); j++) {
                            JSONObject adinfoJsonObject = jsonadListArray
                                    .getJSONObject(j);
                            AdEntity adEntity = new AdEntity();
                            adEntity.setAdgroup_id(adinfoJsonObject
                                    .getInt("adgroup_id"));
                            adEntity.setName(adinfoJsonObject
                                    .getString("name"));
                            adEntity.setAdcampaign_id(adinfoJsonObject
                                    .getString("adcampaign_id"));
                            adEntity.setAdset(adinfoJsonObject
                                    .getString("adset_id"));
                            adEntity.setTitle(adinfoJsonObject
                                    .getString("title"));
                            adEntity.setDescription(adinfoJsonObject
                                    .getString("description"));
                            adEntity.setPackage_name(adinfoJsonObject
                                    .getString("package_name"));
                            adEntity.setLink_url(adinfoJsonObject
                                    .getString("link_url"));
                            adEntity.setReport_mode(adinfoJsonObject
                                    .getString("report_mode"));
                            JSONObject imageurlJsonObject = adinfoJsonObject
                                    .getJSONObject("image");
                            adEntity.setMdpiImageurl(imageurlJsonObject
                                    .getString("mdpi"));
                            adEntity.setHdpiImageurl(imageurlJsonObject
                                    .getString("hdpi"));
                            adEntity.setLdpiImageurl(imageurlJsonObject
                                    .getString("ldpi"));
                            appWallLIst.add(adEntity);
                        }
                        // A new list is passed for each type-1 element, so with several such
                        // elements the last one is set last.
                        AdDataManagement.getInstance().setAppWallLIst(appWallLIst);
                    } else if (type == 2) {
                        AdEntity adEntity = new AdEntity();
                        adEntity.setAdgroup_id(jsonObjectChild
                                .getInt("adgroup_id"));
                        adEntity.setName(jsonObjectChild.getString("name"));
                        adEntity.setAdcampaign_id(jsonObjectChild
                                .getString("adcampaign_id"));
                        adEntity.setAdset(jsonObjectChild.getString("adset_id"));
                        adEntity.setPackage_name(jsonObjectChild
                                .getString("package_name"));
                        adEntity.setTitle(jsonObjectChild.getString("title"));
                        adEntity.setDescription(jsonObjectChild
                                .getString("description"));
                        adEntity.setReport_mode(jsonObjectChild
                                .getString("report_mode"));
                        adEntity.setLink_url(jsonObjectChild
                                .getString("link_url"));
                        // Unlike type 1, a type-2 element carries the ad fields directly, and
                        // image is a single object holding three density URLs.
                        JSONObject imageurlJsonObject = jsonObjectChild
                                .getJSONObject("image");
                        adEntity.setMdpiImageurl(imageurlJsonObject
                                .getString("mdpi"));
                        adEntity.setHdpiImageurl(imageurlJsonObject
                                .getString("hdpi"));
                        adEntity.setLdpiImageurl(imageurlJsonObject
                                .getString("ldpi"));
                        AdDataManagement.getInstance().setmCacheAD(adEntity);
                    } else if (type == 3) {
                        List<AdEntity> appBannerLIst = new ArrayList<AdEntity>();
                        // For type 3, image is an array. Each element yields its own AdEntity,
                        // which repeats the shared group, campaign and text fields alongside that
                        // element's URLs.
                        JSONArray imageArray = jsonObjectChild
                                .getJSONArray("image");
                        for (int k = 0; k < imageArray.length(); k++) {
                            AdEntity adEntity = new AdEntity();
                            adEntity.setAdgroup_id(jsonObjectChild
                                    .getInt("adgroup_id"));
                            adEntity.setName(jsonObjectChild.getString("name"));
                            adEntity.setAdcampaign_id(jsonObjectChild
                                    .getString("adcampaign_id"));
                            adEntity.setAdset(jsonObjectChild
                                    .getString("adset_id"));
                            adEntity.setPackage_name(jsonObjectChild
                                    .getString("package_name"));
                            adEntity.setTitle(jsonObjectChild
                                    .getString("title"));
                            adEntity.setDescription(jsonObjectChild
                                    .getString("description"));
                            adEntity.setReport_mode(jsonObjectChild
                                    .getString("report_mode"));
                            adEntity.setLink_url(jsonObjectChild
                                    .getString("link_url"));
                            JSONObject imageSon = imageArray.getJSONObject(k);
                            adEntity.setMdpiImageurl(imageSon.getString("mdpi"));
                            adEntity.setHdpiImageurl(imageSon.getString("hdpi"));
                            adEntity.setLdpiImageurl(imageSon.getString("ldpi"));
                            appBannerLIst.add(adEntity);
                            String url;
                            // Picks one URL by screen density: [1, 1.4) uses ldpi, [1.4, 1.8) uses
                            // mdpi, and anything else, including values below 1, uses hdpi. A
                            // density of 1.5 therefore selects mdpi.
                            if (ScreenAdapterUtil.density >= 1 && ScreenAdapterUtil.density < 1.4f) {
                                url = adEntity.getLdpiImageurl();
                            } else if (ScreenAdapterUtil.density >= 1.4f && ScreenAdapterUtil.density < 1.8f) {
                                url = adEntity.getMdpiImageurl();
                            } else {
                                url = adEntity.getHdpiImageurl();
                            }
                            // The chosen URL is passed to mCache as each banner is parsed, before
                            // the list is stored.
                            mCache.loadBitmap(url, 0, true);

                        }
                        // Set only if every banner parsed; ad types earlier in the same array have
                        // already been stored by then.
                        AdDataManagement.getInstance().setAppBannerList(
                                appBannerLIst);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证错误
     */
    private static boolean checkRequesState(String jsonResult) {
        // True when paserError returns null, which covers no "error" key, an empty one, or any
        // parse failure.
        return paserError(jsonResult) == null;
    }

    public static ErrorEntity paserError(String jsonResult) {
        ErrorEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            // getString throws when error is absent, so a body without it ends in the catch and
            // yields null.
            String errorMes = jsonObject.getString("error");
            if (errorMes != null && !errorMes.equals("")) {
                entity = new ErrorEntity();
                // The error value must itself be a JSON object string with code, type and message;
                // if any of these is missing, the half-built entity is discarded.
                JSONObject jsonErrorObject = new JSONObject(errorMes);
                entity.setCode(jsonErrorObject.getInt("code"));
                entity.setType(jsonErrorObject.getString("type"));
                entity.setMessage(jsonErrorObject.getString("message"));
                return entity;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            entity = null;
        }
        return entity;
    }

    public static boolean parseInstallDada(String jsonResult) {
        // Success means only that the body carries no usable error object; no other field is
        // checked.
        return checkRequesState(jsonResult);
    }
}
