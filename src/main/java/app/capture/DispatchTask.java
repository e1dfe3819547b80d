/*
 * Runs one of many small jobs, chosen by caseId. Each case casts target and payload to the types
 * it expects, so a mismatched pair fails with ClassCastException when the task runs. The cases
 * cover method-channel replies, slot and job bookkeeping, future chaining, a lazily started
 * background engine for a download worker, network type detection, player state and message
 * delivery, and forwarding of media metrics events. Instances keep no state of their own; each
 * case reads and writes the objects it is given. Cases 16 and 18 build a second DispatchTask (case
 * 17 or 19) with the same holder and flag, and run it on a new named thread.
 */
package app.capture;

import audio.AudioServices;

import channel.CallReply;

import common.Checks;
import common.CompositeValue;
import common.InvokeChannel;
import common.JobId;
import common.ListenerCalls;
import common.WakeLockHolder;
import common.WifiLockHolder;

import constraints.ConstraintTracker;
import constraints.TaggedReceiver;

import engine.BackgroundEngine;

import forwarding.WorkForwarder;

import futures.BaseFuture;
import futures.Cancellation;
import futures.FutureHandle;

import isolate.IsolateMessenger;

import jobs.JobListener;
import jobs.JobProcessor;
import jobs.JobRunner;
import jobs.StartToken;

import loader.AssetLoader;

import metrics.EventAction;
import metrics.EventCollector;
import metrics.MetricsReporter;

import observers.StateListener;

import pending.AsyncResult;

import player.CompositeTimeline;
import player.Counters;
import player.InternalPlayer;
import player.PlaybackFailure;
import player.PlaybackState;
import player.PlayerCore;
import player.PlayerEvent;
import player.PlayerLink;
import player.QueuedMessage;
import player.SourceEntry;
import player.StateTransform;
import player.StateUpdate;

import playerevents.PlayerCallbacks;

import playerutil.BuildInfo;
import playerutil.ComponentRef;
import playerutil.LooperHandler;
import playerutil.NetworkStateMonitor;
import playerutil.PlayerLog;
import playerutil.ReadySignal;
import playerutil.StateHolder;
import playerutil.StateRunnable;
import playerutil.TelephonyWatcher;

import scheduling.DelayedStarter;

import slots.EntryRequest;
import slots.RequestState;
import slots.SlotEntry;
import slots.SlotRegistry;
import slots.TaskSlot;

import source.Item;

import timeline.PeriodInfo;
import timeline.PlaybackTimeline;

import worklog.WorkerLog;

import workresult.RetryResult;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.norsavel.flutter_norsavel.MainActivity;

import io.flutter.view.FlutterCallbackInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import vn.hunghd.flutterdownloader.DownloadWorker;

/**
 * 按 caseId 分派的 Runnable：target 与 payload 的类型由 caseId 决定。
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch of run(). Values 0 to 28 have their own cases. Every other value,
     * negative ones included, goes to the default branch, which expects PlayerCallbacks and
     * Counters.
     */
    public final int caseId;
    /**
     * The object the case acts on. Its required type differs per case, and nothing checks it
     * before the cast.
     */
    public final Object target;
    /**
     * The second argument of the case, such as an error, a result, an event or a flag. Like
     * target, its type is fixed by caseId.
     */
    public final Object payload;

    public DispatchTask(int caseId, Object target, Object payload) {
        this.caseId = caseId;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Runs on the thread started by case 16. The flag is read inside the holder's monitor, so the
     * check and the release are not split by other code that locks the same holder. A false flag
     * or a null wakeLock leaves nothing to do.
     */
    private void releaseWakeLock() {
        WakeLockHolder lockHolder = (WakeLockHolder) target;
        AtomicBoolean released = (AtomicBoolean) payload;

        synchronized (lockHolder) {
            if (released.get()) {
                PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) lockHolder.wakeLock;
                if (wakeLock != null) {
                    wakeLock.release();
                }
            }
        }
    }

    /**
     * Counterpart of releaseWakeLock for the Wi-Fi lock, run on the thread started by case 18. It
     * releases only when the flag is still true under the holder's monitor and the lock object is
     * not null.
     */
    private void releaseWifiLock() {
        WifiLockHolder wifiLockHolder = (WifiLockHolder) target;
        AtomicBoolean released = (AtomicBoolean) payload;
        synchronized (wifiLockHolder) {
            if (released.get()) {
                WifiManager.WifiLock wifiLock = (WifiManager.WifiLock) wifiLockHolder.wifiLock;
                if (wifiLock != null) {
                    wifiLock.release();
                }
            }
        }
    }

    /**
     * Used by case 20. The choice between the two completions is made inside the monitor of
     * worker.r, so the worker.s test and the completion are not split by another thread locking
     * the same object. When worker.s is true a new RetryResult is set; otherwise the given
     * AsyncResult is chained with setFuture.
     */
    private void completeFuture() {
        ConstraintTrackingWorker worker = (ConstraintTrackingWorker) target;
        AsyncResult result = (AsyncResult) payload;

        synchronized (worker.r) {
            if (worker.s) {
                String tag = WorkerLog.tag;
                worker.t.set(new RetryResult());
            } else {
                worker.t.setFuture(result);
            }
        }
    }


    /**
     * Used by case 22 to hand a QueuedMessage to its target on the calling thread.
     */
    private void deliverMessage() {
        QueuedMessage message = (QueuedMessage) payload;
        ((InternalPlayer) target).getClass();
        try {
            try {
                // markProcessed(true) sits in the finally block, so the message is marked
                // processed even when its handler throws.
                sync(message);
            } finally {
                message.markProcessed(true);
            }
        } catch (PlaybackFailure error) {
            // A PlaybackFailure from the handler is logged and rethrown as a RuntimeException. By
            // then the finally block has already marked the message.
            PlayerLog.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", error);
            throw new RuntimeException(error);
        }
    }

    /**
     * Takes the message's monitor before calling its target, then lets any PlaybackFailure from
     * handleMessage propagate to deliverMessage.
     */
    private static void sync(QueuedMessage message) throws PlaybackFailure {
        // 空同步块：与写入该消息的线程同步后再投递
        synchronized (message) {
        }
        message.target.handleMessage(message.type, message.body);
    }

    @Override
    public void run() {
        switch (caseId) {
            // Replies to a file-pick call with error code PICK_FILE_ERROR. When the exception has
            // no message, a fixed text is used instead, so the reply never carries a null message.
            case 0: {
                int kind = MainActivity.DEFAULT_CODE;
                Exception error = (Exception) payload;
                String message = error.getMessage();
                if (message == null) message = "读取所选文件失败";
                ((CallReply) target).error("PICK_FILE_ERROR", message, null);
                return;
            }
            // Forwards payload unchanged as the success result, null included.
            case 1: {
                int kind = MainActivity.DEFAULT_CODE;
                ((CallReply) target).success(payload);
                return;
            }
            // Like case 0, but for any Throwable and with code RENREFEN_ERROR. A null message is
            // replaced by toString(), which for a Throwable includes the class name.
            case 2: {
                int kind = MainActivity.DEFAULT_CODE;
                Throwable error = (Throwable) payload;
                String message = error.getMessage();
                if (message == null) message = error.toString();
                ((CallReply) target).error("RENREFEN_ERROR", message, null);
                return;
            }
            // Order matters here. entry.prepare runs before the slot's entry field is set, and
            // afterEntry runs after it, so afterEntry sees the new entry.
            case 3: {
                TaskSlot pauseCommand = (TaskSlot) target;
                // A null target throws NullPointerException here, before prepare runs.
                pauseCommand.getClass();
                SlotEntry activity = (SlotEntry) payload;
                activity.prepare.run();
                pauseCommand.entry = activity;
                pauseCommand.afterEntry.run();
                return;
            }
            // Moves a slot from pending to active. It then refreshes that slot and every slot that
            // was active before it, all while holding the registry's monitor.
            case 4: {
                SlotRegistry holder = (SlotRegistry) target;
                TaskSlot ignoredActivity = (TaskSlot) payload;
                synchronized (holder) {
                    // The snapshot of active is taken before the slot is added, so the loop below
                    // refreshes the previously active slots. If the slot was already active, it is
                    // refreshed twice.
                    HashSet<TaskSlot> stopping = new HashSet<>((HashSet<TaskSlot>) holder.active);
                    ((HashSet<TaskSlot>) holder.pending).remove(ignoredActivity);
                    ((HashSet<TaskSlot>) holder.active).add(ignoredActivity);
                    SlotEntry activity = ignoredActivity.entry;
                    EntryRequest request = activity == null ? null : activity.request;
                    // The key mapping is dropped when the slot has no entry, the entry has no
                    // request, or the request's state is not active. A null key leaves byKey
                    // untouched.
                    if (request == null || !((RequestState) request.state).isActive()) {
                        SlotEntry playerActivity = ignoredActivity.entry;
                        if ((playerActivity == null ? null : playerActivity.key()) != null) {
                            HashMap creating = (HashMap) holder.byKey;
                            SlotEntry pausedActivity = ignoredActivity.entry;
                            creating.remove(pausedActivity == null ? null : pausedActivity.key());
                        }
                    }
                    // The new slot is refreshed first, then each slot from the snapshot in HashSet
                    // iteration order, which is unspecified.
                    holder.refresh(ignoredActivity);
                    for (TaskSlot stopped : stopping) {
                        holder.refresh(stopped);
                    }
                }
                return;
            }
            case 5: {
                JobProcessor tracker = (JobProcessor) target;
                JobId lockType = (JobId) payload;
                // Every listener is told the job ran, with false as its second argument. The lock
                // is held during the callbacks, so a listener that blocks holds up other users of
                // tracker.lock.
                synchronized (tracker.lock) {
                    for (JobListener listener : (ArrayList<JobListener>) tracker.listeners) {
                        listener.onExecuted(lockType, false);
                    }
                }
                return;
            }
            // Passes cancellation forward. The payload future is cancelled with true only when the
            // runner's result future already holds a Cancellation; otherwise nothing happens.
            case 6: {
                JobRunner holder = (JobRunner) target;
                BaseFuture ignored = (FutureHandle) payload;
                if (holder.resultFuture.value instanceof Cancellation) ignored.cancel(true);
                return;
            }
            // Stops the work for the token through the starter's launcher, with the fixed argument
            // 3. The getClass() calls throw NullPointerException first if either object is null.
            case 7: {
                DelayedStarter ignored = (DelayedStarter) target;
                StartToken token = (StartToken) payload;
                ignored.getClass();
                token.getClass();
                ignored.launcher.stopWork(token, 3);
                return;
            }
            // Each listener in the list receives the tracker's currentState. The state is read
            // anew on every iteration, so a change during delivery can reach later listeners.
            case 8: {
                List<?> listeners = (List<?>) target;
                ConstraintTracker ignored = (ConstraintTracker) payload;
                for (Object item : listeners) {
                    StateListener playerId = (StateListener) item;
                    playerId.onStateChanged(ignored.currentState);
                }
                return;
            }
            case 9: {
                DownloadWorker worker = (DownloadWorker) target;
                Context appContext = (Context) payload;
                // DownloadWorker.N is created at most once across workers. Creation and callback
                // launch happen inside the lock on DownloadWorker.L, and later calls find N set
                // and skip the block.
                synchronized (DownloadWorker.L) {
                    if (DownloadWorker.N == null) {
                        SharedPreferences prefs = appContext.getSharedPreferences("vn.hunghd.downloader.pref", 0);
                        // The callback handle is read from shared preferences, with 0 as the
                        // default when none was stored.
                        long callbackDispatcherHandleKey = prefs.getLong("callback_dispatcher_handle_key", 0);
                        // N is assigned before the callback lookup. If the lookup fails below, N
                        // stays set, and later calls skip the block without retrying the launch.
                        DownloadWorker.N = new BackgroundEngine(worker.m, null, new io.flutter.plugin.platform.PlatformViewsController(), false, false);

                        FlutterCallbackInformation callback = FlutterCallbackInformation.lookupCallbackInformation(callbackDispatcherHandleKey);
                        if (callback == null) {
                            // On a failed lookup the method returns from inside the lock, so the
                            // channel setup after the block is skipped for this worker.
                            worker.u("Fatal: failed to find callback");
                            return;
                        }
                        String appBundlePath = ((AssetLoader) CompositeValue.instance().value).config.appBundlePath;
                        AssetManager assets = worker.m.getAssets();
                        BackgroundEngine manager = DownloadWorker.N;
                        // The callback runs only when both the engine and its messenger exist. It
                        // receives the worker's assets, the app bundle path from the shared loader
                        // config, and the looked-up callback.
                        if (manager != null) {
                            IsolateMessenger messenger = manager.messenger;
                            if (messenger != null) {
                                CompositeValue executor = new CompositeValue(assets, appBundlePath, callback, 5);
                                messenger.runCallback(executor);
                            }
                        }
                    }
                }
                // Every worker, including ones that found N already set, gets its own channel on
                // the shared engine's messenger, with itself as handler.
                IsolateMessenger messenger = DownloadWorker.N.messenger;
                worker.u = new InvokeChannel(messenger, "vn.hunghd/downloader_background");
                worker.u.setHandler(worker);
                return;
            }
            // Invokes the worker's channel with an empty method name, payload as arguments and no
            // result callback. When the channel has not been set up, the payload is dropped.
            case 10: {
                DownloadWorker worker = (DownloadWorker) target;
                InvokeChannel method = worker.u;
                if (method != null) method.invoke("", (ArrayList) payload, null);
                return;
            }
            // The reverse of case 6. Unless the outer future already holds a Cancellation, the
            // delegate's work is started and its future chained into request. Otherwise request is
            // cancelled and the delegate is never started.
            case 11: {
                WorkForwarder holder = (WorkForwarder) target;
                FutureHandle request = (FutureHandle) payload;
                if (!(holder.outerFuture.value instanceof Cancellation)) request.setFuture(holder.delegate.startWork());
                else request.cancel(true);
                return;
            }
            case 12: {
                // The audio service is stored in the static field before the signal is opened, so
                // the store comes first in program order for code that waits on the signal.
                android.media.AudioManager raw = (android.media.AudioManager) ((Context) target).getSystemService("audio");
                AudioServices.audioManager = raw;
                ReadySignal logger = (ReadySignal) payload;
                logger.open();
                return;
            }
            case 13: {
                StateHolder holder = (StateHolder) target;
                // The transform is applied to the current state, and its result replaces that
                // state at once, before any notification is posted.
                Object operator = (Object) ((StateTransform) payload).apply(holder.state);
                holder.state = operator;
                StateRunnable event = new StateRunnable(holder, operator, 1);
                LooperHandler dispatcher = (LooperHandler) holder.dispatcher;
                Thread callbackThread = dispatcher.handler.getLooper().getThread();
                // The post happens only while the handler's looper thread is alive. If that thread
                // has ended, the new state is still stored but no StateRunnable is posted.
                if (callbackThread.isAlive()) {
                    dispatcher.post(event);
                }
                return;
            }
            // Registers a new TaggedReceiver (tag 1, owned by holder) for connectivity changes on
            // the given context. Case 15 expects this same pairing of receiver and owning monitor.
            case 14: {
                NetworkStateMonitor holder = (NetworkStateMonitor) target;
                Context appContext = (Context) payload;
                holder.getClass();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                appContext.registerReceiver(new TaggedReceiver(1, holder), filter);
                return;
            }


            // Derives a network type code from the context's ConnectivityManager and reports it to
            // the owning monitor through updateType.
            case 15: {
                TaggedReceiver componentHolder = (TaggedReceiver) target;
                NetworkStateMonitor holder = (NetworkStateMonitor) componentHolder.owner;
                holder.getClass();
                Context item = (Context) payload;

                ConnectivityManager connectivityManager =
                        (ConnectivityManager) item.getSystemService("connectivity");
                int type;
                try {
                    NetworkInfo activeNetwork =
                            connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
                    // No ConnectivityManager gives 0, and no active or unconnected network gives
                    // 1. A SecurityException anywhere in the lookup also gives 0.
                    if (connectivityManager == null) {
                        type = 0;
                    } else if (activeNetwork == null || !activeNetwork.isConnected()) {
                        type = 1;
                    } else {
                        int networkType = activeNetwork.getType();
                        // networkType 6 maps straight to 5. Types 0, 4 and 5 are split by subtype:
                        // for example, subtype 13 gives 5, 18 gives 2, and an unlisted subtype
                        // such as 16 gives 6. Type 1 gives 2, type 9 gives 7, and any other type
                        // gives 8.
                        if (networkType != 6) {
                            switch (networkType) {
                                case 0:
                                case 4:
                                case 5:
                                    switch (activeNetwork.getSubtype()) {
                                        case 1:
                                        case 2:
                                            type = 3;
                                            break;
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                        case 14:
                                        case 15:
                                        case 17:
                                            type = 4;
                                            break;
                                        case 13:
                                            type = 5;
                                            break;
                                        case 18:
                                            type = 2;
                                            break;
                                        case 20:
                                            // Subtype 20 yields 9 only from SDK 29 on; older
                                            // releases get 0.
                                            if (Build.VERSION.SDK_INT >= 29) {
                                                type = 9;
                                            } else {
                                                type = 0;
                                            }
                                            break;
                                        default:
                                            type = 6;
                                            break;
                                    }
                                    break;
                                case 1:
                                    type = 2;
                                    break;
                                default:
                                    if (networkType != 9) {
                                        type = 8;
                                    } else {
                                        type = 7;
                                    }
                                    break;
                            }
                        } else {
                            type = 5;
                        }
                    }
                } catch (SecurityException e) {
                    type = 0;
                }
                // On SDK 31 and later, a result of 5 is not reported here. Instead, a
                // TelephonyWatcher built with the monitor is registered and removed again at once,
                // and updateType(5) is used only if either call throws a RuntimeException. Every
                // other combination reports type directly.
                if (Build.VERSION.SDK_INT >= 31 && type == 5) {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) item.getSystemService("phone");
                        telephonyManager.getClass();
                        TelephonyWatcher item2 = new TelephonyWatcher(holder);
                        telephonyManager.registerTelephonyCallback(holder.executor, item2);
                        telephonyManager.unregisterTelephonyCallback(item2);
                    } catch (RuntimeException e) {
                        holder.updateType(5);
                    }
                } else {
                    holder.updateType(type);
                }
                return;
            }


            // When the flag is true, a case 17 task with the same holder and flag is started on a
            // new named thread. releaseWakeLock then checks the flag again under the holder's
            // monitor before releasing.
            case 16: {
                WakeLockHolder holder = (WakeLockHolder) ((ComponentRef) target).component;
                holder.getClass();
                AtomicBoolean wakeLock = (AtomicBoolean) payload;
                if (wakeLock.get()) {
                    DispatchTask releaseTask = new DispatchTask(17, holder, wakeLock);
                    new Thread(releaseTask, "ExoPlayer:WakeLockManager").start();
                }
                return;
            }
            case 17:
                releaseWakeLock();
                return;
            // Same scheme as case 16, but for the Wi-Fi lock, handing off to case 19 on its own
            // thread.
            case 18: {
                WifiLockHolder holder = (WifiLockHolder) ((ComponentRef) target).component;
                holder.getClass();
                AtomicBoolean wifiLockActive = (AtomicBoolean) payload;
                if (wifiLockActive.get()) {
                    DispatchTask releaseTask = new DispatchTask(19, holder, wifiLockActive);
                    new Thread(releaseTask, "ExoPlayer:WifiLockManager").start();
                }
                return;
            }
            case 19:
                releaseWifiLock();
                return;
            case 20:
                completeFuture();
                return;
            case 21: {
                PlayerCore holder = (PlayerCore) target;
                StateUpdate signal = (StateUpdate) payload;
                // Counts down outstanding acknowledgements, and the state is applied only when the
                // count reaches exactly 0. Example: pendingAcks 2 and a signal with acks 1 leaves
                // 1 and returns; a second such signal brings it to 0 and applies that signal's
                // state.
                int remaining = holder.pendingAcks -= signal.acks;

                // A reason is recorded even when the count has not reached 0, so it carries over
                // to the signal that finally applies the state.
                if (signal.hasReason) {
                    holder.pendingReason = signal.reason;
                    holder.hasPendingUpdate = true;
                }

                if (remaining == 0) {
                    PlaybackTimeline previousTimeline = holder.state.timeline;
                    PlaybackTimeline timeline = ((PlaybackState) signal.info).timeline;

                    // Going from a non-empty to an empty timeline resets the masked index to -1
                    // and the masked position to 0.
                    if (!previousTimeline.isEmpty() && timeline.isEmpty()) {
                        holder.maskIndex = -1;
                        holder.maskPositionMs = 0L;
                    }

                    if (!timeline.isEmpty()) {
                        List<?> timelines = Arrays.asList(((CompositeTimeline) timeline).children);
                        // The composite timeline must have one child per source entry, or
                        // checkState fails. Each child replaces the timeline of the entry at the
                        // same index.
                        Checks.checkState(timelines.size() == holder.holders.size());
                        for (int i = 0; i < timelines.size(); i++) {
                            ((SourceEntry) holder.holders.get(i)).timeline = (PlaybackTimeline) timelines.get(i);
                        }
                    }

                    long discontinuityPositionMs;
                    int discontinuityToPeriodIndex = -1;
                    boolean isPeriodTransition = false;
                    if (holder.hasPendingUpdate) {
                        boolean positionDiscontinuity =
                                ((PlaybackState) signal.info).timeline.isEmpty() && holder.state.timeline.isEmpty();
                        boolean timelineChanged =
                                !((PlaybackState) signal.info).periodId.equals(holder.state.periodId);
                        long discontinuityReason = ((PlaybackState) signal.info).positionUs;
                        long previousDiscontinuityReason = holder.state.syncedPositionUs;
                        // A transition is reported only for a pending update where the old and new
                        // timelines are not both empty, and either the period id or the position
                        // changed. Example: the same period id with positionUs 5000 before and
                        // after gives no transition.
                        isPeriodTransition =
                                !(positionDiscontinuity || (!timelineChanged && discontinuityReason == previousDiscontinuityReason));

                        if (isPeriodTransition) {
                            discontinuityToPeriodIndex = holder.currentIndex();
                            // For a non-ad period in a non-empty timeline, the period's offsetUs
                            // is added to positionUs; getPeriod fills holder.period with that
                            // offset. Otherwise positionUs is used as is. Example: positionUs 2000
                            // and offsetUs 500 give 2500.
                            if (!((PlaybackState) signal.info).timeline.isEmpty() && !((PlaybackState) signal.info).periodId.isAd()) {
                                PlaybackState discontinuityState = (PlaybackState) signal.info;
                                Item mediaPeriodId = discontinuityState.periodId;
                                long periodPositionUs = discontinuityState.positionUs;
                                Object periodId = mediaPeriodId.uid;
                                PeriodInfo period = holder.period;
                                timeline.getPeriod(periodId, period);
                                discontinuityPositionMs = periodPositionUs + period.offsetUs;
                            } else {
                                discontinuityPositionMs = ((PlaybackState) signal.info).positionUs;
                            }
                        } else {
                            // The same constant marks the position both when no transition was
                            // found and when no update was pending.
                            discontinuityPositionMs = -9223372036854775807L;
                        }
                    } else {
                        discontinuityPositionMs = -9223372036854775807L;
                    }
                    // The pending flag is cleared before applyState, so a later signal reports a
                    // reason again only if its own hasReason sets the flag anew.
                    holder.hasPendingUpdate = false;
                    holder.applyState(
                            (PlaybackState) signal.info,
                            1,
                            isPeriodTransition,
                            holder.pendingReason,
                            discontinuityPositionMs,
                            discontinuityToPeriodIndex,
                            false);
                }
                return;
            }
            case 22:
                deliverMessage();
                return;
            // Cases 23 to 27 each cast payload to one android.media.metrics event type. They pass
            // it, unfiltered, to the matching report method of holder.session.
            case 23: {
                MetricsReporter holder = (MetricsReporter) target;
                TrackChangeEvent event = (TrackChangeEvent) payload;
                holder.session.reportTrackChangeEvent(event);
                return;
            }
            case 24: {
                MetricsReporter holder = (MetricsReporter) target;
                NetworkEvent event = (NetworkEvent) payload;
                holder.session.reportNetworkEvent(event);
                return;
            }
            case 25: {
                MetricsReporter holder = (MetricsReporter) target;
                PlaybackErrorEvent event = (PlaybackErrorEvent) payload;
                holder.session.reportPlaybackErrorEvent(event);
                return;
            }
            case 26: {
                MetricsReporter holder = (MetricsReporter) target;
                PlaybackMetrics event = (PlaybackMetrics) payload;
                holder.session.reportPlaybackMetrics(event);
                return;
            }
            case 27: {
                MetricsReporter holder = (MetricsReporter) target;
                PlaybackStateEvent event = (PlaybackStateEvent) payload;
                holder.session.reportPlaybackStateEvent(event);
                return;
            }
            // Delivers the event, through ListenerCalls, to the listeners of the player reached
            // via holder.link.
            case 28: {
                PlayerCallbacks holder = (PlayerCallbacks) target;
                PlayerEvent event = (PlayerEvent) payload;
                holder.getClass();
                String tag = BuildInfo.tag;
                ListenerCalls.deliver(holder.link.player.listeners, event);
                return;
            }
            // Reached by any caseId outside 0 to 28. After the empty synchronized block, it sends
            // an event with code 1013 and an EventAction built with 19, timed for the collector's
            // current period.
            default: {
                PlayerCallbacks holder = (PlayerCallbacks) target;
                Counters listener = (Counters) payload;
                holder.getClass();
                // 空同步块：与写入该对象的线程同步
                synchronized (listener) {
                }
                PlayerLink link = holder.link;
                String tag = BuildInfo.tag;
                EventCollector collector = link.player.collector;
                collector.send(collector.eventTimeFor((Item) collector.queue.currentPeriod), 1013, new EventAction(19));
                return;
            }
        }
    }
}
