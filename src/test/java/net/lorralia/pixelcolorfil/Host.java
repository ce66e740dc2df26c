package net.lorralia.pixelcolorfil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * The Corona host's part, under Robolectric: launches MainActivity under CoronaApplication, calls
 * the registered Lua function "call", and hears the events that reach Lua's Runtime.
 */
public class Host
{
    public final MainActivity activity;
    private LuaState lua;
    private final List<Map<Object, Object>> events = new ArrayList<Map<Object, Object>>();

    public Host()
    {
        // Added before the activity is built, so it hears the runtime load.
        CoronaEnvironment.addRuntimeListener(runtime -> {
            lua = runtime.getLuaState();
            // Every event that reaches Lua's Runtime is kept for event and drain to take.
            lua.runtimeListeners.add(events::add);
        });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public LuaState lua()
    {
        return lua;
    }

    public List<Object> call(Object... args)
    {
        // Returns what the Lua function returns, an empty list when it returns nothing.
        return lua.call(CoronaApplication.MODULE_NAME, "call", args);
    }

    /** Runs the main looper until nothing is left to run there now. */
    public void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data of the next event named name, waiting up to 30 s for it; null if none came. */
    public Map<Object, Object> event(String name) throws InterruptedException
    {
        return event(name, 30000);
    }

    @SuppressWarnings("unchecked")
    public Map<Object, Object> event(String name, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // The looper runs each round, since events may be posted to the main thread.
            idle();
            for (Map<Object, Object> event : events) {
                if (name.equals(event.get("name"))) {
                    // Taken out so each event is read once. Returning right after the removal
                    // keeps the loop from going on over the changed list.
                    events.remove(event);
                    return (Map<Object, Object>) event.get("data");
                }
            }
            // Checked after each search, so even a wait of 0 looks once.
            if (System.currentTimeMillis() > end) return null;
            Thread.sleep(10);
        }
    }

    /** Every event that comes until quietMillis pass without one, or maxMillis in all. */
    public List<Map<Object, Object>> drain(long quietMillis, long maxMillis) throws InterruptedException
    {
        List<Map<Object, Object>> drained = new ArrayList<Map<Object, Object>>();
        long start = System.currentTimeMillis();
        long last = start;
        // Stops after quietMillis with no new event, or after maxMillis in all, whichever comes
        // first.
        while (System.currentTimeMillis() - last < quietMillis && System.currentTimeMillis() - start < maxMillis) {
            idle();
            if (!events.isEmpty()) {
                drained.addAll(events);
                events.clear();
                last = System.currentTimeMillis();
            }
            Thread.sleep(10);
        }
        return drained;
    }
}
