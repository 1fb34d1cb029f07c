// Stand-in of the WeChat OpenSDK (a payment service, not served): a request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
