/*
 * Empty interface that Player.getHespApi returns; it declares no members.
 */
package com.valsafen.android.api.hesp

interface HespApi
