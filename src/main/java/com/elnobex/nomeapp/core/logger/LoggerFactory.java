package com.elnobex.nomeapp.core.logger;

import com.elnobex.nomeapp.core.ElnobexApplication;

public class LoggerFactory {
	
    /**
     * ElnobexApplication.staticContext must be set before the first call, because the wrapper
     * reads the app flags from it.
     */
    public static Logger getLogger(Class<?> clazz) {
        return new LogcatWrapper(ElnobexApplication.staticContext, clazz); // Log to the Android logcat
    }
    
}
