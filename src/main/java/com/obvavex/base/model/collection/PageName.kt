/*
 * String constants for page names, shared so that every caller uses the same spelling. The values
 * are const, so they can appear in annotations and in when branches.
 */
package com.obvavex.base.model.collection

object PageName {

    const val imPage = "ImPage"
    /**
     * This value and personInfo start in lowercase, unlike the others, so a case-sensitive match
     * must use them exactly as written.
     */
    const val storePage = "storePage"
    const val matchPage = "MatchPage"
    /**
     * The value differs from the constant name.
     */
    const val matchChatPage = "PlantMatchPage"
    const val magicPage = "MagicPage"
    const val dressPage = "DressPage"
    const val dancePage = "DancePage"
    const val voicePage = "VoicePage"
    const val homePage = "HomePage"
    const val personInfo = "personInfo"
    const val loginPage = "LoginPage"
    const val personPage = "PersonPage"
    const val circleListPage = "CircleListPage"
    const val familyListPage = "FamilyListPage"
    const val voiceListPage = "VoiceListPage"
    const val imChat = "ImChat"
    const val matchPreview = "MatchPreview"
    const val familyPage = "FamilyPage"

}
