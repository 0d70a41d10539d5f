/*
 * Empty interface named for casting; it declares no members.
 */
package com.valsafen.android.api.cast

interface Cast
