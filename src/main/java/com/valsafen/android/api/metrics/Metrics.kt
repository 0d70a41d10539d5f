/*
 * Empty interface that Player.getMetrics returns; it declares no members.
 */
package com.valsafen.android.api.metrics

interface Metrics
