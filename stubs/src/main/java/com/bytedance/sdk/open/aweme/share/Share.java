// Stand-in for the Douyin OpenSDK's Share (not served here): the "share to Douyin" request.
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;

public class Share {

    public static class Request {
        public MediaContent mMediaContent;
        public MicroAppInfo mMicroAppInfo;
        /** class name of this app's activity that should receive Douyin's answer */
        public String callerLocalEntry;
    }
}
