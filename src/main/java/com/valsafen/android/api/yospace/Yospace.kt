/*
 * Empty interface that Player.getYospace returns; it declares no members.
 */
package com.valsafen.android.api.yospace

interface Yospace
