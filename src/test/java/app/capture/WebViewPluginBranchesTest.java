/*
 * Robolectric tests for BridgeTask and WebViewTask codes that forward WebViewClient callbacks over
 * a Dart channel, update a queue record or handle a sender event. sends is the shared check for
 * the callback codes. It runs each task twice, once with known false and once with known true, so
 * every task passed to it must give the same result when run again.
 */
package app.capture;

import static org.junit.Assert.*;

import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.google.common.collect.ImmutableList;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginBranchesTest {
    private final DartExecutor dart = new DartExecutor();
    private final e3.c_2 manager = new e3.c_2();
    private final e3.T_2 client = new e3.T_2();

    private void sends(String callback, Runnable task, Object... args) {
        // With known false, the callback must send nothing and leave a missing-instance error
        // naming the callback in e3.p_2.last.
        manager.known = false;
        dart.sent.clear();
        task.run();
        assertTrue(dart.sent.isEmpty());
        assertArrayEquals(new String[]{"missing-instance-error", "Callback to `WebViewClient." + callback
                + "` failed because native instance was not in the instance manager.", ""}, e3.p_2.last);
        manager.known = true;
        // last is cleared first, so the following assertNull shows the run with known true reports
        // no error.
        e3.p_2.last = null;
        task.run();
        assertNull(e3.p_2.last);
        // The expected arguments are the client followed by the callback's own arguments, sent as
        // one message on that callback's pigeon channel.
        List<Object> message = new ArrayList<>(Arrays.asList(args));
        message.add(0, client);
        assertEquals(1, dart.sent.size());
        assertEquals("dev.flutter.pigeon.webview_flutter_android.WebViewClient." + callback, dart.sent.get(0)[0]);
        assertEquals(message, dart.sent.get(0)[1]);
    }

    /** Each WebViewClient callback goes to the Dart side on its channel, or is reported as a missing instance. */
    @Test
    public void clientCallbacksAreSentOnlyForKnownInstances() {
        client.a = new e3.m();
        client.a.a = new F2.c_2();
        client.a.a.n = dart;
        client.a.a.o = manager;
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        // The request is a dynamic proxy whose methods all return null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> null);
        Message dontResend = Message.obtain();
        Message resend = Message.obtain();
        SslErrorHandler handler = new SslErrorHandler();
        WebResourceResponse response = new WebResourceResponse("text/html", "utf-8", null);
        // BridgeTask codes 7 and 8 and WebViewTask codes 3 to 6 each map to one named client
        // callback, with null passed where an argument is absent.
        sends("onReceivedClientCertRequest", new BridgeTask(client, view, null, 7), view, null);
        sends("requestLoading", new BridgeTask(client, view, request, 8), view, request);
        sends("onFormResubmission", new WebViewTask(client, view, dontResend, resend, 3), view, dontResend, resend);
        sends("onReceivedSslError", new WebViewTask(client, view, handler, null, 4), view, handler, null);
        sends("onReceivedRequestError", new WebViewTask(client, view, request, null, 5), view, request, null);
        sends("onReceivedHttpError", new WebViewTask(client, view, request, response, 6), view, request, response);
    }

    /** Case 5 records the queue, its first and current periods (a non-empty queue only), and refreshes the timeline. */
    @Test
    public void queueUpdateRecordsPeriodsAndRefreshesTimeline() {
        Object timeline = new Object();
        List<Object> refreshed = new ArrayList<>();
        V.X_2 host = new V.X_2();
        host.c = new W.e_2();
        host.c.s = new V.G_2() {
            @Override
            public Object y() {
                return timeline;
            }
        };
        m2.n_2 tracker = host.c.p = new m2.n_2() {
            @Override
            public void j(Object t) {
                refreshed.add(t);
            }
        };
        l0.I_2 playing = new l0.I_2(), current = new l0.I_2(), found = new l0.I_2();
        // d is set to found beforehand and is still found after the run, so this case does not
        // change it.
        tracker.d = found;
        l0.I_2 next = new l0.I_2();
        new BridgeTask(host, ImmutableList.builder().add(playing, next), current, 5).run();
        assertEquals(Arrays.asList(playing, next), tracker.b);
        assertSame(playing, tracker.e);
        assertSame(current, tracker.f_3);
        assertSame(found, tracker.d);
        // An empty queue with a null current clears the recorded list but keeps the earlier first
        // and current values. The timeline from y() is still refreshed, giving two entries.
        new BridgeTask(host, ImmutableList.builder(), null, 5).run();
        assertTrue(tracker.b.isEmpty());
        assertSame(playing, tracker.e);
        assertSame(current, tracker.f_3);
        assertEquals(Arrays.asList(timeline, timeline), refreshed);
    }

    /** The default branch records the sender, stores an event's payload under its key and always refreshes. */
    @Test
    public void eventRecordsSenderStoresPayloadAndRefreshes() {
        int[] refreshes = {0};
        h0.r_2 controller = new h0.r_2() {
            @Override
            public void h() {
                refreshes[0]++;
            }
        };
        controller.p = new h0.m();
        controller.p.u = new h0.y_2();
        h0.p_2 state = new h0.p_2();
        state.d = controller;
        h0.f_2 source = new h0.f_2();
        source.o = new e3.z_2();
        source.o.n = state;
        h0.e_2 event = new h0.e_2();
        event.key = 4;
        // Without a payload only the sender is recorded: the map stays empty and H stays false.
        new BridgeTask(source, "first", event, 9).run();
        assertEquals("first", state.c);
        assertTrue(controller.p.u.o.isEmpty());
        assertFalse(controller.H);
        event.payload = new h0.G_2();
        // With a payload, it is stored under the event's key 4 and H becomes true. The refresh
        // count of 2 shows h() ran on both calls.
        new BridgeTask(source, "second", event, 9).run();
        assertEquals("second", state.c);
        assertEquals(Map.of(4, event.payload), controller.p.u.o);
        assertTrue(controller.H);
        assertEquals(2, refreshes[0]);
    }
}
