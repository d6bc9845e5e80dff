package com.obvavex.base

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/** Lets Glide's annotation processor generate GlideApp, GlideRequests and GlideRequest in this package. */
@GlideModule
class AppGlideModuleImpl : AppGlideModule()
