/*
 * Lists the debug-menu registers that the app contributes to the debug tool.
 */
package com.jalnelia.aclass.debug;

import com.lei.core.DebugRegister;
import com.lei.core.RegisterProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's debug-menu pages: the main screen's and the classroom's entries.
 */
public class RegisterDebugProviderImp implements RegisterProvider {
    @Override
    public List<DebugRegister> getRegisters() {
        // A new list on each call, in a fixed order: main screen first, then classroom.
        List<DebugRegister> registers = new ArrayList<>();
        registers.add(new MainActivityRegisterDebug());
        registers.add(new CourseActivityRegisterDebug());
        return registers;
    }
}
