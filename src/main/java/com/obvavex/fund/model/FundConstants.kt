/*
 * Singleton named for fund constants; as written, it declares no members.
 */
package com.obvavex.fund.model

object FundConstants
