package com.zaltavik.analysis.basicdata.conversion;

import app.net.request.ResultListener;

/**
 * Hears the outcome of a conversion data request: the server's value, or the error text.
 */
public interface AFConversionDataResultListener extends ResultListener {
}
