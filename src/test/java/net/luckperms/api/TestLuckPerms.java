// Test stand-in for a loaded LuckPerms (not the real plug-in; its API jar is the real one).
package net.luckperms.api;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import net.luckperms.api.util.Tristate;

/** Test helper: a LuckPerms whose every user holds exactly the nodes in GRANTED. */
public final class TestLuckPerms {
    public static final Set<String> GRANTED = new HashSet<>();

    private TestLuckPerms() {
    }

    public static void install() {
        LuckPermsProvider.register((LuckPerms) proxy(LuckPerms.class));
    }

    /** Every interface getter answers another proxy; checkPermission answers from GRANTED. */
    private static Object proxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) ->
                method.getName().equals("checkPermission") ? Tristate.of(GRANTED.contains((String) args[0]))
                        : method.getReturnType().isInterface() ? proxy(method.getReturnType()) : null);
    }
}
