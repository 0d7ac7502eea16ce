/*
 * Plays raw sound resources one after another on a single background worker, and stop() can cut
 * playback and drop pending sounds. playNotStop queues a task that creates and starts a
 * MediaPlayer, records it in mPlayerList and then waits on lock. The worker stays blocked until
 * the completion or error listener, or stop(), calls notifyAll, and only then can the next queued
 * sound start. lock guards mPlayerList across the worker, the listeners and stop().
 */
package com.sylalin.sspos.core.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.sylalin.sspos.core.database.DbLog;

import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PlaySoundManager {
    private PlayPool mPlayPool			= new PlayPool();

    private static final String TAG = "PlaySoundManager";
    private static PlaySoundManager sPlaySoundManager = null;

    private Context mContext;
    private LinkedList<MediaPlayer>	mPlayerList = new LinkedList<>();

    private PlaySoundManager(Context context) {
        mContext = context;
    }

    /**
     * Creates the shared instance on first call; the context passed then is kept for all later
     * playback.
     */
    public static PlaySoundManager getInstance(Context context) {
        if(sPlaySoundManager == null)
            sPlaySoundManager = new PlaySoundManager(context);

        return sPlaySoundManager;
    }

    public void play(int mres) {
        // Clearing current and queued sounds first lets the new sound start at once instead of
        // waiting its turn.
        stop();
        playNotStop(mres);
    }

    public void playNotStop(final int mres) {
        try {
            if(mPlayPool == null) mPlayPool = new PlayPool();
            mPlayPool.start(() -> {
                try {
                    synchronized (lock) {
                        MediaPlayer mp = MediaPlayer.create(mContext, mres);
                        if (mp != null) {
                            mPlayerList.add(mp);
                            mp.setOnCompletionListener(mOnCompletionListener);
                            mp.setOnErrorListener(mOnErrorListener);
                            mp.start();
                            // wait releases the lock so the listeners and stop() can enter; it
                            // returns on their notifyAll, freeing the worker for the next task.
                            lock.wait();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }

                System.gc();
            });
        }
        catch(Exception e) {
            e.printStackTrace();
            DbLog.writeLog("语音播放异常", "", e.getLocalizedMessage());
        }
    }

    public void stop() {
        synchronized (lock) {
            try {
                if(mPlayPool != null) {
                    // Removes only sounds still waiting in the queue; the one already playing is
                    // stopped and released below.
                    mPlayPool.clearTask();
                }


                LinkedList<MediaPlayer> tlist = (LinkedList<MediaPlayer>)mPlayerList.clone();
                for (MediaPlayer mp:tlist) {
                    if(mp != null) {
                        if (mp.isPlaying())
                            mp.stop();
                        mp.release();
                    }
                }

                tlist.clear();
                mPlayerList.clear();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            finally {
                // Wakes the worker blocked in wait even if releasing a player threw, so the pool
                // can take the next sound.
                lock.notifyAll();
            }
        }
    }

    class PlayPool {
        private LinkedBlockingQueue<Runnable> mTaskWaitingQueue;
        private ThreadPoolExecutor mThreadPool;
        private DiscardOldestDownloadTaskPolicy mPolicy;
        private int maximumPoolSize;
        private int corePoolSize;
        private long keepAliveTime;
        private TimeUnit unit;

        public PlayPool() {
            mTaskWaitingQueue = new LinkedBlockingQueue<>();
            mPolicy = new DiscardOldestDownloadTaskPolicy();

            // At most one worker and none kept while idle: it exits after 5 idle seconds and the
            // next execute creates another, so queued sounds run one at a time.
            maximumPoolSize = 1;
            corePoolSize = 0;
            keepAliveTime = 5;
            unit = TimeUnit.SECONDS;

            init(mTaskWaitingQueue, mPolicy);
        }

        class DiscardOldestDownloadTaskPolicy extends ThreadPoolExecutor.DiscardOldestPolicy {
            public DiscardOldestDownloadTaskPolicy() {
                super();
            }

            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                super.rejectedExecution(r, e);
            }

        }

        @SuppressWarnings("rawtypes")
        private void init(LinkedBlockingQueue blockingQueue,
                          DiscardOldestDownloadTaskPolicy policy) {
            mThreadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
                    keepAliveTime, unit, blockingQueue, policy);
        }

        public void start(Runnable run) {
            if (mThreadPool != null) {
                if (!mThreadPool.isShutdown() && !mThreadPool.isTerminated()) {
                    mThreadPool.execute(run);
                }
            }
        }

        public void threadPoolShutdown() {
            if (mThreadPool != null) {
                // Interrupts a worker blocked in wait, ending the current task through its catch
                // block.
                mThreadPool.shutdownNow();
                mThreadPool = null;
                System.gc();
            }
        }

        public void clearTask() {
            mTaskWaitingQueue.clear();
        }

    }

    @Override
    protected void finalize() throws Throwable {
        if(mPlayPool != null) {
            mPlayPool.threadPoolShutdown();
            mPlayPool = null;
        }
        super.finalize();
    }

    /**
     * Drops the finished player from the list, releases it and wakes the worker so the next queued
     * sound can start.
     */
    MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            synchronized (lock) {
                try {
                    mPlayerList.remove(mp);
                    mp.release();
                    lock.notifyAll();
                }
                catch(Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            synchronized (lock) {
                try {
                    // Same cleanup as on completion, so a failed sound does not keep the worker
                    // blocked.
                    mPlayerList.remove(mp);
                    mp.release();
                    lock.notifyAll();
                }
                catch(Throwable e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    };

    /**
     * Monitor for mPlayerList and for the wait/notify handoff; the listeners declared above read
     * it only when called, after construction has assigned it.
     */
    private Object lock = new Object();
}
