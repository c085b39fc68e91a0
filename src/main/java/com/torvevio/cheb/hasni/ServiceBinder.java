package com.torvevio.cheb.hasni;

import android.app.Service;
import android.os.Binder;

/** Binder handed to the clients of a bound service; it gives them the service itself. */
final class ServiceBinder extends Binder
{
	private final Service service;

	ServiceBinder(Service service)
	{
		this.service = service;
	}

	Service getService()
	{
		return service;
	}
}
