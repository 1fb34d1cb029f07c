// Stand-in of the bridge framework (not served): a JSONArray that gives its items as a list.
package com.getcapacitor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JSArray extends JSONArray {

    public JSArray() {
        super();
    }

    public JSArray(String json) throws JSONException {
        super(json);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> toList() throws JSONException {
        List<T> items = new ArrayList<>();
        for (int i = 0; i < length(); i++) {
            items.add((T) get(i));
        }
        return items;
    }
}
