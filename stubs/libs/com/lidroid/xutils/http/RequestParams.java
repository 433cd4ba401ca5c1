// Stand-in for xUtils 2's RequestParams: query-string parameters (appended to the URL) and body
// parameters (sent as an application/x-www-form-urlencoded UTF-8 body).
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

    public void addQueryStringParameter(List<NameValuePair> params) {
        if (params != null) {
            queryParams.addAll(params);
        }
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryParams;
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }
}
