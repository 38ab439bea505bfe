/*
 * Stand-in for xUtils 2's RequestParams: the body parameters of a request, sent as a UTF-8 form.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<String[]> bodyParams = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public String toForm() {
        StringBuilder form = new StringBuilder();
        try {
            for (String[] param : bodyParams) {
                form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param[0], "UTF-8"))
                        .append('=').append(param[1] == null ? "" : URLEncoder.encode(param[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}
