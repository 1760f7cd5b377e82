package com.zaltavik.analysis.basicdata.abtest;

import app.net.request.ResultListener;

/**
 * Hears the outcome of a A/B test data request: the server's value, or the error text.
 */
public interface UserAbTestDataListener extends ResultListener {
}
