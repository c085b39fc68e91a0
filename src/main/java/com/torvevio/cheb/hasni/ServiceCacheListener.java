package com.torvevio.cheb.hasni;

/** Passes the state changes of the service's cache on as the service's STATUS_CHANGE broadcast. */
final class ServiceCacheListener implements CacheListener
{
	private final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onStatusChanged(String fromuri, CacheState status)
	{
		service.broadcastStatusChange(fromuri, status);
	}
}
