package com.zaltavik.analysis.basicdata.useradlayer;

import app.net.request.ResultListener;

/**
 * Hears the outcome of a user ad layer request: the server's value, or the error text.
 */
public interface UserAdLayerDataListener extends ResultListener {
}
