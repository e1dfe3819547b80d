/*
 * Robolectric tests that drive DispatchTask codes 12 to 29, and BridgeTask code 6, against small
 * hand-built player, audio, network, lock and metrics objects. Each test records what a branch
 * calls into got and compares it with an expected list. Most tasks run inline on the test thread;
 * in the lock and audio-track tests the work finishes later and is waited for.
 */
package app.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.media.AudioTrack;
import android.media.metrics.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.*;
import android.net.wifi.WifiManager;
import android.os.*;
import audio.AudioServices;
import common.*;
import constraints.TaggedReceiver;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;
import metrics.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowNetworkInfo;
import player.*;
import playerevents.PlayerCallbacks;
import playerutil.*;
import source.Item;
import timeline.*;

@RunWith(RobolectricTestRunner.class)
public class PlayerBranchesTest {
    final android.app.Application ctx = RuntimeEnvironment.getApplication();
    final List<Object> got = new ArrayList<>();

    static void run(int k, Object t, Object p) {
        new DispatchTask(k, t, p).run();
    }

    /**
     * Returns a context whose getSystemService yields null for one named service, reaching the
     * branches taken when that service is missing.
     */
    Context without(String svc) {
        return new ContextWrapper(ctx) {
            public Object getSystemService(String n) { return n.equals(svc) ? null : super.getSystemService(n); }
        };
    }

    static PlaybackState st(PlaybackTimeline t, long us) {
        var s = new PlaybackState();
        s.timeline = t; s.periodId = new Item(); s.positionUs = us;
        return s;
    }

    /**
     * The reason is fixed at 3, which is why every expected applyState entry carries 3.
     */
    static StateUpdate up(int acks, boolean hasReason, Object info) {
        var u = new StateUpdate();
        u.acks = acks; u.hasReason = hasReason; u.reason = 3; u.info = info;
        return u;
    }

    @Test // 12
    public void audioManagerBeforeOpen() {
        // The assertion shows code 12 has stored the context's audio service in
        // AudioServices.audioManager before open() runs.
        run(12, ctx, new ReadySignal() { public void open() { got.add(AudioServices.audioManager); } });
        assertEquals(List.of(ctx.getSystemService("audio")), got);
    }

    @Test // 13
    public void stateTransform() throws Exception {
        var d = new LooperHandler() { public void post(Object e) { got.add(((StateRunnable) e).state); } };
        var h = new StateHolder(); h.state = 1; h.dispatcher = d; d.handler = new Handler(Looper.getMainLooper());
        StateTransform inc = s -> (Integer) s + 1;
        run(13, h, inc);
        // The second run posts through a handler whose looper has quit, joined so the thread is
        // gone. The state still becomes 3, but nothing more is posted, so got holds only the 2
        // from the first run.
        var dead = new HandlerThread("d");
        dead.start(); d.handler = new Handler(dead.getLooper()); dead.quit(); dead.join();
        run(13, h, inc);
        assertEquals(List.of(3, List.of(2)), List.of(h.state, got));
    }

    @Test // 14, 15: one code per (type, subtype) row; type 6 (code 5) takes the telephony path
    public void networkTypeCodes() {
        var m = new NetworkStateMonitor() { public void updateType(int c) { got.add(c); } };
        // A direct executor means whatever code 14 hands to it has run before the receiver is
        // looked up.
        m.executor = Runnable::run; run(14, m, ctx);
        var r = (TaggedReceiver) shadowOf(ctx).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).get(0);
        var cm = shadowOf(ctx.getSystemService(ConnectivityManager.class));
        // Each row gives a (network type, subtype) pair for the active network, with -1 meaning
        // none. The last two runs use contexts lacking the phone and the connectivity service.
        // Thirteen task runs yield eleven codes, so not every run reports one.
        int[][] table = {{-1, 0}, {0, 1}, {5, 3}, {0, 18}, {0, 20}, {0, 0}, {1, 0}, {9, 0}, {7, 0}, {6, 0}};
        for (int[] t : table) {
            cm.setActiveNetworkInfo(t[0] < 0 ? null
                    : ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, t[0], t[1], true, true));
            run(15, r, ctx);
        }
        run(15, r, without("phone")); run(15, r, without("connectivity"));
        assertEquals(List.of(1, 3, 4, 2, 9, 6, 2, 7, 8, 5, 0), got);
    }

    @Test // 16-19
    public void lockRelease() throws Exception {
        var wl = ctx.getSystemService(PowerManager.class).newWakeLock(1, "t");
        var fl = ctx.getSystemService(WifiManager.class).createWifiLock("t");
        var wh = new WakeLockHolder(); var fh = new WifiLockHolder();
        var w = new ComponentRef(); var f = new ComponentRef();
        wl.acquire(); fl.acquire(); wh.wakeLock = wl; fh.wifiLock = fl; w.component = wh; f.component = fh;
        // A holder with no lock must not throw, and passing false leaves both locks held.
        run(17, new WakeLockHolder(), new AtomicBoolean(true));
        run(17, wh, new AtomicBoolean(false)); run(19, fh, new AtomicBoolean(false));
        // Both locks are still held inside these blocks, so the release from codes 16 and 18 is
        // not finished by run itself. After the monitors are let go, the loop polls up to 100
        // times at 20 ms, about 2 s, for both locks to drop.
        synchronized (wh) {
            synchronized (fh) {
                run(16, w, new AtomicBoolean(true)); run(18, f, new AtomicBoolean(true));
                assertTrue(wl.isHeld() && fl.isHeld());
            }
        }
        for (int i = 0; i < 100 && (wl.isHeld() || fl.isHeld()); i++) Thread.sleep(20);
        assertFalse(wl.isHeld() || fl.isHeld());
    }

    @Test // 21
    public void playbackUpdate() {
        // currentIndex is fixed at 7. applyState records its arguments plus maskIndex at call
        // time, then stores the state so later updates see it.
        var p = new PlayerCore() {
            public int currentIndex() { return 7; }
            public void applyState(PlaybackState s, int a, boolean disc, int why, long ms, int i, boolean rep) {
                got.add(List.of(s, disc, why, ms, i, maskIndex));
                state = s;
            }
        };
        var e = new SourceEntry(); var tl = new CompositeTimeline(); var next = st(tl, 1000);
        var empty = st(new PlaybackTimeline(), 0); empty.timeline.empty = true;
        // Two pending acks, a mask of index 4 at 9 ms and a period offset of 500 set up the
        // masking path. Four updates produce three applyState calls.
        p.holders = List.of(e); p.period = new PeriodInfo(); p.period.offsetUs = 500; p.pendingAcks = 2;
        p.state = empty; p.maskIndex = 4; p.maskPositionMs = 9;
        tl.children = new PlaybackTimeline[] {new PlaybackTimeline()};
        for (var u : List.of(up(1, true, null), up(1, false, empty), up(0, true, next), up(0, false, empty))) run(21, p, u);
        got.add(List.of(p.maskPositionMs, e.timeline));
        // Long.MIN_VALUE + 1 is the position expected when none is given. In the second entry,
        // 1500 equals next's position of 1000 plus the offset of 500, and the index is
        // currentIndex 7. After that entry the mask is cleared: the third entry shows index -1,
        // maskPositionMs ends at 0, and the holder ends with the composite timeline's only child.
        long none = 1 + Long.MIN_VALUE;
        assertEquals(List.of(List.of(empty, false, 3, none, -1, 4), List.of(next, true, 3, 1500L, 7, 4),
                List.of(empty, false, 3, none, -1, -1), List.of(0L, tl.children[0])), got);
    }

    @Test // 22
    public void messageDelivery() {
        var failure = new PlaybackFailure();
        var m = new QueuedMessage() { public void markProcessed(boolean b) { got.add(b); } };
        // Code 22 hands the type and body to the target, then marks the message processed. When
        // the target throws, the message is still marked, and the failure comes back as the cause
        // of a RuntimeException.
        m.type = 4; m.body = "b"; m.target = (t, b) -> got.add(t + ":" + b);
        run(22, new InternalPlayer(), m);
        m.target = (t, b) -> { throw failure; };
        assertSame(failure, assertThrows(RuntimeException.class, () -> run(22, new InternalPlayer(), m)).getCause());
        assertEquals(List.of("4:b", true, true), got);
    }

    @Test // 23-27
    public void metricsReports() {
        var r = new MetricsReporter();
        r.session = new MetricsSession() {
            public void reportTrackChangeEvent(TrackChangeEvent e) { got.add(e); }
            public void reportNetworkEvent(NetworkEvent e) { got.add(e); }
            public void reportPlaybackErrorEvent(PlaybackErrorEvent e) { got.add(e); }
            public void reportPlaybackMetrics(PlaybackMetrics e) { got.add(e); }
            public void reportPlaybackStateEvent(PlaybackStateEvent e) { got.add(e); }
        };
        var events = List.of(new TrackChangeEvent.Builder(1).build(), new NetworkEvent.Builder().build(),
                new PlaybackErrorEvent.Builder().setException(new Exception()).build(),
                new PlaybackMetrics.Builder().build(), new PlaybackStateEvent.Builder().build());
        // Codes 23 to 27 pass a track change, network, error, playback metrics and state event, in
        // that order, unchanged to the matching session method.
        for (int i = 0; i < 5; i++) run(23 + i, r, events.get(i));
        assertEquals(events, got);
    }

    @Test // 28, default
    public void listenerEvents() {
        var p = new PlayerCore(); var c = new PlayerCallbacks(); var ev = new PlayerEvent();
        p.collector = new EventCollector() {
            public Object eventTimeFor(Item i) { return i; }
            public void send(Object time, int id, EventAction a) { got.addAll(List.of(time, id, a.kind)); }
        };
        p.collector.queue = new EventCollector.Queue(); p.collector.queue.currentPeriod = new Item();
        p.listeners = new Object(); c.link = new PlayerLink(); c.link.player = p;
        // Code 28 copies the player's listeners and the event into the static ListenerCalls
        // fields, reaching the player through c.link.player.
        run(28, c, ev);
        assertEquals(List.of(p.listeners, ev), List.of(ListenerCalls.listeners, ListenerCalls.event));
        // Code 29 falls to the default branch: the collector sends the event time for the current
        // period with id 1013 and action kind 19.
        run(29, c, new Counters());
        assertEquals(List.of(p.collector.queue.currentPeriod, 1013, 19), got);
    }

    @Test // BridgeTask 6
    public void audioTrackRelease() throws Exception {
        var h = new Handler(Looper.getMainLooper()) {
            // Records the target of each RunnablePost instead of queueing it, so got lists what
            // the task posts.
            public boolean sendMessageAtTime(Message m, long t) { return got.add(((RunnablePost) m.getCallback()).target); }
        };
        var cb = new R.o_2(); var ex = java.util.concurrent.Executors.newSingleThreadExecutor();
        var track = new AudioTrack(3, 8000, 4, 2, 1024, 1);
        var th = new Thread(new BridgeTask(track, h, cb, 6));
        X.A_2.s = ex; X.A_2.t = 2;
        // While the test holds r's monitor the task thread cannot finish, so t is still 2 after a
        // 300 ms join. Once released, the track is released and t drops to 1 with the executor
        // still running. A second run takes t to 0, shuts the executor and clears s. Each run
        // posts cb once.
        synchronized (X.A_2.r) {
            th.start(); th.join(300);
            assertEquals(2, X.A_2.t);
        }
        th.join();
        assertEquals(List.of(AudioTrack.STATE_UNINITIALIZED, 1, false), List.of(track.getState(), X.A_2.t, ex.isShutdown()));
        new BridgeTask(track, h, cb, 6).run();
        assertEquals(Arrays.asList(0, true, null, List.of(cb, cb)),
                Arrays.asList(X.A_2.t, ex.isShutdown(), X.A_2.s, got));
    }
}
