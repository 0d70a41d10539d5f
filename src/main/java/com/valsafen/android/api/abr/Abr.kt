/*
 * Empty interface that Player.getAbr returns; it declares no members.
 */
package com.valsafen.android.api.abr

interface Abr
