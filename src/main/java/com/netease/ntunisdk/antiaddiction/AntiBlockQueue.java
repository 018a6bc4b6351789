/*
 * Holds anti-addiction operations back while a block is active, then replays them when the block
 * ends. startBlock records the BlockSource. While that source is set, shouldBlock and
 * checkBlockRealName queue BlockedOperation entries instead of letting callers run them. stopBlock
 * clears the source, updates matching roles and replays the queue through AntiAddiction outside
 * the lock. blockSource and operationQueue are shared state, and paused tracks the host's pause
 * state. For FORCE_REALNAME and GUIDE_REALNAME, a one-second Timer task and onResume's one-second
 * main-thread post both lead to ResumeBlockRunnable, which acts only if the same source is still
 * set.
 */
package com.netease.ntunisdk.antiaddiction;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.AasLogger;

import java.util.ArrayList;
import java.util.Timer;

public final class AntiBlockQueue {
    /**
     * Monitor held around every use of operationQueue and every write to blockSource and
     * pausedTimer.
     */
    private final Boolean lock = true;

    /**
     * Raw list of BlockedOperation kept in arrival order; stopBlock replays it front to back.
     */
    private final ArrayList operationQueue = new ArrayList();
    /**
     * Set by onPause and cleared by onResume; BlockResumeTask skips onResume while it is true.
     */
    volatile boolean paused;
    /**
     * Non-null means blocking mode is on; shouldBlock and checkBlockRealName return false whenever
     * it is null.
     */
    volatile BlockSource blockSource = null;
    /**
     * Created lazily by startBlock and dropped by onPause after cancel, because a cancelled
     * java.util.Timer cannot schedule new tasks.
     */
    private volatile Timer pausedTimer;

    /**
     * One held call: type picks the replay branch, role feeds ROLE_ENTER, roleIndex feeds
     * ROLE_QUIT and sourceId feeds FORCE_REAL_NAME.
     */
    static final class BlockedOperation{
        OperationType type;
        int roleIndex;
        GameRole role;
        String sourceId;
    }

    /**
     * Linear scan with no locking of its own; every caller already holds lock. It keeps the
     * one-shot types to a single queued entry each.
     */
    private boolean isQueued(OperationType type) {
        for (BlockedOperation operation: (ArrayList<BlockedOperation>) this.operationQueue) {
            if (operation!= null && operation.type == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the role of the first queued ROLE_ENTER whose sdkUid equals roleSN, or null.
     * TextUtils.equals treats two nulls as equal, so a null roleSN matches a role with a null
     * sdkUid.
     */
    public final GameRole findEnteredRole(String roleSN) {
        synchronized (this.lock) {
            if (this.operationQueue.size() > 0) {
                for (BlockedOperation operation : (ArrayList<BlockedOperation>) this.operationQueue) {
                    boolean entered = OperationType.ROLE_ENTER == operation.type;
                    if (entered && (operation.role != null) && TextUtils.equals(roleSN, operation.role.sdkUid)) {
                        return operation.role;
                    }
                }
            }

            return null;
        }
    }

    /**
     * paused is set before taking the lock, so a BlockResumeTask firing meanwhile skips onResume.
     * Cancelling the timer also discards its pending tasks.
     */
    public final void onPause() {
        AasLogger.log("onPause AntiBlockQueue");

        this.paused = true;
        synchronized (this.lock) {
            if (pausedTimer != null) {
                AasLogger.log("mCheckPausedTimer cancel");
                pausedTimer.cancel();
                pausedTimer = null;
            }
        }

    }

    /**
     * Only FORCE_REALNAME and GUIDE_REALNAME sources are resumed. The source is captured under the
     * lock so ResumeBlockRunnable can compare its startTime with whatever source is current a
     * second later.
     */
    public final void onResume() {
        AasLogger.log("onResume AntiBlockQueue");

        this.paused = false;
        BlockSource source = null;
        synchronized (this.lock) {
            if (this.blockSource != null && this.blockSource.requiresRealName()) {
                source = this.blockSource;
            }
        }

        // revoke block after 1 second
        if (source != null) {
            // The main looper runs the runnable on the UI thread even when onResume is called from
            // the Timer thread through BlockResumeTask.
            new Handler(Looper.getMainLooper()).postDelayed(new ResumeBlockRunnable(this, source), 1000);
        }
    }

    /**
     * A QUERY_NEED_REALNAME source is ignored while another block is set, and any other type
     * overwrites the current one. Example: with GUIDE_REALNAME active, QUERY_NEED_REALNAME is
     * ignored, while FORCE_REALNAME replaces it with a new startTime.
     */
    public final void startBlock(BlockSource source) {
        AasLogger.log("start block the aas module by " + source.blockType);

        synchronized (this.lock) {
            if (this.blockSource == null || BlockType.QUERY_NEED_REALNAME != source.blockType) {
                this.blockSource = source;
            }

            // schedule the revoke
            if (blockSource != null && blockSource.requiresRealName()) {
                // One Timer is reused across calls, and each call adds another one-shot
                // BlockResumeTask, so several may fire.
                if (pausedTimer == null) {
                    pausedTimer = new Timer();
                }
                AasLogger.log("mCheckPausedTimer schedule");
                pausedTimer.schedule(new BlockResumeTask(this), 1000);
            }
        }
    }

    /**
     * blockedOperationID becomes 1 when the ending block is FORCE_REALNAME, GUIDE_REALNAME or
     * GUIDE_REALNAME_DIALOG. In that case, if realNameChanged is true, queued timeout,
     * no-time-left and force-real-name entries are dropped. Example: GUIDE_REALNAME with
     * realNameChanged true replays only role enter and quit.
     */
    public final void stopBlock(String sdkUid, boolean keepAASInfo, boolean realNameChanged) {
        AasLogger.log("stop the aas module");

        int blockedOperationID = 0;
        ArrayList<BlockedOperation> replay;
        if (this.blockSource != null
                && (this.blockSource.requiresRealName() || BlockType.GUIDE_REALNAME_DIALOG == this.blockSource.blockType)) {
            blockedOperationID = 1;
        }

        synchronized (this.lock) {
            // Roles matching sdkUid are changed before the replay, so the GameRole objects in
            // queued entries already carry the new flags.
            if (realNameChanged || !keepAASInfo) {
                for (BlockedOperation operation : (ArrayList<BlockedOperation>) this.operationQueue) {
                    if (operation.role != null && TextUtils.equals(operation.role.sdkUid, sdkUid)) {
                        if (!keepAASInfo) {
                            operation.role.isNeedAAS = false;
                        }

                        if (realNameChanged) {
                            operation.role.setHasRealname(true);
                        }
                    }
                }
            }
            // Cleared before the replay, so any shouldBlock call during the replay finds no block
            // and returns false.
            this.blockSource = null;
            if (this.operationQueue.size() <= 0) {
                return;
            }
            // Copied and cleared under the lock, then replayed outside it, so replayed calls that
            // touch this queue never modify the list being iterated.
            replay = new ArrayList<>((ArrayList<BlockedOperation>) this.operationQueue);
            this.operationQueue.clear();
        }

        for (BlockedOperation bo: replay) {
            if (bo == null) {
                continue;
            }
            switch (bo.type) {
                case ROLE_ENTER:
                    // Rebuilds the roleEnter arguments from the GameRole that shouldBlock stored.
                    int roleEventSN = bo.role.aid;
                    String clientEventSn = bo.role.clientLoginSN;
                    String role = bo.role.sdkUid;
                    String gameAreaId = bo.role.roleId;
                    int serverId = bo.role.hostId;
                    String userID = bo.role.platform;
                    String loginUserName = bo.role.username;
                    AntiAddiction.getInstance().roleEnter(clientEventSn, roleEventSN,
                            role, gameAreaId, serverId, userID,
                            loginUserName);
                    break;

                case ROLE_QUIT:
                    AntiAddiction.getInstance().roleQuit(bo.roleIndex);
                    break;

                case NOTIFY_GAME_TIMEOUT:
                    if (blockedOperationID == 0 || !realNameChanged) {
                        AntiAddiction.getInstance().notifyGameTimeout();
                    }
                    break;

                case SHOW_NO_TIME_LEFT:
                    if (blockedOperationID == 0 || !realNameChanged) {
                        AntiAddiction.getInstance().showNoTimeLeftDialogInner();
                    }
                    break;

                case FORCE_REAL_NAME:
                    if (blockedOperationID == 0 || !realNameChanged) {
                        AntiAddiction.getInstance().onRealName(true, bo.sourceId, true);
                    }
                    break;
            }
        }
    }

    /**
     * Returns true when the caller must not run the operation now. ROLE_ENTER and ROLE_QUIT are
     * always queued while blocked. A one-shot type already queued returns true without queuing
     * again, and under QUERY_NEED_REALNAME it returns false unqueued. Example: two
     * NOTIFY_GAME_TIMEOUT calls under GUIDE_REALNAME leave one entry and both return true.
     */
    public final boolean shouldBlock(OperationType type, GameRole role, int roleIndex) {
        AasLogger.log("check the blocking state, if it's in blocking mode, hold on: " + type);

        synchronized (this.lock) {
            if (this.blockSource != null) {
                switch (type) {
                    case ROLE_ENTER:
                        break;
                    case ROLE_QUIT:
                        break;

                    case NOTIFY_GAME_TIMEOUT:
                    case SHOW_NO_TIME_LEFT:
                    case FORCE_REAL_NAME:
                        if (this.isQueued(type)) {
                            AasLogger.log("block the operation and drop it directly");
                            return true;
                        } else if (BlockType.QUERY_NEED_REALNAME == this.blockSource.blockType) {
                            AasLogger.log("do not block the operation and drop it directly");
                            return false;
                        }
                        break;
                }

                BlockedOperation operation = new BlockedOperation();
                operation.type = type;
                operation.roleIndex = roleIndex;
                operation.role = role;
                this.operationQueue.add(operation);

                AasLogger.log("block the operation and add it to the blocking queue");
                return true;
            }
            AasLogger.log("do not need block, execute directly");
            return false;
        }
    }

    /**
     * FORCE_REALNAME blocks without queuing. Both guide types block and, when showRealNameGuide is
     * true and none is queued yet, queue one FORCE_REAL_NAME with sourceId, which stopBlock
     * replays through onRealName. QUERY_NEED_REALNAME returns false.
     */
    public final boolean checkBlockRealName(boolean showRealNameGuide, String sourceId) {
        AasLogger.log("check the blocking state, if it's in blocking mode, hold on real name");

        synchronized (this.lock) {
            if (this.blockSource != null) {
                switch (this.blockSource.blockType) {
                    case FORCE_REALNAME:
                        break;
                    case GUIDE_REALNAME_DIALOG:
                    case GUIDE_REALNAME:
                        OperationType operation = OperationType.FORCE_REAL_NAME;
                        if (showRealNameGuide && !this.isQueued(operation)) {
                            AasLogger.log("add the force realname guide to blocking queue");
                            BlockedOperation op = new BlockedOperation();
                            op.type = operation;
                            op.sourceId = sourceId;
                            this.operationQueue.add(op);
                        }
                        break;

                    case QUERY_NEED_REALNAME:
                        return false;
                }

                AasLogger.log("block the operation");
                return true;
            }
            AasLogger.log("do not need block, execute it");
            return false;
        }
    }

    /**
     * Discards the block and all held operations without replaying them; a later resume then finds
     * no source and does nothing.
     */
    public final void reset() {
        AasLogger.log("reset the aas module");

        synchronized (this.lock) {
            this.blockSource = null;
            this.operationQueue.clear();
        }
    }

    /**
     * Only FORCE_REALNAME and GUIDE_REALNAME get the timed resume. GUIDE_REALNAME_DIALOG still
     * counts for stopBlock's dropping rule, and QUERY_NEED_REALNAME never replaces an active
     * source.
     */
    public enum BlockType {
        FORCE_REALNAME,
        GUIDE_REALNAME,
        GUIDE_REALNAME_DIALOG,
        QUERY_NEED_REALNAME;
    }

    /**
     * startTime identifies the block for ResumeBlockRunnable; sdkUid holds the constructor's
     * sourceId and is passed to onRealName.
     */
    public static final class BlockSource {
        BlockType blockType;
        String sdkUid;
        long startTime;

        public BlockSource(BlockType type, String sourceId) {
            this.blockType = type;
            this.sdkUid = sourceId;
            this.startTime = System.currentTimeMillis();
        }

        private boolean requiresRealName() {
            return BlockType.FORCE_REALNAME == this.blockType ||
                    BlockType.GUIDE_REALNAME == this.blockType;
        }
    }

    /**
     * ROLE_ENTER and ROLE_QUIT may be queued many times; the other three are held at most once
     * each.
     */
    public enum OperationType {
        ROLE_ENTER,
        ROLE_QUIT,
        SHOW_NO_TIME_LEFT,
        NOTIFY_GAME_TIMEOUT,
        FORCE_REAL_NAME;
    }
}
