// Stand-in of the WeChat OpenSDK (a payment service, not served): WeChat Pay's outcome.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public String prepayId;
}
