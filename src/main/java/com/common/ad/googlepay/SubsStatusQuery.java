/*
 * Builds a subscription-status request from the package name, the caller's subscription list and
 * app and device details, then posts it through HttpRequester to the pay server's querySubStatus
 * path. The caller's callback is passed along with a Gson type describing QuerySubsResponse, which
 * tells the requester what the reply should be parsed into.
 */
package com.common.ad.googlepay;

import utils.DbtIdUtil;

import core.AppContextHolder;

import android.os.Build;

import com.common.common.AppType;
import com.common.common.CommonScreenUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.RequestCallback;
import net.HttpRequester;

import config.GameConfig;

public class SubsStatusQuery {

    public static void querySubs(List<QuerySubsRequest.QueryItem> spList, RequestCallback<QuerySubsResponse> callback) {
        QuerySubsRequest request = new QuerySubsRequest();
        request.setPkg(AppContextHolder.getAppContext().getPackageName());
        request.setSpList(spList);
        // SDK builds derive the id from the context through DbtIdUtil; other app types use the id
        // AppContextHolder already holds.
        if(AppType.SDK.equals(AppContextHolder.getAppType())){
            request.setDbtId(DbtIdUtil.getDbtId(AppContextHolder.getAppContext()));
        } else {
            request.setDbtId(AppContextHolder.getDbtId());
        }
        request.setGameId(GameConfig.getGameId());
        request.setAppVer(AppContextHolder.getAppVersion(AppContextHolder.getAppContext()));
        request.setChnl(AppContextHolder.getChannel());
        request.setModel(AppContextHolder.getDeviceModel());
        // SDK_INT is an int; concatenating it with "" gives the string form the request field
        // takes.
        request.setOsVer(""+ Build.VERSION.SDK_INT);
        request.setDeviceId(AppContextHolder.getDeviceId(false));
        request.setInstVer(CommonScreenUtil.getInstallVersion(AppContextHolder.getAppContext()));
        // The anonymous TypeToken subclass keeps the generic type available at runtime despite
        // erasure.
        Type type = new TypeToken<QuerySubsResponse>(){}.getType();
        HttpRequester.post(request, "https://pay.example:8609","/PayServer/publish/querySubStatus.do",
                type,callback);
    }
}
