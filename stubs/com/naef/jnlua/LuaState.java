// Stand-in for JNLua's LuaState, as the Corona engine hands it to the app: a Java value stack
// with JNLua's indexing (1-based, negative from the top, 0 invalid). Lua values are held as
// null (nil), Boolean, Double, String and Map (table). The host part (the start and the tests)
// calls registered functions with call() and hears Runtime events through runtimeListeners.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class LuaState
{
    private final List<Object> stack = new ArrayList<Object>();
    private final Map<String, Map<String, NamedJavaFunction>> modules = new LinkedHashMap<String, Map<String, NamedJavaFunction>>();
    /** What Lua's Runtime:addEventListener would get: each event table that is dispatched. */
    public final List<Consumer<Map<Object, Object>>> runtimeListeners = new ArrayList<Consumer<Map<Object, Object>>>();

    private int absIndex(int index)
    {
        int abs = (index < 0) ? stack.size() + index + 1 : index;
        if (index == 0 || abs < 1)
            throw new IllegalArgumentException("illegal index " + index);
        return abs;
    }

    private Object get(int index)
    {
        int abs = absIndex(index);
        return (abs <= stack.size()) ? stack.get(abs - 1) : null;
    }

    public int getTop()
    {
        return stack.size();
    }

    public void setTop(int index)
    {
        int top = (index < 0) ? absIndex(index) : index;
        while (stack.size() > top)
            stack.remove(stack.size() - 1);
        while (stack.size() < top)
            stack.add(null);
    }

    public void pop(int count)
    {
        setTop(stack.size() - count);
    }

    public void pushNil()
    {
        stack.add(null);
    }

    public void pushBoolean(boolean b)
    {
        stack.add(b);
    }

    public void pushNumber(double n)
    {
        stack.add(n);
    }

    public void pushString(String s)
    {
        stack.add(s);
    }

    public void newTable()
    {
        stack.add(new LinkedHashMap<Object, Object>());
    }

    public Object toJavaObjectRaw(int index)
    {
        return get(index);
    }

    public LuaType type(int index)
    {
        Object value = get(index);
        if (value == null) return LuaType.NIL;
        if (value instanceof Boolean) return LuaType.BOOLEAN;
        if (value instanceof Number) return LuaType.NUMBER;
        if (value instanceof String) return LuaType.STRING;
        if (value instanceof Map) return LuaType.TABLE;
        return LuaType.USERDATA;
    }

    public boolean toBoolean(int index)
    {
        Object value = get(index);
        return value != null && !Boolean.FALSE.equals(value);
    }

    public double toNumber(int index)
    {
        // Strings parse by Java's rules, not Lua's: "0x10" gives 0 here but 16 in Lua, and "1d"
        // gives 1 here but is no number in Lua.
        Object value = get(index);
        if (value instanceof Number) return ((Number) value).doubleValue();
        try {
            return (value instanceof String) ? Double.parseDouble(((String) value).trim()) : 0;
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    public int toInteger(int index)
    {
        return (int) toNumber(index);
    }

    public String toString(int index)
    {
        Object value = get(index);
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return (d == Math.rint(d) && !Double.isInfinite(d)) ? Long.toString((long) d) : Double.toString(d);
        }
        return (value instanceof String) ? (String) value : null;
    }

    private LuaRuntimeException argError(int index, String expected)
    {
        LuaType t = (absIndex(index) > stack.size()) ? null : type(index);
        return new LuaRuntimeException("bad argument #" + index + " (" + expected + " expected, got " + ((t == null) ? "no value" : t.displayText()) + ")");
    }

    public String checkString(int index)
    {
        String s = toString(index);
        if (s == null) throw argError(index, "string");
        return s;
    }

    public double checkNumber(int index)
    {
        Object value = get(index);
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            }
            catch (NumberFormatException e) {
                throw argError(index, "number");
            }
        }
        if (!(value instanceof Number)) throw argError(index, "number");
        return ((Number) value).doubleValue();
    }

    public int checkInteger(int index)
    {
        return (int) checkNumber(index);
    }

    /** t[key] = v, t being the table at index and v the value on top, which is popped. */
    @SuppressWarnings("unchecked")
    public void setField(int index, String key)
    {
        Object table = get(index);
        if (!(table instanceof Map)) throw new LuaRuntimeException("attempt to index a " + type(index).displayText() + " value");
        Object value = stack.remove(stack.size() - 1);
        if (value == null)
            ((Map<Object, Object>) table).remove(key);
        else
            ((Map<Object, Object>) table).put(key, value);
    }

    /** Lua's next: pops a key and pushes the next key and value of the table at index. */
    @SuppressWarnings("unchecked")
    public boolean next(int index)
    {
        Map<Object, Object> table = (Map<Object, Object>) get(index);
        Object key = stack.remove(stack.size() - 1);
        Iterator<Map.Entry<Object, Object>> it = table.entrySet().iterator();
        // A key that is not in the table ends the walk with false here; Lua raises "invalid key to
        // 'next'" instead.
        if (key != null) {
            while (it.hasNext() && !it.next().getKey().equals(key)) { }
        }
        if (!it.hasNext()) return false;
        Map.Entry<Object, Object> entry = it.next();
        stack.add(entry.getKey());
        stack.add(entry.getValue());
        return true;
    }

    public void register(String moduleName, NamedJavaFunction[] namedJavaFunctions)
    {
        Map<String, NamedJavaFunction> module = new LinkedHashMap<String, NamedJavaFunction>();
        for (NamedJavaFunction f : namedJavaFunctions)
            module.put(f.getName(), f);
        // Pushes nothing, unlike JNLua's register, which leaves the module table on the stack for
        // the loader to return.
        modules.put(moduleName, module);
    }

    /**
     * The host's call of moduleName.functionName(args...): the arguments are pushed on an empty
     * stack, and the values that the function returns come back in order.
     */
    public List<Object> call(String moduleName, String functionName, Object... args)
    {
        NamedJavaFunction f = modules.get(moduleName).get(functionName);
        setTop(0);
        for (Object arg : args)
            stack.add((arg instanceof Number) ? (Object) ((Number) arg).doubleValue() : arg);
        int count = f.invoke(this);
        List<Object> results = new ArrayList<Object>(stack.subList(stack.size() - count, stack.size()));
        setTop(0);
        return results;
    }
}
