package com.torvevio.cheb.hasni;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Plays the system's part that Robolectric only records: creates the app's real services
 * for the intents the app binds and starts, and hands those intents to them. */
final class AppHost
{
	private final Application app;
	private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
	private final Set<Class<?>> bound = new HashSet<>();
	private int startId;

	/**
	 * Build this before any bindService, since binds reach the real binders only once it is set up
	 * here.
	 */
	AppHost(Application app) throws Exception
	{
		this.app = app;
		// a bindService of a manifest service (intent naming just its class) reaches the real service's binder
		for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_SERVICES).services)
		{
			Class<?> type = load(info.name);
			// An IntentService is built afresh for each intent in run() and is never bound.
			if (type != null && !IntentService.class.isAssignableFrom(type))
			{
				// Creating it now makes bind and get() reach the same instance.
				Service service = service(type, new Intent(app, type)).get();
				IBinder binder = service.onBind(new Intent(app, type));
				// Only services with a binder count as bound; run() then skips their action-less
				// intents.
				if (binder != null)
					bound.add(type);
				// the screens bind AudioService with its START action
				for (String action : new String[] {null, "com.torvevio.cheb.hasni.audio.action.START"})
					shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, type),
							new ComponentName(app, type), binder);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private ServiceController<? extends Service> service(Class<?> type, Intent intent)
	{
		// One controller per class, so every start and get() reach one instance.
		ServiceController<? extends Service> c = running.get(type);
		if (c == null)
		{
			c = Robolectric.buildService((Class<? extends Service>) type, intent).create();
			running.put(type, c);
		}
		return c;
	}

	/** The running instance of a service, created when it is not yet. */
	@SuppressWarnings("unchecked")
	<T extends Service> T get(Class<T> type)
	{
		return (T) service(type, new Intent(app, type)).get();
	}

	/** Hands every intent started so far to its service, until none is left. */
	@SuppressWarnings("unchecked")
	void run()
	{
		// Idle first so posted work makes its startService calls before the queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null)
		{
			Class<?> type = load(intent.getComponent().getClassName());
			if (type == null || intent.getAction() == null && bound.contains(type))
				continue;	// not built yet, or recorded by a bindService: binding starts nothing
			// Each IntentService intent gets a new instance; other services reuse theirs, with
			// startId counting up from 1.
			if (IntentService.class.isAssignableFrom(type))
				Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent();
			else
				service(type, intent).withIntent(intent).startCommand(0, ++startId);
			// Idling after each intent picks up what it starts within the same loop.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Class<?> load(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			return null;	// not built yet
		}
	}
}
