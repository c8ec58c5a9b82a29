/*
 * Handles each keep-alive alarm off the main thread by logging memory and connectivity figures,
 * then telling HomeBridgeManager that a keep-alive fired.
 */
package com.syrano.homebridge.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;

import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.service.HomeBridgeManager;
import com.syrano.homebridge.util.NetworkStateUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//this class receives keep alive alarms, logs memory usage and notifies the HomeBridge manager
public class KeepAliveAlarmReceiver extends BroadcastReceiver {
    private static final Logger LOGGER = LoggerFactory.getLogger(KeepAliveAlarmReceiver.class);

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The work goes to the application's shared executor, so onReceive returns at once. The
        // context is final so the Runnable can capture it.
        SyranoMobileApplication.getExecutorInstance().execute(new Runnable() {
            @Override
            public void run() {
                Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
                Debug.getMemoryInfo(memoryInfo);
                // Debug.MemoryInfo totals are in kilobytes, so dividing by 1024.0 gives megabytes.
                // For example, a total PSS of 51200 kB logs as "50.00".
                String memoryDebugInfo = String.format("Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB",
                                                       memoryInfo.getTotalPss() / 1024.0, memoryInfo.getTotalPrivateDirty() /
                                                              1024.0,
                                                       memoryInfo.getTotalSharedDirty() / 1024.0
                );
                LOGGER.info(memoryDebugInfo);
                // Runtime and native heap sizes are in bytes divided by 1048576.0 (1,048,576). For
                // example, 2,097,152 bytes logs as 2.0. Using is total minus free memory.
                String memoryStringDebug = String.format("Memory2: Total=%s MB, Using=%s MB, Max=%s MB, Allocated=%s MB",
                                                         (Runtime.getRuntime().totalMemory() /
                                                                 1048576.0),
                                                         ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) /
                                                                 1048576.0),
                                                         (Runtime.getRuntime().maxMemory() / 1048576.0),
                                                         (Debug.getNativeHeapAllocatedSize() /
                                                                 1048576.0)
                );
                LOGGER.info(memoryStringDebug);
                // The result only goes to the log. It does not change what happens next.
                LOGGER.info("OnLine device:" + NetworkStateUtil.isNetActive(context));
                // This is called after both memory lines are logged, whether or not the device is
                // online.
                HomeBridgeManager.hbKeepAliveEmitted();
            }
        });
    }
}
