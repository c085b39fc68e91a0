package com.torvevio.cheb.hasni;

/** A place for an ad in a screen. Stand-in: the ad service is not part of this app. */
interface AdSlot
{
}
