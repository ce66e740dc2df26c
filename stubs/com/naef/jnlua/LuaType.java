// Stand-in for JNLua's LuaType (Corona's Lua binding is not served on any registry here).
package com.naef.jnlua;

public enum LuaType
{
    NIL, BOOLEAN, NUMBER, STRING, TABLE, USERDATA;

    public String displayText()
    {
        return name().toLowerCase();
    }
}
