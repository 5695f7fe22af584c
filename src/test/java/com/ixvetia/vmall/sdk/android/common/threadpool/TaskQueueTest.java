package com.ixvetia.vmall.sdk.android.common.threadpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskQueueTest {
    private final List<String> log = new CopyOnWriteArrayList<String>();

    private class Recorder implements TaskObject {
        final String name;
        final CountDownLatch gate;

        Recorder(String name, CountDownLatch gate) {
            this.name = name;
            this.gate = gate;
        }

        public void runTask() throws InterruptedException {
            if (gate != null) {
                gate.await();
            }
            log.add(name);
        }

        public void onTaskResponse(int responseCode) {
            log.add(name + ":done" + responseCode);
        }

        public void onCancelTask() {
            log.add(name + ":cancelled");
        }

        public void setTimeoutTask(TimerTask taskTimer) {
        }

        public void startTimeoutTimer() {
        }

        public void stopTimeoutTimer() {
        }
    }

    @Test
    public void runsQueuedTasksInOrderAndSkipsCancelledOnes() throws Exception {
        TaskQueue queue = new TaskQueue(1);
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch end = new CountDownLatch(1);
        queue.addTask(new Recorder("a", gate));
        queue.addTask(new Recorder("b", null));
        TaskHandle dropped = queue.addTask(new Recorder("x", null));
        queue.addTask(new Recorder("c", null) {
            @Override
            public void onTaskResponse(int responseCode) {
                super.onTaskResponse(responseCode);
                end.countDown();
            }
        });

        assertTrue(dropped.cancel());
        gate.countDown();
        assertTrue(end.await(5, TimeUnit.SECONDS));
        queue.terminateAllThread();

        assertEquals("[x:cancelled, a, a:done0, b, b:done0, c, c:done0]", log.toString());
        assertEquals(TaskHandle.TASK_STATE_CANCEL, dropped.getState());
    }
}
