/*
 * Gives a camera-thread component a second worker thread with its own message queue, which
 * subclasses feed through sendAsyncMessage and consume in handleAsyncMessage. initializeOverride
 * starts the worker after the base setup, and deinitializeOverride exits and drops it before the
 * base teardown. On start, the worker begins thread monitoring if a monitor exists, then posts
 * onWorkerThreadRunning back to the camera thread, so that callback runs there rather than on the
 * worker.
 */
package com.htc.camera.component;

import android.os.Handler;
import android.os.Message;

import com.htc.camera.CameraThread;
import com.htc.camera.LOG;
import com.htc.camera.WorkerThread;
import com.htc.camera.debug.Debugger;
import com.htc.camera.debug.ThreadMonitor;

public abstract class AsyncCameraThreadComponent extends CameraThreadComponent {

    // ----------------------------------------------------
    // Private Members
    private WorkerThread m_WorkerThread;

    // ----------------------------------------------------
    // Methods
    protected AsyncCameraThreadComponent(String name, boolean isNameOnly, CameraThread thread) {
        super(name, isNameOnly, thread);
    }

    @Override
    protected void deinitializeOverride() {
        if (this.m_WorkerThread != null) {
            this.m_WorkerThread.exit();
            // Clearing the field makes later sendAsyncMessage calls return false and lets a later
            // initializeOverride create a fresh worker.
            this.m_WorkerThread = null;
        }
        super.deinitializeOverride();
    }

    protected void handleAsyncMessage(Message msg) {}

    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        // A repeated initialize keeps the existing worker instead of starting a second one.
        if (this.m_WorkerThread == null) {
            // Create worker thread
            this.m_WorkerThread = new WorkerThread(this.getName() + " Worker Thread") {
                
                private volatile ThreadMonitor m_ThreadMonitor;
                
                @Override
                protected void handleMessage(Message msg) {
                    String messageName = Debugger.getMessageName(AsyncCameraThreadComponent.this.getClass(), msg.what);
                    LOG.V(AsyncCameraThreadComponent.this.TAG, "Message (Async) : " + messageName + " - start");
                    IComponent.State state = AsyncCameraThreadComponent.this.getProperty(Component.PROPERTY_STATE);
                    // Messages arriving in any other state are logged and never reach
                    // handleAsyncMessage.
                    if(state == IComponent.State.RUNNING || state == IComponent.State.INITIALIZING || state == IComponent.State.NEW){
                        AsyncCameraThreadComponent.this.handleAsyncMessage(msg);
                    }else{
                        LOG.E(TAG, "Cannot handle asynchronous message because of current state : " + state);
                    }
                    // Runs for every message, dispatched or rejected.
                    super.handleMessage(msg);
                    LOG.V(AsyncCameraThreadComponent.this.TAG, "Message (Async) : " + messageName + " - end");
                }

                @Override
                protected void onEnter() {
                    
                    // Kept so that onExit or the exception path stops the same monitor; each
                    // clears it afterwards.
                    this.m_ThreadMonitor = AsyncCameraThreadComponent.this.getCameraActivity().getThreadMonitor();
                    if(this.m_ThreadMonitor!=null){
                        this.m_ThreadMonitor.startMonitorCurrentThread();
                    }
                    
                    // Notify worker thread's status
                    boolean success = AsyncCameraThreadComponent.this.getCameraThread().invokeAsync(new Runnable() {
                        @Override
                        public void run() {
                            AsyncCameraThreadComponent.this.onWorkerThreadRunning();
                        }
                    });
                    // If the camera thread cannot take the runnable, onWorkerThreadRunning is
                    // never called for this worker.
                    if (!success) {
                        LOG.E(this.TAG, "Cannot notify component because there is no handler");
                    }
                }
                
                @Override
                protected void onExit() {
                    if(this.m_ThreadMonitor!=null){
                        this.m_ThreadMonitor.stopMonitorCurrentThread();
                        this.m_ThreadMonitor = null;
                    }
                    super.onExit();
                }

                @Override
                protected void onUnhandledExceptionOccurred(Throwable throwable) {
                    if(this.m_ThreadMonitor!=null){
                        this.m_ThreadMonitor.stopMonitorCurrentThread();
                        this.m_ThreadMonitor = null;
                    }
                    super.onUnhandledExceptionOccurred(throwable);
                }
            };

            // Start worker thread
            this.m_WorkerThread.start();
        }
    }

    protected final boolean isWorkerThreadRunning() {
        WorkerThread workerThread = this.m_WorkerThread;
        // False before initialization, after deinitialization, and while the worker exists but is
        // not running.
        return (workerThread != null) && workerThread.isRunning();
    }

    protected void onWorkerThreadRunning() {}

    protected final void removeAsyncMessages(int message) {
        WorkerThread workerThread = this.m_WorkerThread;
        Handler handler = (workerThread != null ? workerThread.getHandler() : null);
        if (handler != null) {
            // Only messages still queued with this code are removed; one already being handled
            // finishes.
            handler.removeMessages(message);
        }
    }

    protected final boolean sendAsyncMessage(int what, int arg1, int arg2, Object obj) {
        return this.sendAsyncMessage(what, arg1, arg2, obj, 0, false);
    }

    protected final boolean sendAsyncMessage(int what, int arg1, int arg2, Object obj, long delayMillis, boolean removeExisting) {
        WorkerThread workerThread = this.m_WorkerThread;
        Handler handler = (workerThread != null ? workerThread.getHandler() : null);
        if (handler == null) {
            return false;
        }

        // The new message is not queued yet, so removeExisting clears only older pending copies;
        // two calls with what 5 and removeExisting true leave just the second queued if the first
        // has not run.
        Message message = handler.obtainMessage(what, arg1, arg2, obj);
        if (removeExisting) {
            handler.removeMessages(what);
        }

        // A zero or negative delay sends at once; 2000 runs the message about two seconds later on
        // the worker.
        if (delayMillis <= 0) {
            return handler.sendMessage(message);
        } else {
            return handler.sendMessageDelayed(message, delayMillis);
        }
    }
}
