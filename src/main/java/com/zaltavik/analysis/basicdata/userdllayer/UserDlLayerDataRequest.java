package com.zaltavik.analysis.basicdata.userdllayer;

import com.zaltavik.analysis.basicdata.conversion.ConversionDataRequest;

import java.util.Map;

/**
 * POSTs the caller's DL data as the conversion request does, to the same URL; ubt_keys names the
 * DL_PARAMS value that the reply carries.
 */
public class UserDlLayerDataRequest extends ConversionDataRequest {

    public UserDlLayerDataRequest(String body) {
        super(body);
    }

    @Override
    public Map getParams() {
        Map params = super.getParams();
        putParam(params, "ubt_keys", "DL_PARAMS");
        return params;
    }

    @Override
    public String getThreadName() {
        return "UserDlLayer";
    }
}
