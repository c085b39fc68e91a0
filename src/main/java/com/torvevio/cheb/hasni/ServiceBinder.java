package com.torvevio.cheb.hasni;

import android.app.Service;
import android.os.Binder;

/** Binder handing a bound client the service itself (clients cast it to the service's class). */
public class ServiceBinder extends Binder
{
	private final Service service;

	public ServiceBinder(Service service)
	{
		this.service = service;
	}

	public Service getService()
	{
		return service;
	}
}
