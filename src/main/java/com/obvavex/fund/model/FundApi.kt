/*
 * Singleton API object for the fund module, adding nothing to BaseApi.
 */
package com.obvavex.fund.model

import com.obvavex.base.model.BaseApi

object FundApi:BaseApi()
