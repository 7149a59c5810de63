package kd.tsc.tsrbd.formplugin.web;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.junit.Before;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import standin.Console;
import standin.Store;

/**
 * Drives the plug-ins as a user does: every case starts on a fresh store and session as user 1,
 * types console commands and reads what the pages then show.
 */
public abstract class ConsoleTestBase {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    protected Console console;

    @Before
    public void startSession() throws Exception {
        Store.reset();
        SessionManager.getCurrent().clear();
        RequestContext.get().setCurrUserId(1L);
        console = new Console(new PrintStream(printed, true, "UTF-8"));
    }

    /** Types the commands and returns what the console printed; no command may end in an exception. */
    protected String run(String... commands) {
        printed.reset();
        for (String command : commands) {
            console.run(command);
        }
        String output = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        assertFalse(output, output.contains("error: java"));
        return output;
    }

    /** The page the console is on. */
    protected IFormView view() {
        return console.getCurrent();
    }

    /** The keys of the rows a list page shows, as "[801, 802]". */
    protected String listedRows() {
        return view().listRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()).toString();
    }

    protected boolean visible(String key) {
        return Boolean.TRUE.equals(view().getVisible().get(key));
    }
}
