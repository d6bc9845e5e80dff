/*
 * Main module's API object; all behaviour comes from BaseApi.
 */
package com.obvavex.main.model

import com.obvavex.base.model.BaseApi

object MainApi : BaseApi()
