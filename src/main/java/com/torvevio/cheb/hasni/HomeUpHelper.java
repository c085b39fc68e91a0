/*
 * Works out once per instance whether the home button should act as up, and returns that cached
 * answer.
 */
package com.torvevio.cheb.hasni;

import android.app.Activity;

public final class HomeUpHelper
{
    private boolean useHomeAsUp;
    private boolean initialized;
    
    // Decides once whether the home button should act as "up"
    public final boolean shouldUseHomeAsUp(Activity activity, String upActivity)
    {            
        // The first call decides; later calls return the stored value and ignore their arguments.
        if (!initialized)
        {                                    
            // False only when upActivity is "none" and no parent activity is found.
            useHomeAsUp =
                    !"none".equals(upActivity)
                    || ActionBarHelper.getParentActivity(activity) != null;
            
            initialized = true;
        }
        
        return useHomeAsUp;
    }
}
