package com.zaltavik.analysis.basicdata.userdllayer;

import app.net.request.ResultListener;

/**
 * Hears the outcome of a DL data request: the server's value, or the error text.
 */
public interface UserDlLayerDataListener extends ResultListener {
}
