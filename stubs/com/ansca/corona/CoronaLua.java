// Stand-in for the Corona engine's Lua helpers: events are tables, and the Runtime's listeners
// are the Lua state's runtimeListeners.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import java.util.Map;
import java.util.function.Consumer;

public final class CoronaLua
{
    private CoronaLua()
    {
    }

    /** Pushes a new event table whose name is eventName. */
    public static void newEvent(LuaState L, String eventName)
    {
        L.newTable();
        L.pushString(eventName);
        L.setField(-2, "name");
    }

    /** Pushes a Java value as Lua's: maps become tables, nested ones too. */
    public static void pushValue(LuaState L, Object value)
    {
        if (value instanceof Map) {
            L.newTable();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                pushValue(L, entry.getValue());
                L.setField(-2, entry.getKey().toString());
            }
        }
        else if (value instanceof Number)
            L.pushNumber(((Number) value).doubleValue());
        else if (value instanceof Boolean)
            L.pushBoolean((Boolean) value);
        else if (value == null)
            L.pushNil();
        else
            L.pushString(value.toString());
    }

    /** Hands the event table at index to the Runtime's listeners; the stack stays as it is. */
    @SuppressWarnings("unchecked")
    public static void dispatchRuntimeEvent(LuaState L, int index)
    {
        // Corona dispatches through Lua's Runtime:dispatchEvent. This stub hands the table to Java
        // consumers instead.
        Map<Object, Object> event = (Map<Object, Object>) L.toJavaObjectRaw(index);
        for (Consumer<Map<Object, Object>> listener : L.runtimeListeners)
            listener.accept(event);
    }
}
