/*
 * Defines a closed catalogue of analytics events, each a singleton object that fixes an action
 * name, a business category and a default page name. Because the constructor is private, only the
 * objects nested in this class can extend it, so the events declared here are the whole set.
 * Callers pick an object and call one of its five reporting methods. Each method funnels into
 * handleEvent, which adds an action-type label, resolves the page name and hands all five values
 * to DataCollection.click. The objects hold only immutable strings, so one instance serves every
 * call site.
 */
package com.obvavex.base.model.collection

/**数据埋点事件汇报**/
abstract class CollectEvent private constructor(
    private val actionName: String = "",
    private val businessType: String = "",
    private val pageName: String = ""
) {
    /* 一、点击匹配推荐 */
    object HomeMatch : CollectEvent("CLICK_HOME_MATCH", "MATCH", "HomePage")
    /**
     * The first string of each object is the action name and is sent exactly as written. The
     * second becomes businessType and the third is the fallback page, so CreateExtent.click()
     * reports page "MatchPage" unless the caller passes another.
     */
    object CreateExtent : CollectEvent("CLICK_CREATE_EXTENT", "MATCH", "MatchPage")    // 点击匹配
    object ViewMatchUser : CollectEvent("VIEW_MATCH_USER", "MATCH", "MatchPage")
    object SwipeMatchRefresh : CollectEvent("CLICK_MATCH_REFRESH", "MATCH", "MatchPage")
    object MatchChat : CollectEvent("CLICK_MATCH_CHAT", "MATCH", "MatchPage")
    /**
     * Objects in one group do not share a page. MatchPresent, MatchHeart, MatchChange and
     * MatchHomeTrend default to "HomePage", while their neighbours use "MatchPage",
     * "PlantMatchPage" or "MatchPreview", so the page comes from each object and never from its
     * group.
     */
    object MatchPresent : CollectEvent("CLICK_MATCH_PRESENT", "MATCH", "HomePage")
    object MatchReconnection : CollectEvent("CLICK_MATCH_RECONNECTION", "MATCH", "PlantMatchPage")
    object MatchHeart : CollectEvent("CLICK_MATCH_HEART", "MATCH", "HomePage")
    object MatchChange : CollectEvent("CLICK_MATCH_CHANGE", "MATCH", "HomePage")
    object MatchHomeTrend : CollectEvent("CLICK_MATCH_HOME_TREND", "MATCH", "HomePage")
    object MatchTrend : CollectEvent("CLICK_MATCH_TREND", "MATCH", "MatchPreview")
    object MatchErrorGift : CollectEvent("CLICK_MATCH_ERROR_GIFT", "MATCH", "MatchPreview")
    object MatchErrorNext : CollectEvent("CLICK_MATCH_ERROR_NEXT", "MATCH", "MatchPreview")
    object MatchErrorChange : CollectEvent("CLICK_MATCH_ERROR_CHANGE", "MATCH", "MatchPreview")
    object MatchSend : CollectEvent("CLICK_MATCH_SEND", "MATCH", "MatchPreview")
    /**
     * Action names do not always mirror object names: MatchReceive reports "MATCH_REC_NORMAL" and
     * MatchSee reports "MATCH_REC_SEE". Search by the string when tracing a reported event back to
     * code.
     */
    object MatchReceive : CollectEvent("MATCH_REC_NORMAL", "MATCH", "MatchPreview")
    object MatchRequest : CollectEvent("CLICK_MATCH_REQUEST", "MATCH", "MatchPreview")
    object MatchReply : CollectEvent("CLICK_MATCH_REPLY", "MATCH", "MatchPreview")
    object MatchSceneComplete : CollectEvent("MATCH_SCENE_COMPLETE", "MATCH", "MatchPage")
    object MatchSee : CollectEvent("MATCH_REC_SEE", "MATCH", "MatchPage")

    /* 二、点击进入配音 */
    object HomeMainDance : CollectEvent("CLICK_HOMEPAGE_COSPARTY", "DANCE", "HomePage")
    /**
     * HomeMainDance and HomeDance differ only in action name; both report business type "DANCE"
     * and page "HomePage".
     */
    object HomeDance : CollectEvent("CLICK_TAB_PARTY", "DANCE", "HomePage")

    /* 三、点击进入配音房间 */
    object DanceInvite : CollectEvent("CLICK_DANCE_INVITE", "DANCE", "DancePage")
    object DanceGrab : CollectEvent("CLICK_DANCE_GRAB", "DANCE", "DancePage")
    object DanceWatch : CollectEvent("CLICK_DANCE_WATCH", "DANCE", "DancePage")
    object DanceReady : CollectEvent("CLICK_DANCE_READY", "DANCE", "DancePage")
    object DanceStart : CollectEvent("CLICK_DANCE_START", "DANCE", "DancePage")
    object DanceTopicGrab : CollectEvent("CLICK_DANCE_TOPIC_GRAB", "DANCE", "DancePage")
    object DanceLightOff : CollectEvent("CLICK_DANCE_LIGHT_OFF", "DANCE", "DancePage")
    object DanceLove : CollectEvent("CLICK_DANCE_LOVE", "DANCE", "DancePage")
    object DanceMatch : CollectEvent("CLICK_DANCE_MATCH", "DANCE", "DancePage")
    object DanceAllLightOff : CollectEvent("CLICK_DANCE_ALL_LIGHT_OFF", "DANCE", "DancePage")
    object DanceNotSelect : CollectEvent("CLICK_DANCE_NOT_SELECT", "DANCE", "DancePage")
    object DanceLeave : CollectEvent("CLICK_DANCE_LEAVE", "DANCE", "DancePage")
    object DanceIm : CollectEvent("CLICK_DANCE_IM", "DANCE", "DancePage")

    /* 四、点击参与匹配 */
    object DanceTextJoin : CollectEvent("CLICK_TEXT_DANCE_JOIN", "DANCE", "DancePage")
    object DanceVoiceJoin : CollectEvent("CLICK_VOICE_DANCE_JOIN", "DANCE", "DancePage")
    /**
     * The strings in this run spell "HiGH" with a lower-case i, while DanceHighInvite and
     * DanceHighAgree use "HIGH". Each is sent verbatim, so changing the case changes the
     * identifier that gets reported.
     */
    object DanceHighJoin : CollectEvent("CLICK_HiGH_DANCE_JOIN", "DANCE", "DancePage")
    object DanceHighApply : CollectEvent("CLICK_HiGH_DANCE_APPLY", "DANCE", "DancePage")
    object DanceHighStart : CollectEvent("CLICK_HiGH_DANCE_START", "DANCE", "DancePage")
    object DanceHighReady : CollectEvent("CLICK_HiGH_DANCE_READY", "DANCE", "DancePage")
    object DanceHighSeeExpansion : CollectEvent("CLICK_HiGH_DANCE_EXPANSION_SEE", "DANCE", "DancePage")
    object DanceHighGrabTitle : CollectEvent("CLICK_HiGH_DANCE_GRAB_TITLE", "DANCE", "DancePage")
    object DanceHighDestroyHeart : CollectEvent("CLICK_HiGH_DANCE_DESTROY_HEART", "DANCE", "DancePage")
    object DanceHighKeepHeart : CollectEvent("CLICK_HiGH_DANCE_KEEP_HEART", "DANCE", "DancePage")
    object DanceHighSendHeart : CollectEvent("CLICK_HiGH_DANCE_SEND_HEART", "DANCE", "DancePage")
    object DanceHighInvite : CollectEvent("CLICK_HIGH_DANCE_INVITE", "DANCE", "DancePage")
    object DanceHighAgree : CollectEvent("CLICK_HIGH_DANCE_AGREE", "DANCE", "DancePage")

    /* 五、点击进入互动间 */
    object InterEnter : CollectEvent("CLICK_ENTER_INTERROOM", "DANCE", "DancePage")
    /**
     * The interaction-room events reuse business type "DANCE" and page "DancePage" instead of a
     * pair of their own, so they are reported under the same pair as the dance-room events.
     */
    object InterApply : CollectEvent("CLICK_INTERROOM_APPLY_SEAT", "DANCE", "DancePage")
    object InterBrowseCard : CollectEvent("CLICK_INTERROOM_BROWSE_CARD", "DANCE", "DancePage")
    object InterGrab : CollectEvent("CLICK_INTERROOM_GRAB", "DANCE", "DancePage")
    object InterRoomInvite : CollectEvent("CLICK_INTERROOM_INVITE", "DANCE", "DancePage")
    object InterRoomAgree : CollectEvent("CLICK_INTERROOM_AGREE", "DANCE", "DancePage")

    /* 六、点击进入语音房间 */
    object HomeVoice : CollectEvent("CLICK_HOME_VOICE", "VOICE", "HomePage")
    /**
     * Voice events span three pages: entry from "HomePage", joining or creating from
     * "VoiceListPage", and grabbing from "VoicePage".
     */
    object VoiceJoin : CollectEvent("CLICK_VOICE_JOIN", "VOICE", "VoiceListPage")
    object VoiceCreate : CollectEvent("CLICK_VOICE_CREATE", "VOICE", "VoiceListPage")
    object VoiceGrab : CollectEvent("CLICK_VOICE_GRAB", "VOICE", "VoicePage")

    /* 七、点击进入装扮市场 */
    object HomeDress : CollectEvent("CLICK_HOME_DRESS", "DRESS", "HomePage")
    object DressBuy : CollectEvent("CLICK_DRESS_BUY", "DRESS", "DressPage")
    object DressSave : CollectEvent("CLICK_DRESS_SAVE", "DRESS", "DressPage")
    object DressShare : CollectEvent("CLICK_DRESS_SHARE", "DRESS", "DressPage")
    object DressLimitBuy : CollectEvent("CLICK_DRESS_LIMIT_BUY", "DRESS", "DressPage")
    object DressFund : CollectEvent("CLICK_DRESS_FUND", "DRESS", "DressPage")
    object DressStore : CollectEvent("CLICK_DRESS_STORE", "DRESS", "DressPage")
    object DressCustomSave : CollectEvent("CLICK_DRESS_CUSTOM_SAVE", "DRESS", "DressPage")

    /* 八、点击进入家族 */
    object HomeFamily : CollectEvent("CLICK_HOME_FAMILY", "FAMILY", "HomePage")
    object FamilyJoin : CollectEvent("CLICK_FAMILY_JOIN", "FAMILY", "FamilyListPage")
    object FamilyDetail : CollectEvent("CLICK_FAMILY_DETAIL", "FAMILY", "FamilyListPage")
    object FamilyCircleInsert : CollectEvent("CLICK_FAMILY_CIRCLE_INSERT", "FAMILY", "FamilyPage")
    object FamilyCircleComment : CollectEvent("CLICK_FAMILY_CIRCLE_COMMENT", "FAMILY", "FamilyPage")
    object FamilyToReception : CollectEvent("CLICK_FAMILY_TO_RECEPTION", "FAMILY", "FamilyPage")
    /**
     * ImToFamily sits with the family events and reports business type "FAMILY", even though its
     * default page is "ImPage".
     */
    object ImToFamily : CollectEvent("CLICK_IM_TO_FAMILY", "FAMILY", "ImPage")

    /* 九、点击进入活动页面 */
    object HomeTask : CollectEvent("CLICK_HOME_TASK", "TASK", "HomePage")

    /* 十、点击进入排行 */
    object HomeRank : CollectEvent("CLICK_HOME_RANK", "RANK", "HomePage")

    /* 十一、点击进入每日签到 */
    object HomeSign : CollectEvent("CLICK_HOME_SIGN", "SIGN", "HomePage")

    /* 十二、点击进入商城 */
    object HomeStore : CollectEvent("CLICK_HOME_STORE", "STORE", "HomePage")

    /* 十三、点击进入充值页面 */
    object HomePay : CollectEvent("CLICK_HOME_PAY", "PAY", "HomePage")

    /* 十四、点击进入社区 */
    object TabCircle : CollectEvent("CLICK_TAB_CIRCLE", "CIRCLE", "HomePage")
    object CircleDetail : CollectEvent("CLICK_CIRCLE_DETAIL", "CIRCLE", "CircleListPage")
    object CircleNew : CollectEvent("CLICK_CIRCLE_NEW", "CIRCLE", "CircleListPage")
    object CircleComment : CollectEvent("CLICK_CIRCLE_COMMENT", "CIRCLE", "CircleListPage")
    object CircleBanner : CollectEvent("CLICK_CIRCLE_BANNER", "CIRCLE", "CircleListPage")

    /* 十五、点击进入消息 */
    object TabIm : CollectEvent("CLICK_TAB_IM", "IM", "HomePage")
    /**
     * ImBanner defaults to page "ImChat", not the "ImPage" used by ImToFamily, so the two
     * IM-related events report different page names unless a caller overrides them.
     */
    object ImBanner : CollectEvent("CLICK_IM_BANNER", "IM", "ImChat")

    /* 十六、点击进入个人主页 */
    object TabPerson : CollectEvent("CLICK_TAB_PERSON", "PERSON", "HomePage")
    object RelationRequest : CollectEvent("CLICK_RELATION_REQUEST", "PERSON", "PersonPage")
    object PersonPresentGift : CollectEvent("CLICK_PERSON_PRESENT_GIFT", "PERSON", "PersonPage")
    object PersonCircleInsert : CollectEvent("CLICK_PERSON_CIRCLE_INSERT", "PERSON", "PersonPage")
    object PersonCircleComment : CollectEvent("CLICK_PERSON_CIRCLE_COMMENT", "PERSON", "PersonPage")
    /**
     * Like MATCH_SCENE_COMPLETE, MATCH_REC_SEE, the USER_INFO_UPDATE_ names and the page-time
     * names, this action name lacks the CLICK_ prefix. The prefix has no effect on the action type
     * sent, which comes only from the method called.
     */
    object PersonUserTagComplete : CollectEvent("USER_TAG_COMPLETE", "PERSON", "PersonPage")

    /* 十七、点击进入拓客页面 */
    object TabExtent : CollectEvent("CLICK_TAB_EXTENT", "EXTENT", "HomePage")

    /* 十八、进入认证页面-登录认证 */
    object LoginPolicySelected : CollectEvent("CLICK_LOGIN_POLICY_SELECTED", "ACCOUNT", "LoginPage")

    /**
     * Every login-flow object, including the success and fail outcomes, reports business type
     * "ACCOUNT" and page "LoginPage"; the outcome is carried only in the action name.
     */
    object OneClickLogin : CollectEvent("CLICK_ONECLICK_LOGIN", "ACCOUNT", "LoginPage")

    object OneAlterLogin : CollectEvent("CLICK_ONECLICK_ALTER_LOGIN", "ACCOUNT", "LoginPage")

    object OneClickSuccess : CollectEvent("CLICK_ONECLICK_LOGIN_SUCCESS", "ACCOUNT", "LoginPage")

    object OneClickFail : CollectEvent("CLICK_ONECLICK_LOGIN_FAIL", "ACCOUNT", "LoginPage")

    object WeChatLogin : CollectEvent("CLICK_WECHAT_LOGIN", "ACCOUNT", "LoginPage")

    object WeChatLoginSuccess : CollectEvent("CLICK_WECHAT_LOGIN_SUCCESS", "ACCOUNT", "LoginPage")

    object WeChatLoginFail : CollectEvent("CLICK_WECHAT_LOGIN_FAIL", "ACCOUNT", "LoginPage")

    object QQLogin : CollectEvent("CLICK_QQ_LOGIN", "ACCOUNT", "LoginPage")

    object QQLoginSuccess : CollectEvent("CLICK_QQ_LOGIN_SUCCESS", "ACCOUNT", "LoginPage")

    object QQLoginFail : CollectEvent("CLICK_QQ_LOGIN_FAIL", "ACCOUNT", "LoginPage")

    object CodeLogin : CollectEvent("CLICK_PHONECODE_LOGIN", "ACCOUNT", "LoginPage")

    object CodeGet : CollectEvent("CLICK_GET_VERCODE", "ACCOUNT", "LoginPage")

    object LoginCheckSuccess : CollectEvent("CLICK_LOGIN_CHECK_SUCCESS", "ACCOUNT", "LoginPage")

    object LoginCheckFail : CollectEvent("CLICK_LOGIN_CHECK_FAIL", "ACCOUNT", "LoginPage")

    object LoginNext : CollectEvent("CLICK_LOGIN_NEXT", "ACCOUNT", "LoginPage")

    /**
     * This action name reads "BINGPHONE" and is sent verbatim, so anything that matches on it must
     * use that spelling.
     */
    object BindPhoneSuccess : CollectEvent("CLICK_BINGPHONE_SUCCESS", "ACCOUNT", "LoginPage")

    object AccountLogin : CollectEvent("CLICK_ACCOUNT_LOGIN", "ACCOUNT", "LoginPage")

    object ForgetPassword : CollectEvent("CLICK_FORGET_PASSWORD", "ACCOUNT", "LoginPage")

    /* 道具卡包事件 */
    object ClickMagicFamily : CollectEvent("CLICK_MAGIC_FAMILY", "STORE", "MagicPage") //点击家族面板道具卡
    /**
     * The card-pack events all default to page "MagicPage" with business type "STORE"; the
     * trailing notes name the UI spot each one is tied to.
     */
    object ClickMagicCosParty : CollectEvent("CLICK_MAGIC_COSPARTY", "STORE", "MagicPage")//配音面板点击道具卡
    object ClickMagicFamilyOnce : CollectEvent("CLICK_MAGIC_FAMILY_ONCE", "STORE", "MagicPage")//家族单抽
    object ClickMagicCosOnce : CollectEvent("CLICK_MAGIC_COS_ONCE", "STORE", "MagicPage")//配音单抽
    object ClickMagicFamilyTen : CollectEvent("CLICK_MAGIC_FAMILY_TEN", "STORE", "MagicPage")//家族十连抽
    object ClickMagicCosTen : CollectEvent("CLICK_MAGIC_COS_TEN", "STORE", "MagicPage")//配音十连抽
    object ClickGiftPackageCos : CollectEvent("CLICK_GIFTPACKAGE_COS", "STORE", "MagicPage")//配音面板礼包文字介绍
    object ClickGiftPackagePerson : CollectEvent("CLICK_GIFTPACKAGE_PERSON", "STORE", "MagicPage")//卡包查看详情
    object ClickGiftPackageCharge : CollectEvent("CLICK_GIFTPACKAGE_CHAREGE", "STORE", "MagicPage")//派单界面配音充值按钮

    /*任务引导事件*/
    object ClickCosGuideGuard : CollectEvent("CLICK_COS_GUIDE_GUARD", "CIRCLE", "CircleListPage")//模块介绍-守护
    object ClickCosGuideUserHead : CollectEvent("CLICK_COS_GUIDE_USERHEAD", "CIRCLE", "CircleListPage")//模块介绍-头像
    /**
     * Like "personInfo" below, this page name starts with a lower-case letter, unlike the other
     * page names here; page strings are passed through exactly as written.
     */
    object ClickGiftPackageBanner : CollectEvent("CLICK_GIFTPACKAGE_BANNER", "STORE", "storePage")//点击挂墙四个引导按钮

    /*个人信息编辑*/
    object UpdateNickname : CollectEvent("USER_INFO_UPDATE_NICKNAME", "PERSON", "personInfo")
    /**
     * These edit events report page "personInfo", while the other PERSON events above use
     * "PersonPage", so a caller that wants the profile page must pass it explicitly.
     */
    object UpdateAvatar : CollectEvent("USER_INFO_UPDATE_AVATAR", "PERSON", "personInfo")
    object UpdateSign : CollectEvent("USER_INFO_UPDATE_SIGN", "PERSON", "personInfo")
    object UpdateTag : CollectEvent("USER_INFO_UPDATE_TAG", "PERSON", "personInfo")
    object UpdateScene : CollectEvent("USER_INFO_UPDATE_SCENE", "PERSON", "personInfo")

    /**
     * The page-time events have no duration field of their own. Besides a page name, the only
     * per-call data a caller can add is an ExtensionModel, and only click accepts one.
     */
    object FindPageTime : CollectEvent("FIND_PAGE_TIME", "CIRCLE", "HomePage")
    object TopicPageTime : CollectEvent("TOPIC_TAG_PAGE_TIME", "CIRCLE", "HomePage")
    object TrendDetailPageTime : CollectEvent("TREND_DETAIL_PAGE_TIME", "CIRCLE", "HomePage")
    object TrendCommentPageTime : CollectEvent("TREND_COMMENT_PAGE_TIME", "CIRCLE", "HomePage")

    /**
     * click is the only reporting method that forwards an ExtensionModel. With both defaults,
     * HomeMatch.click() leads to DataCollection.click("CLICK_HOME_MATCH", "MATCH", "HomePage",
     * "Click", null).
     */
    fun click(pageName: String = "", extension: ExtensionModel? = null) {
        handleEvent("Click", pageName, extension)
    }

    /**
     * back reports the action type "Left", not "Back", so the label seen downstream differs from
     * the method name.
     */
    fun back(pageName: String = "") {
        handleEvent("Left", pageName, null)
    }

    /**
     * swipe, loading and auto follow the same pattern as back: a fixed action-type label, an
     * optional page override and a null extension.
     */
    fun swipe(pageName: String = "") {
        handleEvent("Swipe", pageName, null)
    }

    fun loading(pageName: String = "") {
        handleEvent("Loading", pageName, null)
    }

    fun auto(pageName: String = "") {
        handleEvent("Auto", pageName, null)
    }

    // An empty pageName falls back to the event's own page
    private fun handleEvent(actionType: String, pageName: String = "", extension: ExtensionModel? = null) {
        // Only an empty string triggers the fallback; a blank page such as " " is passed through
        // unchanged. For example, MatchPresent.click("MatchPage") reports "MatchPage" instead of
        // its default "HomePage". The five values are passed positionally in this order, so
        // swapping any two would mislabel the report.
        DataCollection.click(actionName, businessType, if (pageName.isEmpty()) this.pageName else pageName, actionType, extension)
    }
}
