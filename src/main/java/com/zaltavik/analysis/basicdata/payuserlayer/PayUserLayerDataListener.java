package com.zaltavik.analysis.basicdata.payuserlayer;

import app.net.request.ResultListener;

/**
 * Hears the outcome of a pay user layer request: the server's value, or the error text.
 */
public interface PayUserLayerDataListener extends ResultListener {
}
