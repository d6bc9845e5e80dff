/*
 * Opens a promotion mini-program for one earn item in the video app the item targets. For Douyin,
 * the user first picks a video from the album, which is shared through the Douyin open API
 * together with the mini-program id, title and page path. Otherwise, a kwai deep link carrying the
 * encoded page path is opened. Failures in either branch are caught and shown as a toast asking
 * whether the app is installed.
 */
package com.obvavex.main.module

import android.content.Intent
import android.net.Uri
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.MicroAppInfo
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.obvavex.album.Album
import com.obvavex.base.library.Contexts
import com.obvavex.main.model.entity.EarnItemEntity

object MainManager {

    fun goSkip(item: EarnItemEntity){
        if(item.isDouyin()) {
            Album.chooseVideo {
                try {
                    val request = Share.Request()
                    // Only the first chosen video is shared, and an empty selection ends the
                    // callback without sharing.
                    if(it.isNullOrEmpty())return@chooseVideo
                    val albumItem = it[0]
                    val videoObject = VideoObject()
                    val list = ArrayList<String>()
                    list.add(albumItem.path)
                    videoObject.mVideoPaths = list
                    val mediaContent = MediaContent()
                    mediaContent.mMediaObject = videoObject
                    request.mMediaContent = mediaContent
                    //向抖音传送小程序参数
                    val microAppInfo = MicroAppInfo()
                    // The string template turns a null title into the literal text "null".
                    microAppInfo.setAppTitle("${item.remarkTitle}")
                    microAppInfo.setDescription("${item.remarkTitle}")
                    microAppInfo.setAppId(item.talentPromoteMiniProgramAppId)
                    // The marker is joined with "&", so the page path is expected to already
                    // contain a query.
                    microAppInfo.setAppUrl("${item.douYinPagePath}&sourceFrom=APP_ANDROID")
                    request.mMicroAppInfo = microAppInfo
                    //设置接收分享回调的入口Activity
                    request.callerLocalEntry ="com.garrevex.video.douyinapi.DouYinEntryActivity"
                    val openApi = DouYinOpenApiFactory.create(Contexts.currentActivity)
                    openApi.share(request)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Contexts.showToast("检查是否安装了抖音app")
                }
            }
        }else{
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                var path = "${item.kuaiShouPagePath}&sourceFrom=APP_ANDROID"
                // "pages/a?x=1&sourceFrom=APP_ANDROID" becomes
                // "pages%2Fa%3Fx%3D1%26sourceFrom%3DAPP_ANDROID", so it stays one value of the
                // path parameter; an existing "%" is left as it is.
                path = path.replace("/", "%2F")
                path = path.replace("?", "%3F")
                path = path.replace("=", "%3D")
                path = path.replace("&", "%26")
                intent.data = Uri.parse("kwai://miniapp?&appId=" + item.talentPromoteMiniProgramAppId + "&path=" + path)
                // With no current activity, nothing opens and no toast is shown.
                Contexts.currentActivity?.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                Contexts.showToast("检查是否安装了快手app")
            }
        }
    }


}
