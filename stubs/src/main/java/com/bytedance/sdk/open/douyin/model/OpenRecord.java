// Stand-in for the Douyin OpenSDK's OpenRecord (not served here): the "open Douyin's camera" request.
package com.bytedance.sdk.open.douyin.model;

import com.bytedance.sdk.open.aweme.base.MicroAppInfo;

public class OpenRecord {

    public static class Request {
        public MicroAppInfo mMicroAppInfo;
        /** class name of this app's activity that should receive Douyin's answer */
        public String callerLocalEntry;
    }
}
