/*
 * Robolectric tests that build the few objects each branch reads, run the task inline and check,
 * in order, the calls it made through the shared calls list. Several tests run the same task twice
 * with one field changed in between, to reach both sides of a branch.
 */
package app.capture;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Context;
import androidx.work.Configuration;
import androidx.work.impl.Processor;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpecKt;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.workers.ConstraintTrackingWorker;
import common.CompositeValue;
import common.InvokeChannel;
import common.JobId;
import constraints.ConstraintTracker;
import engine.BackgroundEngine;
import forwarding.WorkForwarder;
import futures.BaseFuture;
import futures.Cancellation;
import futures.FutureHandle;
import io.flutter.view.FlutterCallbackInformation;
import java.util.ArrayList;
import java.util.List;
import jobs.JobListener;
import jobs.JobProcessor;
import jobs.JobRunner;
import jobs.StartToken;
import loader.AssetLoader;
import observers.StateListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import pending.AsyncResult;
import scheduling.DelayedStarter;
import slots.*;
import vn.hunghd.flutterdownloader.DownloadWorker;
import workresult.RetryResult;

/** Work-scheduler and downloader-plugin branches of DispatchTask, BridgeTask (4) and WebViewTask (2). */
@RunWith(RobolectricTestRunner.class)
public class WorkDownloaderBranchesTest {
    private final List<Object> calls = new ArrayList<>();
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static void run(int c, Object target, Object payload) {
        new DispatchTask(c, target, payload).run();
    }

    @Test // 3: prepare sees the old entry, afterEntry the new one
    public void slotStoresEntryBetweenSteps() {
        TaskSlot slot = new TaskSlot();
        SlotEntry e = new SlotEntry();
        // Both hooks read slot.entry when called. The recorded null then e shows code 3 calls
        // prepare before storing the entry, and calls afterEntry after.
        e.prepare = () -> calls.add(slot.entry);
        slot.afterEntry = () -> calls.add(slot.entry);
        run(3, slot, e);
        assertEquals(asList(null, e), calls);
    }

    @Test // 4: slot moves to active, refreshed before the earlier ones; its key goes once its request is inactive
    public void registryActivatesSlotAndDropsStaleKey() {
        SlotRegistry reg = new SlotRegistry() {
            @Override public void refresh(TaskSlot s) { calls.add(s); }
        };
        TaskSlot old = new TaskSlot(), slot = new TaskSlot();
        reg.active.add(old);
        reg.pending.add(slot);
        slot.entry = new SlotEntry() {
            @Override public Object key() { return "k"; }
        };
        RequestState state = new RequestState();
        state.active = true;
        slot.entry.request = new EntryRequest();
        slot.entry.request.state = state;
        reg.byKey.put("k", slot);
        run(4, reg, slot);
        assertEquals(asList(slot, old), calls);
        assertTrue(reg.pending.isEmpty() && reg.active.contains(slot) && reg.byKey.containsKey("k"));
        // Only this flag changes between the runs, so the key's removal follows from the inactive
        // state alone.
        state.active = false;
        run(4, reg, slot);
        assertFalse(reg.byKey.containsKey("k"));
    }

    @Test // 5
    public void processorTellsEachListenerNotRescheduled() {
        JobProcessor p = new JobProcessor();
        JobId id = new JobId();
        JobListener l = (i, r) -> calls.add(asList(i, r));
        // The same listener is added twice and called twice, so duplicates are not collapsed.
        p.listeners.add(l);
        p.listeners.add(l);
        run(5, p, id);
        assertEquals(asList(asList(id, false), asList(id, false)), calls);
    }

    @Test // 6 and 11: cancellation passes on; otherwise 11 starts the delegate
    public void futuresFollowOuterCancellation() {
        JobRunner runner = new JobRunner();
        runner.resultFuture = new BaseFuture();
        WorkForwarder fw = new WorkForwarder();
        // Both futures share one outer future, so the single cancel below reaches both branches.
        fw.outerFuture = runner.resultFuture;
        AsyncResult started = new AsyncResult();
        fw.delegate = new WorkForwarder.Worker() {
            @Override public AsyncResult startWork() { return started; }
        };
        FutureHandle a = new FutureHandle(), b = new FutureHandle();
        run(6, runner, a);
        run(11, fw, b);
        // Before cancellation, code 6 leaves its handle unset, while code 11 stores the delegate's
        // startWork result.
        assertNull(a.value);
        assertSame(started, b.value);
        runner.resultFuture.cancel(true);
        run(6, runner, a);
        run(11, fw, b);
        assertTrue(a.value instanceof Cancellation && b.value instanceof Cancellation);
    }

    @Test // 7
    public void starterStopsTokenWithReason3() {
        DelayedStarter s = new DelayedStarter();
        StartToken token = new StartToken();
        s.launcher = new DelayedStarter.Launcher() {
            @Override public void stopWork(StartToken t, int reason) { calls.add(asList(t, reason)); }
        };
        run(7, s, token);
        assertEquals(asList(asList(token, 3)), calls);
    }

    @Test // 8: each listener reads the state when it is called
    public void trackerTellsListenersCurrentState() {
        ConstraintTracker t = new ConstraintTracker();
        t.currentState = "a";
        StateListener l = s -> {
            calls.add(s);
            // The same listener is passed twice; the "b" it writes after the first call is what
            // the second call records.
            t.currentState = "b";
        };
        run(8, asList(l, l), t);
        assertEquals(asList("a", "b"), calls);
    }

    @Test // 20: retry when stopped, else forward the result
    public void trackingWorkerRetriesOrForwards() {
        ConstraintTrackingWorker w = new ConstraintTrackingWorker();
        AsyncResult r = new AsyncResult();
        run(20, w, r);
        assertSame(r, w.t.value);
        // Setting s turns the same run from forwarding r into t's value into storing a
        // RetryResult.
        w.s = true;
        run(20, w, r);
        assertTrue(w.t.value instanceof RetryResult);
    }

    @Test // 9: the engine starts once, runs the stored callback, and each worker gets its own channel
    public void downloaderStartsEngineOnceAndOpensChannels() {
        // Stores callback handle 42 in the downloader's preferences and registers callback
        // information under the same handle, so the lookup succeeds.
        ctx.getSharedPreferences("vn.hunghd.downloader.pref", 0).edit().putLong("callback_dispatcher_handle_key", 42).commit();
        FlutterCallbackInformation.registered.put(42L, new FlutterCallbackInformation());
        CompositeValue.injector = new CompositeValue(null, null, null, 0);
        CompositeValue.injector.value = new AssetLoader();
        // Clearing the static N makes the first run create the engine.
        DownloadWorker.N = null;
        DownloadWorker w = new DownloadWorker(), w2 = new DownloadWorker();
        w.m = w2.m = ctx;
        run(9, w, ctx);
        BackgroundEngine engine = DownloadWorker.N;
        assertNotNull(engine.messenger.callback);
        // The messenger callback is cleared by hand, so the assertNull after the second run shows
        // the engine was neither rebuilt nor given the callback again.
        engine.messenger.callback = null;
        run(9, w2, ctx);
        assertSame(engine, DownloadWorker.N);
        assertNull(engine.messenger.callback);
        for (DownloadWorker x : asList(w, w2)) {
            // Each worker's channel uses the engine's messenger, the fixed channel name and the
            // worker itself as handler.
            assertEquals(asList(engine.messenger, "vn.hunghd/downloader_background", x), asList(x.u.messenger, x.u.name, x.u.handler));
        }
        assertNotSame(w.u, w2.u);
    }

    @Test // 9: no stored callback is logged and leaves the worker without a channel
    public void downloaderWithoutCallbackOpensNoChannel() {
        FlutterCallbackInformation.registered.clear();
        DownloadWorker.N = null;
        DownloadWorker w = new DownloadWorker() {
            @Override public void u(String message) { calls.add(message); }
        };
        w.m = ctx;
        run(9, w, ctx);
        assertEquals(asList("Fatal: failed to find callback"), calls);
        assertNull(w.u);
        // N is still created even though the callback lookup failed.
        assertNotNull(DownloadWorker.N);
    }

    @Test // 10: the payload goes over the worker's channel, when it has one
    public void downloaderSendsOverOpenChannel() {
        DownloadWorker w = new DownloadWorker();
        ArrayList<Object> args = new ArrayList<>();
        // The first run has no channel and must not fail. Only the second run sends: an empty
        // method name, the payload and no result callback.
        run(10, w, args);
        w.u = new InvokeChannel(null, "c") {
            @Override public void invoke(String m, Object a, Object cb) { calls.add(asList(m, a, cb)); }
        };
        run(10, w, args);
        assertEquals(asList(asList("", args, null)), calls);
    }

    @Test // BridgeTask 4: its own record is dropped; listeners get the future's answer, true when it fails
    public void processorBranchReportsExecution() {
        WorkerWrapper rec = new WorkerWrapper();
        rec.workSpec = "spec";
        WorkGenerationalId id = new WorkGenerationalId("job");
        // Maps rec's spec to the generational id that listeners receive.
        WorkSpecKt.ids.put("spec", id);
        Object[] stored = {rec};
        Processor p = new Processor() {
            // Returns whatever stored holds. On the first run that is rec, so cleanup runs for
            // "job"; on the second it is another wrapper, so no cleanup runs.
            @Override public Object getWorkerWrapperUnsafe(String job) { return stored[0]; }
            @Override public void cleanUpWorkerUnsafe(String job) { calls.add(job); }
        };
        p.mOuterListeners.add((i, r) -> calls.add(asList(i, r)));
        SettableFuture<Boolean> done = SettableFuture.create();
        done.set(false);
        new BridgeTask(p, done, rec, 4).run();
        assertEquals(asList("job", asList(id, false)), calls);
        calls.clear();
        stored[0] = new WorkerWrapper();
        SettableFuture<Boolean> failed = SettableFuture.create();
        failed.setException(new IllegalStateException());
        new BridgeTask(p, failed, rec, 4).run();
        assertEquals(asList(asList(id, true)), calls);
    }

    @Test // WebViewTask 2: every scheduler cancels the job, then the same list is scheduled
    public void schedulersCancelThenSchedule() {
        // schedulers starts null, and each cancel records "job" plus the field's current value.
        // "jobnull" twice shows both cancels ran before the list was stored.
        Schedulers.schedulers = null;
        Scheduler s = job -> calls.add(job + Schedulers.schedulers);
        List<Scheduler> list = asList(s, s);
        new WebViewTask(list, new WorkGenerationalId("job"), new Configuration(), new WorkDatabase(), 2).run();
        assertEquals(asList("jobnull", "jobnull"), calls);
        assertSame(list, Schedulers.schedulers);
    }
}
