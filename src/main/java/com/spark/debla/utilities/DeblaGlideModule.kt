/*
 * Empty AppGlideModule subclass that adds no options or registrations beyond Glide's defaults.
 */
package com.spark.debla.utilities

import com.bumptech.glide.module.AppGlideModule

class DeblaGlideModule : AppGlideModule()
