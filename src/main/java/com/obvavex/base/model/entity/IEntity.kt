package com.obvavex.base.model.entity

import java.io.Serializable

/** 所有传输Entity的基类 */
interface IEntity : Serializable
