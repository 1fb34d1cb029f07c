// Stand-in of the bridge framework (not served): a JSONObject whose put does not throw.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {

    public JSObject() {
    }

    public JSObject(String json) throws JSONException {
        super(json);
    }

    /** Maps and collections are stored as JSON objects and arrays. */
    @Override
    public JSObject put(String key, Object value) {
        try {
            super.put(key, wrap(value));
        } catch (JSONException ignored) {
        }
        return this;
    }

    @Override
    public JSObject put(String key, boolean value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, int value) {
        return put(key, (Object) value);
    }

    public JSObject getJSObject(String name) throws JSONException {
        return new JSObject(getJSONObject(name).toString());
    }
}
