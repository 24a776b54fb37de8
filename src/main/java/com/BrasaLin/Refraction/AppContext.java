package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

/**
 * The picking settings that the picking windows and the picking workers share: the event that
 * picks snap to. A change is broadcast to the listeners of {@link #getChangeBroadcaster()}.
 */
public class AppContext
{
	protected static AppContext	instance			= null;

	/** whether the windows and workers follow changes of the shared pick mode **/
	public boolean				pickModeActive		= true;

	protected PickSettings		pickSettings		= PickSettings.Peak;

	protected GenericObjectListener	changeBroadcaster	= new GenericObjectListener();

	public static synchronized AppContext getInstance()
	{
		if (instance == null)
		{
			instance = new AppContext();
		}
		return instance;
	}

	/** the event that picks snap to **/
	public PickSettings getPickSettings()
	{
		return pickSettings;
	}

	/**
	 * Sets the event that picks snap to, and tells the listeners when it changed
	 */
	public void setPickSettings(PickSettings settings)
	{
		try
		{
			if (settings == null || settings == pickSettings)
			{
				return;
			}
			pickSettings = settings;
			changeBroadcaster.broadcast(this, settings);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** tells its listeners when the pick settings change **/
	public GenericObjectListener getChangeBroadcaster()
	{
		return changeBroadcaster;
	}
}
