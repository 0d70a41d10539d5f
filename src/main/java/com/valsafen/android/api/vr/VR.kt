/*
 * Empty interface that Player.getVR returns; it declares no members.
 */
package com.valsafen.android.api.vr

interface VR
