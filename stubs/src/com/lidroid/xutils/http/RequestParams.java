// Stand-in for xUtils 2's RequestParams: the form fields and files of a request, in the order given.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    /** Each entry is {name, value}; value is a String or a File. */
    private final List<Object[]> bodyParams = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[] {name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[] {name, file});
    }

    public List<Object[]> getBodyParams() {
        return bodyParams;
    }

    public boolean hasFile() {
        for (Object[] p : bodyParams) {
            if (p[1] instanceof File) {
                return true;
            }
        }
        return false;
    }
}
