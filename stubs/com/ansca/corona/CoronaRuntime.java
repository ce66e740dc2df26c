// Stand-in for the Corona engine's runtime: it only holds the Lua state that the engine runs.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntime
{
    private final LuaState luaState;

    CoronaRuntime(LuaState luaState)
    {
        this.luaState = luaState;
    }

    public LuaState getLuaState()
    {
        return luaState;
    }
}
