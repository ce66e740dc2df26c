package net.lorralia.pixelcolorfil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the Corona host's part under Robolectric. It calls the Lua function "call" once for
 * each line of the file named by -Dcalls (arguments separated by "|", numbers pushed as numbers),
 * prints what each call returns and every event that reaches Lua's Runtime.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    @Test
    public void run() throws Exception
    {
        Host host = new Host();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Blank lines are skipped rather than sent as a call with one empty argument.
            if (line.isEmpty()) continue;
            List<Object> args = new ArrayList<Object>();
            // The limit of -1 keeps trailing empty fields, so "a|" gives two arguments, the second
            // one "".
            for (String arg : line.split("\\|", -1))
                args.add(arg.matches("-?[0-9]+(\\.[0-9]+)?") ? (Object) Double.valueOf(arg) : arg);

            System.out.println("call(" + line + ") -> " + host.call(args.toArray()));
            for (Map<Object, Object> event : host.drain(1500, 30000))
                System.out.println("  event " + event.get("name") + " " + event.get("data"));
        }
    }
}
