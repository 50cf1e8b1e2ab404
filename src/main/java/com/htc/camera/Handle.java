/*
 * Named token used by the audio and focus APIs; a null name is logged and rejected with
 * IllegalArgumentException.
 */
package com.htc.camera;

import com.htc.camera.debug.Debugger;

public class Handle {
    public final String name;
    
    public Handle(final String name) {
        if (name == null) {
            Debugger.printArgumentNullLog("name");
            throw new IllegalArgumentException();
        }
        
        this.name = name;
    }
    
    @Override
    public String toString() {
        return "'" + this.name + "' [" + this.hashCode() + "]";
    }
}
