/*
 * Empty interface; CoreSourceCacher.renew takes one.
 */
package com.valsafen.android.api.source.drm

interface DRMConfiguration
