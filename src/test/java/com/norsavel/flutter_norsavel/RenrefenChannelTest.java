/*
 * Tests the kernel channel end to end. It installs the kernel from an AAR, starts it, then creates
 * a task and reads, pauses, resumes and deletes it. Finally it stops, restarts and uninstalls the
 * kernel. The calls depend on this order, since each one acts on the state left by the one before.
 */
package com.norsavel.flutter_norsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenrefenChannelTest {
    private final DartSide dart = new DartSide();

    /**
     * Arguments alternate key and value. An odd count throws on the missing value, and every call
     * must come back with no error code.
     */
    private Map call(String method, Object... keysAndValues) throws Exception {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        DartSide.Reply reply = dart.call(DartSide.KERNEL, method, args);
        assertEquals(null, reply.code);
        return (Map) reply.value;
    }

    @Test
    public void installsStartsAndRunsTasks() throws Exception {
        // The AAR path comes from the kernel.aar system property, and the installed size must be
        // positive.
        Map installed = call("installFromAarPath", "path", System.getProperty("kernel.aar"));
        assertTrue((long) installed.get("bytes") > 0);
        assertEquals(true, ((Map) installed.get("status")).get("installed"));
        assertEquals(true, call("start", "maxRunning", 2).get("running"));
        assertEquals(true, call("getStatus").get("running"));

        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", "a=1");
        headers.put("Referer", "https://example.org/");
        Map created = call("createTask", "url", "https://example.org/f.bin", "saveDir", "/tmp/d", "fileName", "f.bin", "headers", headers);
        assertEquals(0, created.get("code"));
        String id = (String) created.get("data");
        Map task = (Map) call("taskStatus", "taskId", id).get("data");
        Map meta = (Map) task.get("meta");
        assertEquals(headers, ((Map) ((Map) meta.get("req")).get("extra")).get("header"));
        // The test never passes connections, so the task meta must carry 16 from the kernel's own
        // defaults. The headers must come back unchanged under req.extra.header.
        assertEquals(16, ((Map) ((Map) meta.get("opt")).get("extra")).get("connections"));
        assertEquals("f.bin", ((Map) meta.get("opt")).get("name"));
        assertEquals("pause", ((Map) call("pauseTask", "taskId", id).get("data")).get("status"));
        assertEquals("running", ((Map) call("continueTask", "taskId", id).get("data")).get("status"));
        assertEquals(true, ((Map) call("deleteTask", "taskId", id, "force", true).get("data")).get("force"));
        // After deletion, taskStatus still succeeds on the channel but reports code 404 inside the
        // reply map.
        assertEquals(404, call("taskStatus", "taskId", id).get("code"));

        assertEquals(false, call("stop").get("running"));
        assertEquals(true, call("restart").get("running"));
        Map uninstalled = call("uninstall");
        assertEquals(false, uninstalled.get("installed"));
        assertEquals(false, uninstalled.get("running"));

        assertTrue(dart.call(DartSide.KERNEL, "upgrade", null).notImplemented);
        // Once uninstalled, start with no arguments fails as a channel error instead of a code in
        // the reply map.
        assertEquals("RENREFEN_ERROR", dart.call(DartSide.KERNEL, "start", null).code);
    }
}
