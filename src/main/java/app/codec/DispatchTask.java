/*
 * Runs one of thirty small actions, picked by an integer kind and applied to two captured objects
 * that each branch casts to the types it needs. The constructor only stores the three values, and
 * all the work happens in run(), which is a single switch in which kinds 0 to 28 have their own
 * branch and every other value falls to the last one. The branches cover several areas: tearing
 * down native handles under a write lock, completing Flutter results and event sinks, building a
 * consent sheet or a bottom card on the current activity, folding acknowledged player updates into
 * one state change, running an audio capture loop and notifying listener sets. The caller must
 * pair each kind with objects of the matching types, because a wrong pairing only fails inside
 * run() with a ClassCastException.
 */
package app.codec;

import ai.quaroren.tajweedformer.core.CoreNative;
import ai.quaroren.tajweedformer.core.CoreSession;
import ai.quaroren.tajweedformer.core.Model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support2.Listener;
import app.support2.ListenerSet;
import app.support2.SupportUtils;
import app.support2.Work;

import app.zenbenex.PanelLayout;
import app.zenbenex.ShapeKind;
import app.zenbenex.IconDrawable;
import app.zenbenex.ClickDispatcher;
import app.zenbenex.DeferredAction;
import app.zenbenex.TypefaceConfig;
import app.zenbenex.GlDrawLambda;
import app.zenbenex.ViewRemover;
import app.zenbenex.DismissableSheet;
import app.zenbenex.DialogCloseListener;
import app.zenbenex.ScrollFadeLayout;
import app.zenbenex.WindowUtils;
import app.zenbenex.DialogDismissListener;
import app.zenbenex.ShareDialogAction;
import app.zenbenex.ExitHandler;
import app.zenbenex.DialogHelper;
import app.zenbenex.media.DownloadCoordinator;
import app.zenbenex.ThemeStyle;

import app.tasks.VerdictCache;

import app.util.AppUtils;

import async.ResultSlot;

import batch.BatchSender;

import bridge.Holder;

import callbacks.JobRegistry;
import callbacks.ResultCallback;

import capture.CaptureController;

import channel.DeviceInfo;
import channel.EventOutlet;

import checks.Assertions;
import checks.Empty;

import kotlin.collections.CollectionsKt;

import kotlin.collections.CollectionsKt;

import common.AppHolder;

import dart.DartRunner;

import engine.EngineHost;

import events.EventCall;
import events.EventCollector;

import extract.FixedPositionMap;
import extract.PositionMap;

import app.config.ConfigLoader;

import io.flutter.view.FlutterCallbackInformation;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jobs.Job;
import jobs.JobHandle;
import jobs.JobState;

import loader.BundleLoader;

import media.HttpClient;
import media.ProgressListener;

import messaging.Messenger;

import models.ModelStore;

import player.AudioPart;
import player.CacheEntry;
import player.HttpResponse;
import player.PlayerHost;
import player.PlayerInfo;
import player.Sanitizer;
import player.SyncToken;

import playlist.Broken;
import playlist.PlaylistTracker;
import playlist.Segment;

import plugins.PluginInstance;

import predict.Predictor;

import reader.BundleReader;

import recording.AudioConfig;
import recording.AudioSource;
import recording.RecorderState;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import reports.QueuedReport;

import scheduling.Dispatcher;

import screens.FailoverEvent;
import screens.ScreenHost;

import app.audio2.Ask;
import app.audio2.ColorSet;
import app.audio2.Consent;
import app.audio2.LazyFlag;
import app.audio2.LocalizedStrings;
import app.audio2.Palette;
import app.audio2.ProcessResult;
import app.audio2.AppState;
import app.audio2.PromptStage;
import app.audio2.RecordingSession;
import app.audio2.ScriptType;
import app.audio2.SessionFiles;
import app.audio2.SharingManager;
import app.audio2.TextMetrics;
import app.audio2.Unset;

import sink.AudioRenderer;
import sink.Found;
import sink.Missing;
import sink.TimeoutBlock;

import source.PeriodId;
import source.ProgressiveSource;

import state.StateEvent;
import state.StateSnapshot;

import tracker.MediaBundle;

import kotlin.Pair;

import app.zenbenex.InsetLayout;

/**
 * Runnable that runs one of several small tasks, chosen by {@code kind}, on its two captured values.
 */
public final class DispatchTask implements Runnable {
    /**
     * Picks the branch in run(): 0 to 28 each have a case, and any other value, including a
     * negative one, runs the default branch.
     */
    public final int kind;
    /**
     * Meaning depends on kind and is cast on every run, so a wrong type is reported only when the
     * task runs, never at construction.
     */
    public final Object first;
    public final Object second;

    /**
     * Stores the three values without checking them against each other.
     */
    public DispatchTask(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    /**
     * Moves the second value's job from the registry's waiting set to its active set while holding
     * the registry's monitor. It drops the job's id mapping unless the job's source reports done,
     * then notifies the job and every job that was active before the move.
     */
    private void reorderEntries() {
        JobRegistry registry = (JobRegistry) this.first;
        Job job = (Job) this.second;
        synchronized (registry) {
            // Copy of the active set taken before the add, so the loop below covers only jobs that
            // were already active, and the moved job appears in it only if it was already there.
            HashSet set = new HashSet<>((HashSet) registry.active);
            ((HashSet) registry.waiting).remove(job);
            ((HashSet) registry.active).add(job);
            JobHandle handle = job.handle;
            BundleReader reader;
            // Example: a job with no handle, or whose handle has no source, or whose source
            // content is not done, gets its id mapping removed, while a job whose source is done
            // keeps it.
            if (handle == null || (reader = handle.source) == null || !((JobState) reader.content).isDone()) {
                JobHandle current = job.handle;
                Integer missingId = null;
                // job.handle is re-read for each use here, and remove is called only when the
                // handle exists and its id is non-null.
                if ((current != null ? current.id() : null) != null) {
                    HashMap byId = (HashMap) registry.byId;
                    JobHandle again = job.handle;
                    byId.remove(again != null ? again.id() : missingId);
                }
            }
            // The moved job is notified first, then each previously active job in the copy's
            // iteration order, all still under the registry lock.
            registry.notifyChanged(job);
            for (Job other : (HashSet<Job>) set) {
                registry.notifyChanged(other);
            }
        }
    }

    @Override // java.lang.Runnable
    public void run() {
        // Only case 7 replaces this starting value, while flag starts true and is cleared only by
        // case 7 and the default branch.
        long timeUs = -9223372036854775807L;
        boolean flag = true;
        switch (this.kind) {
            case 0: {
                final CancelToken cancelToken = (CancelToken) this.first;
                final NoOpCollector noOpCollector = (NoOpCollector) this.second;
                // Once the token is closed the collector is ignored, and otherwise it is queued
                // and the token advances only when its index is zero or more.
                if (!cancelToken.closed) {
                    cancelToken.waiting.add(noOpCollector);
                    if (cancelToken.index >= 0) {
                        cancelToken.advance();
                    }
                }
                return;
            }
            case 1: {
                final CancelToken cancelToken2 = (CancelToken) this.first;
                final Semaphore semaphore = (Semaphore) this.second;
                // Installs the semaphore as the token's gate and then advances under the same
                // index rule as case 0.
                cancelToken2.gate = semaphore;
                if (cancelToken2.index >= 0) {
                    cancelToken2.advance();
                }
                return;
            }
            case 2: {
                final ReentrantReadWriteLock.WriteLock writeLock = (ReentrantReadWriteLock.WriteLock) this.first;
                final CoreSession coreSession = (CoreSession) this.second;
                // The handle is read and zeroed while holding the write lock, so code holding the
                // matching read lock never sees a handle that is being destroyed.
                writeLock.lock();
                try {
                    final long n = coreSession.handle;
                    coreSession.handle = 0L;
                    // A zero handle means destroy already ran, so running this task twice frees
                    // the native session only once.
                    if (n != 0L) {
                        CoreNative.destroy(n);
                    }
                    // Returning from inside try still runs the finally block, so the lock is
                    // released on every path, including a throw from destroy.
                    return;
                } finally {
                    writeLock.unlock();
                }
            }
            case 3: {
                final ReentrantReadWriteLock.WriteLock writeLock2 = (ReentrantReadWriteLock.WriteLock) this.first;
                final Model model = (Model) this.second;
                writeLock2.lock();
                try {
                    // Same swap-to-zero rule as case 2, applied to the model's native handle.
                    final long n2 = model.handle;
                    model.handle = 0L;
                    if (n2 != 0L) {
                        CoreNative.modelClose(n2);
                    }
                } finally {
                    writeLock2.unlock();
                    // onRelease runs after the lock is released and inside finally, so it runs
                    // even when modelClose throws, and any exception it raises is discarded.
                    try {
                        ((kotlin.jvm.functions.Function0) model.onRelease).invoke();
                    } catch (Exception ignored) {
                        // closing the store is best-effort
                    }
                }
                return;
            }
            case 4: {
                ((SupportUtils) this.first).applyTypeface((Typeface) this.second);
                return;
            }
            case 5: {
                Context context = (Context) this.first;
                ResultSlot callback = (ResultSlot) this.second;
                try {
                    // Reads the stored raw callback handle, where the default of -1 means none was
                    // ever registered.
                    long l2 = AppUtils.getAppPreferences(context)
                            .getLong("com.bbflight.background_downloader.callbackDispatcherRawHandle", -1L);
                    if (l2 == -1L) {
                        Log.w("Callbacks", "getMethodChannel without registered callbackDispatcherRawHandle");
                        // Each failure path, including the catch below, completes the slot with
                        // null so whoever waits on it is released.
                        callback.complete(null);
                    } else {
                        // Builds a new engine host for this call and takes its runner, which
                        // executes the looked-up callback.
                        DartRunner runner = new EngineHost(context, false).runner;
                        FlutterCallbackInformation cbInfo = FlutterCallbackInformation.lookupCallbackInformation(l2);
                        if (cbInfo == null) {
                            Log.w("Callbacks", "invokeOnStartCallback failed to find callbackDispatcher");
                            callback.complete(null);
                        } else {
                            String appBundlePath = ((BundleLoader) AppHolder.get().loader).config.bundlePath;
                            AssetManager assets = context.getAssets();
                            // Starts the callback using the app's assets and bundle path; the 13
                            // is passed through as it stands.
                            runner.execute(new AppHolder(assets, appBundlePath, cbInfo, 13));
                            StateSnapshot snapshot = VerdictCache.snapshot;
                            Messenger messenger = runner.messenger;
                            // The new channel is stored in a static field and also handed to the
                            // waiting slot, so later calls can reuse it.
                            VerdictCache.channel = new DeviceInfo(messenger, "com.bbflight.background_downloader.callbacks");
                            callback.complete(VerdictCache.channel);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Callbacks", "Error creating MethodChannel", e);
                    callback.complete(null);
                }
                return;
            }
            case 6: {
                SharingManager sharing = (SharingManager) this.first;
                ProcessResult request = (ProcessResult) this.second;
                Intrinsics.checkNotNullParameter(sharing, "$sharing");
                Intrinsics.checkNotNullParameter(request, "$request");
                ConfigLoader configLoader = ConfigLoader.INSTANCE;
                Reference activityRef = ConfigLoader.lastActivity;
                Activity router;
                // reuse the remembered activity while it is alive, else look up the current one
                resolve: {
                    // Example: a cleared weak reference, or one that holds a finishing activity,
                    // falls through to the lookup below, while a live activity that is not
                    // finishing is reused.
                    if (activityRef != null) {
                        router = (Activity) activityRef.get();
                        if (router != null) {
                            if (router.isFinishing()) {
                                router = null;
                            }
                            if (router != null) {
                                break resolve;
                            }
                        }
                    }
                    // A freshly found activity is remembered through a WeakReference, so the cache
                    // does not keep it from being collected.
                    router = ConfigLoader.findResumedActivity();
                    if (router != null) {
                        ConfigLoader.lastActivity = new WeakReference<>(router);
                    }
                }

                // With no usable activity, or with keepAlive set, the manager is told the prompt
                // was dropped and nothing is shown.
                if (router == null || ConfigLoader.keepAlive || router.isFinishing()) {
                    sharing.onPromptGone(request);
                    return;
                }

                ThemeStyle theme = ThemeStyle.DEFAULT;
                ExecutorService executor = DialogHelper.executor;

                // Three request types are handled: Consent builds a modal sheet, LazyFlag adds a
                // card over the content frame, and Unset shows a thanks dialog; any other type
                // does nothing.
                if (request instanceof Consent) {
                    Consent consent = (Consent) request;
                    // When evaluate returns false nothing is shown and onPromptGone is not called.
                    if (!consent.evaluate()) {
                        return;
                    }

                    LocalizedStrings strings = sharing.currentCopy();
                    PromptStage stage = consent.variant;

                    ExitHandler scheduler = new ExitHandler(sharing, 0);
                    Intrinsics.checkNotNullParameter(strings, "c");
                    // handled and dialogRef are shared by both button actions and the dismiss
                    // listener. dialogRef is filled only once the Dialog exists further down, so
                    // the actions can reach the dialog only when they fire, not while they are
                    // being built.
                    Ref.BooleanRef handled = new Ref.BooleanRef();

                    Ref.ObjectRef dialogRef = new Ref.ObjectRef();
                    ShareDialogAction shareAction = new ShareDialogAction(handled, scheduler, dialogRef, 0);
                    ShareDialogAction notNowAction = new ShareDialogAction(handled, scheduler, dialogRef, 1);

                    TypefaceConfig tc = theme.createTheme(router, strings);
                    ColorSet colors = tc.colors;
                    DownloadCoordinator m = new DownloadCoordinator(router, tc);

                    // Each bullet pairs an icon shape with the localized text looked up by key,
                    // giving three rows in this order.
                    List<Pair> bullets = CollectionsKt.listOf(
                            new Pair[]{
                                    new Pair(ShapeKind.MIC, strings.lookupString("sheet.what")),
                                    new Pair(ShapeKind.SHIELD, strings.lookupString("sheet.who")),
                                    new Pair(ShapeKind.TOGGLE, strings.lookupString("sheet.control"))
                            }
                    );

                    LinearLayout body = new LinearLayout(router);
                    body.setOrientation(LinearLayout.VERTICAL);
                    body.setPadding(m.dp(24f), m.dp(20f), m.dp(24f), m.dp(22f));

                    LinearLayout appHeaderRow = new LinearLayout(router);
                    appHeaderRow.setOrientation(LinearLayout.HORIZONTAL);
                    // Uses the Gravity constants RIGHT (5) for right-to-left text and LEFT (3)
                    // otherwise, combined with CENTER_VERTICAL (16).
                    appHeaderRow.setGravity((tc.rtl ? 5 : 3) | 16);

                    FrameLayout appIconContainer = new FrameLayout(router);
                    appIconContainer.setBackground(m.rounded(12f, colors.iconBackground));
                    appIconContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

                    ImageView appIcon = new ImageView(router);
                    appIcon.setImageDrawable(new IconDrawable(colors.iconColor));
                    appIconContainer.addView(
                            appIcon,
                            new FrameLayout.LayoutParams(
                                    m.dp(22f),
                                    m.dp(22f),
                                    Gravity.CENTER
                            )
                    );

                    TextView appName = new TextView(router, null, 0, 0);
                    m.styleText(appName, "Acme Reader", Palette.defaultLayout, colors.textColor, null, true);
                    // Tags the brand label so it can be found by tag later.
                    appName.setTag("quaroren.sheet.name");

                    LinearLayout.LayoutParams iconBoxParams = new LinearLayout.LayoutParams(m.dp(40f), m.dp(40f));
                    // -2 is WRAP_CONTENT for both width and height.
                    LinearLayout.LayoutParams brandParams =
                            new LinearLayout.LayoutParams(-2, -2);
                    m.marginStart(brandParams, 10f);

                    Pair[] headerChildren = new Pair[]{
                            new Pair(appIconContainer, iconBoxParams),
                            new Pair(appName, brandParams)
                    };

                    m.addAll(appHeaderRow, headerChildren);
                    body.addView(appHeaderRow);

                    body.addView(
                            m.heading(strings.lookupString("sheet.title")),
                            m.spaced(14f)
                    );

                    // The REASK stage adds an extra paragraph between the title and the main body
                    // text.
                    if (stage == PromptStage.REASK) {
                        body.addView(
                                m.body(strings.lookupString("reask")),
                                m.spaced(18f)
                        );
                    }

                    body.addView(
                            m.body(strings.lookupString("sheet.body")),
                            m.spaced(18f)
                    );

                    // collectionSizeOrDefault gives the list's size, 3 here, and falls back to 10
                    // only for an iterable that is not a collection.
                    List<View> bulletRows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(bullets, 10));
                    for (Pair pair1 : bullets) {
                        ShapeKind thing = (ShapeKind) pair1.getFirst();
                        String phrase = (String) pair1.getSecond();

                        LinearLayout row = new LinearLayout(router);
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        row.setPadding(0, m.dp(14f), 0, m.dp(14f));

                        TextMetrics bm = Palette.largeLayout(tc.script()).scale(1f);
                        TextView lineText = DownloadCoordinator.createTextView(m, phrase, bm, colors.textColor, null, 24);

                        // center the icon on the first text line
                        float naturalHeight = lineText.getTextSize();
                        // Example: bm.height 24 and bm.width 15 with a text size of 45 px gives
                        // ceil(24 / 15 * 45) = 72. If m.dp(22f) is 66, nudge is (72 - 66) / 2 = 3,
                        // so the icon gets a top margin of 3 and the text gets 0.
                        float desired = (float) Math.ceil(bm.height / bm.width * naturalHeight);
                        int offset = (int) desired;
                        int nudge = (offset - m.dp(22f)) / 2;

                        ImageView ic = new ImageView(router);
                        ic.setImageDrawable(new IconDrawable(thing, colors.accentColor, tc.rtl));
                        ic.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                                m.dp(22f),
                                m.dp(22f)
                        );
                        // A line shorter than the icon gives a negative nudge, and then it is the
                        // text that gets pushed down, by -nudge, instead.
                        iconParams.topMargin = Math.max(0, nudge);

                        // Zero width with weight 1 lets the text take all space left after the
                        // icon.
                        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1f);
                        m.marginStart(textParams, 12f);
                        textParams.topMargin = Math.max(0, -nudge);

                        Pair[] rowChildren = new Pair[]{
                                new Pair(ic, iconParams),
                                new Pair(lineText, textParams)
                        };

                        m.addAll(row, rowChildren);
                        bulletRows.add(row);
                    }

                    LinearLayout list = new LinearLayout(router);
                    list.setOrientation(LinearLayout.VERTICAL);
                    list.setBackground(m.rounded(18f, colors.listBackground));
                    list.setPadding(m.dp(16f), m.dp(2f), m.dp(16f), m.dp(2f));

                    // A divider goes before every row but the first, so the three bullet rows get
                    // two dividers.
                    int index = 0;
                    for (View bulletRow : bulletRows) {
                        if (index > 0) {
                            View divider = new View(router);
                            divider.setBackgroundColor(colors.dividerColor);

                            // Kept at least 1 px so the divider never collapses on low-density
                            // screens.
                            int dividerHeight = Math.max(1, m.dp(1f));
                            list.addView(
                                    divider,
                                    new LinearLayout.LayoutParams(
                                            -1,
                                            dividerHeight
                                    )
                            );
                        }

                        list.addView(
                                bulletRow,
                                new LinearLayout.LayoutParams(
                                        -1,
                                        -2
                                )
                        );
                        index++;
                    }

                    body.addView(
                            list,
                            m.spaced(18f)
                    );

                    String snippet;
                    // The quote is shown only when a hadith source exists and its text is
                    // non-empty. The same test is repeated for quote, so the attribution is read
                    // only when a quote is present.
                    if (!strings.hasHadithSource || (snippet = (String) strings.strings.get("sheet.hadith")) == null || snippet.length() <= 0) {
                        snippet = null;
                    }

                    if (snippet != null) {
                        String quote;
                        if (!strings.hasHadithSource || (quote = (String) strings.strings.get("sheet.hadith")) == null || quote.length() <= 0) {
                            quote = null;
                        }

                        String attribution = quote != null ? (String) strings.strings.get("sheet.hadith_ref") : null;
                        LinearLayout card = new LinearLayout(router);
                        card.setOrientation(LinearLayout.VERTICAL);
                        card.setBackground(m.rounded(18f, colors.quoteBackground));

                        int pad = m.dp(16f);
                        card.setPadding(pad, pad, pad, pad);

                        boolean arabic = tc.script() == ScriptType.ARABIC;
                        // Line height is 28 for Arabic script and 24 otherwise; the other metrics
                        // are the same for both.
                        card.addView(DownloadCoordinator.createTextView(m, snippet, new TextMetrics(15f, arabic ? 28f : 24f, 400, 0f, 24).scale(1f), colors.textColor, null, 24));

                        if (attribution != null) {
                            boolean latin = tc.script() == ScriptType.LATIN;
                            // The fourth TextMetrics argument is 0.06 for Latin script and 0
                            // otherwise.
                            float warmth = latin ? 0.06f : 0.0f;
                            TextView ref = DownloadCoordinator.createTextView(m, attribution, new TextMetrics(12f, 16f, 600, warmth, latin).scale(1f), colors.secondaryColor, null, 24);

                            LinearLayout.LayoutParams refParams = new LinearLayout.LayoutParams(-1, -2);
                            refParams.topMargin = m.dp(10f);
                            card.addView(ref, refParams);
                        }

                        body.addView(card, m.spaced(18f));
                    }

                    String mistakeNotice = strings.lookupString("sheet.mistakes");
                    boolean arabic = tc.script() == ScriptType.ARABIC;
                    // The mistakes notice uses a line height of 27 for Arabic script, not the
                    // quote's 28.
                    body.addView(DownloadCoordinator.createTextView(m, mistakeNotice, new TextMetrics(15f, arabic ? 27f : 24f, 400, 0f, 24).scale(1f), colors.noticeColor, null, 24), m.spaced(18f));

                    Button confirmBtn = m.button(strings.lookupString("sheet.share"), true);
                    Button declineBtn = m.button(strings.lookupString("sheet.not_now"), false);

                    // Kinds 3 and 4 pick how the dispatcher runs each action on click; the sign-in
                    // card below uses 0 and 1.
                    confirmBtn.setOnClickListener(new ClickDispatcher(3, shareAction));
                    declineBtn.setOnClickListener(new ClickDispatcher(4, notNowAction));

                    ScrollFadeLayout scroller = new ScrollFadeLayout(router, colors.backgroundColor, body);
                    InsetLayout buttonBar = new InsetLayout(router, m, confirmBtn, declineBtn);

                    DismissableSheet sheet = new DismissableSheet(router, m, scroller, buttonBar);
                    PanelLayout root = new PanelLayout(router, m, sheet);

                    // The root is forced left-to-right with the panel anchored at its start, while
                    // right-to-left order inside the body comes from the theme's rtl flag.
                    root.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    root.getPanel().getBox().setStartAtEnd(false);

                    Dialog dialog = new Dialog(router, android.R.style.Theme_Translucent_NoTitleBar);
                    // Filled now so the share and not-now actions built earlier can reach this
                    // dialog.
                    dialogRef.element = dialog;
                    dialog.setCancelable(true);
                    dialog.setContentView(root);

                    Window window = dialog.getWindow();
                    if (window != null) {
                        float screenWidth = router.getResources().getConfiguration().screenWidthDp;
                        // A screen width of 600 dp or more counts as wide, and the last argument
                        // is true only for a non-dark theme. The theme is built again here, not
                        // taken from tc.
                        WindowUtils.setupTransparentDialog(window, screenWidth >= 600.0f, !theme.createTheme(router, strings).colors.dark);
                    }

                    // Tapping outside and dragging the panel away both dismiss the dialog, and the
                    // dismiss listener shares the handled flag with both button actions.
                    root.setOnOutside(new DialogDismissListener(dialog, 0));
                    root.getPanel().setOnDragDismiss(new DialogDismissListener(dialog, 1));
                    dialog.setOnDismissListener(new DialogCloseListener(handled, scheduler));

                    // Set before show so the request can dismiss this dialog through its fallback.
                    consent.fallback = new DialogDismissListener(dialog, 2);
                    dialog.show();
                } else if (request instanceof LazyFlag) {
                    Handler mainThread = ViewRemover.MAIN_HANDLER;
                    LazyFlag un = (LazyFlag) request;

                    // The card needs the window's content view to be a FrameLayout; otherwise, or
                    // if the activity is finishing, the prompt is reported as gone.
                    View content = router.findViewById(android.R.id.content);
                    FrameLayout overlay = content instanceof FrameLayout ? (FrameLayout) content : null;

                    if (overlay == null || router.isFinishing()) {
                        sharing.onPromptGone(un);
                        return;
                    }

                    // When evaluate returns false nothing is added and the manager is not told.
                    if (un.evaluate()) {
                        TypefaceConfig config = theme.createTheme(router, sharing.currentCopy());
                        DownloadCoordinator m2 = new DownloadCoordinator(router, config);

                        Ref.BooleanRef onceShown = new Ref.BooleanRef();

                        Ref.ObjectRef ref = new Ref.ObjectRef();
                        String header = un.title;
                        String authBtn = un.subtitle;
                        String cancelBtn = un.body;

                        // Kinds 0 and 1 of the same action share onceShown, overlay and ref, so
                        // both buttons act on the one card.
                        DeferredAction resumeAction = new DeferredAction(un, onceShown, overlay, ref, 0);
                        DeferredAction forgetAction = new DeferredAction(un, onceShown, overlay, ref, 1);

                        LinearLayout card = new LinearLayout(router);
                        card.setOrientation(LinearLayout.VERTICAL);
                        card.setBackground(m2.rounded(18f, config.colors.backgroundColor));
                        card.setElevation(m2.dpf(6f));

                        int pad = m2.dp(16f);
                        card.setPadding(pad, pad, pad, pad);
                        card.setClickable(true);
                        card.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        // The card is forced left-to-right, so right-to-left order is built by
                        // hand below.
                        card.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                        LinearLayout headerRow = new LinearLayout(router);
                        headerRow.setOrientation(LinearLayout.HORIZONTAL);
                        headerRow.setGravity(Gravity.CENTER_VERTICAL);

                        FrameLayout iconBox = new FrameLayout(router);
                        iconBox.setBackground(m2.rounded(12f, config.colors.iconBackground));
                        iconBox.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

                        ImageView icon = new ImageView(router);
                        icon.setImageDrawable(new IconDrawable(config.colors.iconColor));

                        int iconSize = m2.dp(22f);
                        iconBox.addView(
                                icon,
                                new FrameLayout.LayoutParams(
                                        iconSize,
                                        iconSize,
                                        Gravity.CENTER
                                )
                        );

                        TextView title = m2.body(header);
                        title.setTextColor(config.colors.textColor);
                        title.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);

                        int tileSize = m2.dp(40f);
                        LinearLayout.LayoutParams tileParams =
                                new LinearLayout.LayoutParams(
                                        tileSize,
                                        tileSize
                                );

                        LinearLayout.LayoutParams titleParams =
                                new LinearLayout.LayoutParams(
                                        0,
                                        -2,
                                        1f
                                );

                        // In right-to-left mode the title comes first with a right margin and the
                        // icon sits at the right edge; otherwise the icon leads and the title gets
                        // a left margin.
                        if (config.rtl) {
                            titleParams.rightMargin = m2.dp(12f);
                            headerRow.addView(title, titleParams);
                            headerRow.addView(iconBox, tileParams);
                        } else {
                            titleParams.leftMargin = m2.dp(12f);
                            headerRow.addView(iconBox, tileParams);
                            headerRow.addView(title, titleParams);
                        }

                        card.addView(headerRow);

                        Button signInBtn = m2.button(authBtn, true);
                        Button dismissBtn = m2.button(cancelBtn, false);

                        signInBtn.setOnClickListener(new ClickDispatcher(0, resumeAction));
                        dismissBtn.setOnClickListener(new ClickDispatcher(1, forgetAction));

                        card.addView(
                                m2.buttonRow(new Button[]{signInBtn, dismissBtn}),
                                m2.spaced(12f)
                        );

                        ref.element = card;
                        // The fallback shares the card, overlay and once-shown flag, so it can act
                        // on the same card the buttons use.
                        un.fallback = new GlDrawLambda(onceShown, overlay, ref, 0);

                        DisplayMetrics metrics = router.getResources().getDisplayMetrics();
                        int requestedWidth = m2.dp(16f);
                        // Example: 1080 px wide with m.dp(16f) = 48 and m.dp(480f) = 1440 gives
                        // min(984, 1440) = 984; on a 2560 px screen it gives 1440.
                        int cardWidth = Math.min(
                                metrics.widthPixels - requestedWidth * 2,
                                m2.dp(480f)
                        );

                        FrameLayout.LayoutParams cardParams =
                                new FrameLayout.LayoutParams(
                                        cardWidth,
                                        -2,
                                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                                );

                        // keep the card above whatever covers the bottom of the window
                        Rect visible = new Rect();
                        overlay.getWindowVisibleDisplayFrame(visible);

                        int[] location = new int[2];
                        overlay.getLocationInWindow(location);

                        // Example: overlay at window y 0 with height 2400 and a visible frame
                        // ending at 1600 gives 800, so the bottom margin becomes 48 + 800.
                        int occludedBottom = Math.max(
                                0,
                                location[1] + overlay.getHeight() - visible.bottom
                        );

                        cardParams.bottomMargin = requestedWidth + occludedBottom;

                        View cardView = (View) ref.element;
                        if (cardView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("view");
                            throw null;
                        }

                        overlay.addView(cardView, cardParams);
                    }
                } else if (request instanceof Unset) {
                    // Shows the localized thanks message with the default theme; 112 is passed
                    // through as it stands.
                    DialogHelper.showConfirmDialog(
                            router,
                            sharing.currentCopy(),
                            sharing.currentCopy().lookupString("thanks"),
                            theme,
                            null,
                            null,
                            112
                    );
                }

                return;
            }
            case 7: {
                Sanitizer sanitizer = (Sanitizer) this.first;
                HttpResponse packet = (HttpResponse) this.second;
                // Each packet pays off its acks, and state is applied only when the count reaches
                // exactly zero. Example: pendingAcks 3 and a packet with 2 leaves 1 and waits,
                // then a packet with 1 reaches 0 and applies.
                int remaining = sanitizer.pendingAcks -= packet.acks;
                if (packet.discontinuity) {
                    // A discontinuity on any packet of the batch is remembered until the batch
                    // completes, and the latest packet's reason wins.
                    sanitizer.pendingReason = packet.reason;
                    sanitizer.pendingDiscontinuity = true;
                }
                if (remaining == 0) {
                    ProgressListener finalPos = ((PlayerInfo) packet.payload).timeline;
                    // When the timeline goes from non-empty to empty, the mask index is reset to
                    // -1 and the mask position to 0.
                    if (!sanitizer.info.timeline.isEmpty() && finalPos.isEmpty()) {
                        sanitizer.maskIndex = -1;
                        sanitizer.maskPositionMs = 0L;
                    }
                    if (!finalPos.isEmpty()) {
                        List positions = Arrays.asList(((AudioPart) finalPos).timelines);
                        // Each holder gets the timeline at its own index, so the counts must match
                        // or the check fails.
                        Assertions.check(positions.size() == sanitizer.holders.size());
                        int index = 0;
                        while (index < positions.size()) {
                            ((CacheEntry) sanitizer.holders.get(index)).timeline = (ProgressListener) positions.get(index);
                            index++;
                        }
                    }
                    if (sanitizer.pendingDiscontinuity) {
                        // Same period and a requested position equal to the current one means
                        // there is no position change to report, so flag is cleared.
                        if (((PlayerInfo) packet.payload).periodId.equals(sanitizer.info.periodId)
                                && ((PlayerInfo) packet.payload).requestedPositionUs == sanitizer.info.positionUs) {
                            flag = false;
                        }
                        if (flag) {
                            // Example: for a non-ad period with requested 5,000,000 µs and a
                            // filled period offset of 2,000,000 µs, timeUs becomes 7,000,000.
                            if (!finalPos.isEmpty() && !((PlayerInfo) packet.payload).periodId.isAd()) {
                                PlayerInfo info = (PlayerInfo) packet.payload;
                                PeriodId periodId = info.periodId;
                                long requested = info.requestedPositionUs;
                                Object uid = periodId.uid;
                                HttpClient period = sanitizer.period;
                                finalPos.fillPeriod(uid, period);
                                timeUs = requested + period.offsetUs;
                            } else {
                                timeUs = ((PlayerInfo) packet.payload).requestedPositionUs;
                            }
                        }
                    } else {
                        timeUs = -9223372036854775807L;
                        flag = false;
                    }
                    // Cleared after every applied batch so the next batch starts without a
                    // discontinuity; pendingReason is kept.
                    sanitizer.pendingDiscontinuity = false;
                    sanitizer.apply((PlayerInfo) packet.payload, 1, flag, sanitizer.pendingReason, timeUs, -1, false);
                }
                return;
            }
            case 8: {
                CaptureController controller = (CaptureController) this.first;
                CountDownLatch countDownLatch = (CountDownLatch) this.second;
                Outcome outcome = null;
                AudioSource audioSource = null;
                try {
                    // The factory returns the encoder and the media format the audio source is
                    // built with.
                    Pair pair = controller.factory().create(controller.config, controller);
                    Outcome encoder = (Outcome) pair.getFirst();
                    MediaFormat mediaFormat = (MediaFormat) pair.getSecond();
                    AudioConfig config = controller.config;
                    audioSource = new AudioSource(config, mediaFormat);
                    audioSource.record.startRecording();
                    // Assigned before open, so finally can release the encoder even if open
                    // throws.
                    outcome = encoder;
                    outcome.open();
                    controller.active = audioSource;
                    controller.onStarted();
                    // Releases the waiting starter once recording has begun; the finally block
                    // counts down again so the starter is freed even when startup fails, and an
                    // extra countDown on a latch at zero does nothing.
                    countDownLatch.countDown();
                    while (controller.isRunning()) {
                        // while paused, report it once and block until resumed
                        if (controller.pauseRequest != null && controller.paused.get()) {
                            controller.listener.events.emit(RecorderState.PAUSE);
                            // After resume the loop goes back through isRunning, so a stop
                            // requested while paused ends the loop.
                            controller.resume.acquire();
                            continue;
                        }
                        byte[] buffer = audioSource.read();
                        // Empty reads are skipped and the source is polled again.
                        if (buffer.length == 0) {
                            continue;
                        }
                        outcome.write(buffer);
                    }
                } catch (Exception error) {
                    // Any failure, during startup or in the loop, goes to the listener, and
                    // finally still clears the active source before release.
                    controller.listener.fail(error);
                } finally {
                    countDownLatch.countDown();
                    controller.active = null;
                    controller.release(audioSource, outcome);
                }
                return;
            }
            case 9: {
                DownloadCoordinator predictor = (DownloadCoordinator) this.first;
                byte[] audioBytes = (byte[]) this.second;
                // With no sink attached the bytes are dropped.
                EventOutlet handler = (EventOutlet) predictor.sink;
                if (handler != null) {
                    handler.success(audioBytes);
                }
                return;
            }
            case 10: {
                android.support.v4.media.session.v_2 session = (android.support.v4.media.session.v_2) this.first;
                RecorderState state = (RecorderState) this.second;
                EventOutlet handler2 = (EventOutlet) session.t;
                if (handler2 != null) {
                    // Forwards the state's value to the event sink, if one is attached.
                    handler2.success(state.value);
                }
                return;
            }
            case 11: {
                android.support.v4.media.session.v_2 session2 = (android.support.v4.media.session.v_2) this.first;
                Exception error = (Exception) this.second;
                EventOutlet handler3 = (EventOutlet) session2.t;
                if (handler3 != null) {
                    // Sends the error with code "-1" and its message; with no sink it is dropped.
                    handler3.error("-1", error.getMessage(), error);
                }
                return;
            }
            case 12: {
                Found missing = (Found) this.first;
                // Entering and leaving the token's monitor makes this thread wait until any
                // current holder releases it before the event is sent.
                synchronized ((SyncToken) this.second) {
                }
                PlayerHost host = missing.host;
                int level = Empty.level;
                EventCollector collector = host.core.events;
                // Sends event 1013 with an EventCall of 8, timed against the tracker's current
                // period.
                collector.send(collector.eventTime((PeriodId) collector.tracker.current), 1013, new EventCall(8));
                return;
            }
            case 13: {
                BundleReader bundleReader = (BundleReader) this.first;
                TimeoutBlock timeoutBlock = (TimeoutBlock) this.second;
                Found found = ((AudioRenderer) bundleReader.content).dispatcher;
                Handler handler4 = found.handler;
                if (handler4 != null) {
                    // Posts a kind 2 action onto the dispatcher's handler; when there is no
                    // handler the timeout block is not scheduled.
                    handler4.post(new Missing(found, timeoutBlock, 2));
                }
                return;
            }
            case 14: {
                ResultCallback callback2 = (ResultCallback) this.first;
                String seat = (String) this.second;
                String channelName = PluginInstance.channelName;
                // Delivers the string straight to the callback.
                callback2.deliver(seat);
                return;
            }
            case 15: {
                String method = (String) this.first;
                Serializable arguments = (Serializable) this.second;
                LinkedHashSet instances = PluginInstance.instances;
                Iterable snapshot;
                synchronized (instances) {
                    // Copying under the lock and calling outside it keeps plugins that register or
                    // leave during a call from breaking the iteration, and keeps the lock free
                    // during channel calls.
                    snapshot = CollectionsKt.toList(instances);
                }
                for (PluginInstance plugin : (Iterable<PluginInstance>) snapshot) {
                    DeviceInfo pluginChannel = plugin.channel;
                    if (pluginChannel != null) {
                        // Instances without a channel are skipped, and no result callback is
                        // passed.
                        pluginChannel.invoke(method, arguments, null);
                    }
                }
                return;
            }
            case 16: {
                ((io.flutter.plugin.common.MethodChannel.Result) this.first).success((ArrayList) this.second);
                return;
            }
            case 17: {
                ((io.flutter.plugin.common.MethodChannel.Result) this.first).success((HashMap) this.second);
                return;
            }
            case 18: {
                RecordingSession session = (RecordingSession) this.first;
                List attemptsSnapshot = (List) this.second;
                // Writes the takes index only while the session is not released and still has a
                // stream, and any failure is discarded.
                if (!session.released && session.stream != null) {
                    try {
                        File folder = session.dir;
                        Intrinsics.checkNotNullParameter(folder, "folder");
                        SessionFiles.writeJsonAtomic(new File(folder, "takes.json"), SessionFiles.takesToJson(attemptsSnapshot));
                    } catch (Exception ignored) {
                        // saving the index is best-effort
                    }
                }
                return;
            }
            case 19: {
                SharingManager manager = (SharingManager) this.first;
                Ref.ObjectRef onceShown2 = (Ref.ObjectRef) this.second;
                Intrinsics.checkNotNullParameter(manager, "this$0");
                // Acts only if the pending action is still the one this task captured, so a task
                // replaced by a newer one does nothing.
                if (manager.pendingAction == onceShown2.element) {
                    manager.pendingAction = null;
                    try {
                        AppState process = manager.store.tracker;
                        Ask result = process.ask;
                        // Presents the ask only when one exists, has not been shown and no take is
                        // open.
                        if (result != null && !result.shown && !process.takeOpen) {
                            manager.presentAsk();
                        }
                    } catch (Exception ignored) {
                        // a failed retry is dropped
                    }
                }
                return;
            }
            case 20: {
                Broken broken = (Broken) this.first;
                Segment request2 = (Segment) this.second;
                Holder holder = broken.holder;
                Uri uri = request2.uri;
                ((MediaBundle) ((PlaylistTracker) holder.value).owner.bundles.get(uri)).refresh(true);
                return;
            }
            case 21: {
                ScreenHost screenHost = (Predictor) this.first;
                FailoverEvent table = (FailoverEvent) this.second;
                // Registers a lifecycle observer that forwards each event, with the captured
                // table, to ScreenHost.onEvent.
                screenHost.registry.observe((androidx.lifecycle.r_2) (source, event) -> ScreenHost.onEvent(table, screenHost, source, event));
                return;
            }
            case 22: {
                MediaBundle bundle = (MediaBundle) this.first;
                Uri requestedBoundary = (Uri) this.second;
                // loading is cleared before load is called for the requested URI.
                bundle.loading = false;
                bundle.load(requestedBoundary);
                return;
            }
            case 23: {
                Runnable runnable = (Runnable) this.first;
                QueuedReport queueReleaseListener = (QueuedReport) this.second;
                try {
                    // release runs whether the runnable returns or throws, and an exception still
                    // propagates.
                    runnable.run();
                    return;
                } finally {
                    queueReleaseListener.release();
                }
            }
            case 24: {
                Job job = (Job) this.first;
                JobHandle jobHandle = (JobHandle) this.second;
                // Throws NullPointerException at once if the job is null.
                job.getClass();
                // onAttach runs before the handle is assigned and onChange after, so onChange sees
                // the new handle.
                jobHandle.onAttach.run();
                job.handle = jobHandle;
                job.onChange.run();
                return;
            }
            case 25: {
                // All the work is in reorderEntries, under the registry's lock.
                reorderEntries();
                return;
            }
            case 26: {
                ListenerSet listenerSet = (ListenerSet) this.first;
                StateEvent stateEvent = (StateEvent) this.second;
                // Listeners are called under the set's lock in list order. size is read once, so a
                // listener appended during dispatch is not called in this pass.
                synchronized (listenerSet.lock) {
                    ArrayList listeners = listenerSet.listeners;
                    int size = listeners.size();
                    int position = 0;
                    while (position < size) {
                        Object listener = listeners.get(position);
                        position++;
                        ((Listener) listener).onEvent(stateEvent, false);
                    }
                }
                return;
            }
            case 27: {
                Dispatcher dispatcher = (Dispatcher) this.first;
                Work target = (Work) this.second;
                // Enqueues the work with the value 3 passed through as it stands.
                dispatcher.queue.enqueue(target, 3);
                return;
            }
            case 28: {
                BatchSender batchSender = (BatchSender) this.first;
                ArrayList arrayList = (ArrayList) this.second;
                // Hands the whole batch to the sink in one call.
                batchSender.sink.accept(arrayList);
                return;
            }
            default: {
                ProgressiveSource progressiveSource = (ProgressiveSource) this.first;
                PositionMap positionMap = (PositionMap) this.second;
                // With metadata present the supplied map is replaced by a fixed one, yet the
                // duration below still comes from the supplied map.
                progressiveSource.positionMap = progressiveSource.metadata == null ? positionMap : new FixedPositionMap(-9223372036854775807L);
                progressiveSource.durationUs = positionMap.durationUs();
                // live stays true only when the length is not known and the duration equals the
                // starting value of timeUs, and it picks dataType 7 over 1.
                if (progressiveSource.lengthKnown || positionMap.durationUs() != -9223372036854775807L) {
                    flag = false;
                }
                progressiveSource.live = flag;
                progressiveSource.dataType = flag ? 7 : 1;
                // An already prepared source reports the refreshed info through its callback, and
                // a source that is not prepared finishes preparing instead.
                if (progressiveSource.prepared) {
                    progressiveSource.callback.onSourceInfoRefreshed(progressiveSource.durationUs, positionMap.seekable(), progressiveSource.live);
                    return;
                } else {
                    progressiveSource.finishPrepare();
                    return;
                }
            }
        }
    }
}
