/*
 * Subclass of MainService whose getAction reports an ACTION string built from MainService's class
 * name.
 */
package com.renvetro.wireless_sync;

public class CameraService1 extends MainService{
    public static final String BASE = MainService.class.getName();
    public static final String ACTION = BASE + ".ACTION";

    @Override
    protected String getAction() {
        return ACTION;
    }
    
}
