/*
 * Empty interface that Player.getVerizonMedia returns; it declares no members.
 */
package com.valsafen.android.api.verizonmedia

interface VerizonMedia
