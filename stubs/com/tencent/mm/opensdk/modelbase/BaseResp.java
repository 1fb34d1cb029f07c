// Stand-in of the WeChat OpenSDK (a payment service, not served): WeChat's response; errCode 0
// is success.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public int errCode;
    public String errStr;
}
