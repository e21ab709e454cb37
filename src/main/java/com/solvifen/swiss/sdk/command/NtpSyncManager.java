/*
 * Connects two devices at positions 0 and 1, runs a multi-round time exchange with each, loops
 * sync-request frames on demand and reads device data on one thread per position. Connection
 * callbacks from dataSource post messages to uiHandler; 500 ms after a connect it sends a fixed
 * time request and starts the read thread, and 2500 ms after it runs a mode check, which a
 * disconnect cancels. A time sync starts in onStateChanged, which posts 30013 to ntpHandler;
 * rounds alternate 30014 sends with 30015 responses until the fourth response, then 30024 goes
 * back to uiHandler, or 30016 does on a 1500 ms timeout. The static ntpSyncing flag lets only one
 * position sync at a time, and PacketFactory.timestamp is the shared base that all reported times
 * are measured from.
 */
package com.solvifen.swiss.sdk.command;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.solvifen.swiss.config.SwissConfig;
import com.solvifen.swiss.core.data.FrameData;
import com.solvifen.swiss.core.data.PacketInfo;
import com.solvifen.swiss.core.data.PacketResult;
import com.solvifen.swiss.device.DeviceInfo;
import com.solvifen.swiss.core.listener.DataListener;
import com.solvifen.swiss.core.listener.DeviceEventCallback;
import com.solvifen.swiss.core.listener.FrameListener;
import com.solvifen.swiss.core.listener.GainListener;
import com.solvifen.swiss.core.listener.LockListener;
import com.solvifen.swiss.core.listener.ModeListener;
import com.solvifen.swiss.core.callback.NtpListener;
import com.solvifen.swiss.core.listener.OffsetListener;
import com.solvifen.swiss.core.listener.PacketListener;
import com.solvifen.swiss.core.listener.PowerListener;
import com.solvifen.swiss.core.listener.ProgressListener;
import com.solvifen.swiss.core.listener.RateListener;
import com.solvifen.swiss.core.listener.SignalListener;
import com.solvifen.swiss.core.listener.SyncResultListener;
import com.solvifen.swiss.core.listener.TimeListener;
import com.solvifen.util.LogUtils;
import com.solvifen.swiss.sdk.os.SafeHandler;
import com.solvifen.swiss.sdk.SwissSdk;
import com.solvifen.swiss.sdk.bluetooth.BluetoothController;
import com.solvifen.swiss.sdk.bluetooth.ConnectionCallback;
import com.solvifen.swiss.sdk.common.util.ByteChecksum;
import com.solvifen.swiss.sdk.common.util.ErrorReporter;
import com.solvifen.swiss.sdk.bluetooth.MultiDeviceManager;
import com.solvifen.swiss.sdk.frame.Frame;
import com.solvifen.swiss.sdk.frame.PacketFactory;
import com.solvifen.swiss.sdk.protocol.frame.SequenceFrameBuilder;

import java.util.HashMap;

/**
 * 双设备 NTP 同步管理器：处理两台设备的连接回调、NTP 时间同步、同步请求的发送以及数据读取。
 */
public abstract class NtpSyncManager implements DeviceCallback {


  public static final String TAG = "a";
  /**
   * Static, so shared by every instance; true while one position's time exchange runs, and a 30013
   * start for either position is re-queued every 50 ms until it is cleared by a disconnect, a
   * timeout or the final response.
   */
  public static boolean ntpSyncing = false;

  public static boolean[] syncArmed = new boolean[2];

  /**
   * Only written by the 30009 message, from msg.obj.
   */
  protected int selectedPos = 0;

  // -------------------- 同步状态 --------------------
  protected boolean[] syncSuccess = new boolean[2]; // 连接状态
  /**
   * Set by command 3 and cleared by command 4 or any connection change; it stops the 30004 send
   * loop and changes how the read thread paces itself.
   */
  protected boolean[] syncRunning = new boolean[2]; // 是否在循环发送同步请求
  /**
   * A new thread is stored here on each connect of that position; clear interrupts both.
   */
  private Thread[] workerThreads = new Thread[2]; // 读取线程
  /**
   * Set to 1 at sync start and incremented per response, so the fourth response (round already 4)
   * ends the exchange.
   */
  private int[] ntpRound = new int[]{0, 0}; // 同步轮次
  /**
   * After a send holds the absolute elapsedRealtime; after an intermediate response holds the
   * response time relative to the base; reset to 0 when the exchange finishes.
   */
  private long[] syncTimes = new long[]{0, 0}; // NTP 时间记录
  /**
   * Written by onStateChanged; true reports completion through statusListener.onConnectState and
   * failure as code 100301, false through ntpListener.onSyncFinished and code 100302.
   */
  private boolean[] autoModes = new boolean[]{true, true}; // 每个设备的自动模式

  // -------------------- 数据 --------------------
  protected HashMap<Integer, String> deviceNames = new HashMap<>();

  // -------------------- 监听 --------------------
  protected ModeListener modeListener;
  /**
   * Any of these listeners may be null; dispatch checks each before use and drops the message when
   * it is unset.
   */
  protected PowerListener powerListener;
  protected LockListener lockListener;
  protected RateListener rateListener;
  protected SignalListener signalListener;
  protected DataListener dataListener;
  protected NtpListener ntpListener;
  protected PacketListener packetListener;
  protected GainListener gainListener;

  protected DeviceEventCallback statusListener;
  protected ProgressListener progressListener;
  protected OffsetListener offsetListener;
  protected TimeListener timeListener;
  protected FrameListener frameListener;

  /**
   * Runs handleNtpMessage so the time exchange is timed off the uiHandler queue; clear quits it
   * and nulls both fields.
   */
  protected HandlerThread ntpThread;
  protected Handler ntpHandler;

  @SuppressLint("HandlerLeak")
  protected Handler uiHandler = new SafeHandler(this) {
    @Override
    protected void handleMessage(Message message, Object owner) {
      dispatch(message, (NtpSyncManager) owner);
    }

    // In nearly every case msg.arg1 is the device position and msg.obj a payload whose type
    // depends on msg.what, so the casts below must match what the sender put in.
    protected void dispatch(Message msg, NtpSyncManager owner) {
      switch (msg.what) {
        // 30100 and 30101 fire 2500 ms after position 0 or 1 connects, unless a disconnect or
        // onDeviceSyncResult removed them first.
        case 30100:
          processMainCheck();
          break;
        case 30101:
          processSlaveCheck();
          break;
        case 30000:
          owner.onDeviceSyncResult(msg.arg1);
          break;
        case 30001:
          if (null == owner.dataListener) return;
          owner.dataListener.onData((Integer) msg.obj, msg.arg1);
          break;
        case 30002:
          if (null == owner.statusListener) return;
          owner.statusListener.onDeviceStateChanged(msg.arg1);
          break;
        // Posted 500 ms after a connect: the time request goes out before the read thread starts
        // polling.
        case 30003:
          owner.sendTimeRequest(msg.arg1);
          owner.startReadThread(msg.arg1);
          break;
        // Each sendSyncRequest posts the next 30004 after 500 ms; this check ends that chain once
        // command 4 or a connection change clears the flag.
        case 30004:
          if (!syncRunning[msg.arg1]) return;
          owner.sendSyncRequest(msg.arg1);
          break;
        case 30005: {
          int signal = (int) msg.obj;
          if (owner.signalListener != null) {
            owner.signalListener.onSignal(signal, msg.arg1);
          }
          break;
        }
        case 30006: {
          int sampleRate = (int) msg.obj;
          if (owner.rateListener != null) {
            owner.rateListener.onRate(sampleRate, msg.arg1);
          }
          break;
        }
        case 30007:
          processLicenseCheck(msg);
          break;
        case 30008:
          if (owner.lockListener != null) {
            owner.lockListener.onLock((Boolean) msg.obj, msg.arg1);
          }
          break;
        case 30009:
          NtpSyncManager.this.selectedPos = (int) msg.obj;
          break;
        // A false mode is also reported as mode no longer enabled.
        case 30010: {
          boolean mode = (Boolean) msg.obj;
          if (owner.modeListener != null) {
            owner.modeListener.onModeChanged(mode, msg.arg1);
            if (!mode) {
              owner.modeListener.onModeEnabled(false, msg.arg1);
            }
          }
          break;
        }
        // For the two device names listed, the enable notification is skipped entirely.
        case 30011: {
          DeviceInfo deviceInfo = NtpSyncManager.this.dataSource.getDeviceInfo(msg.arg1);
          if (deviceInfo != null &&
              (deviceInfo.getDeviceName().equals("AudioWow B2")
                  || deviceInfo.getDeviceName().equals("AudioWow S1"))) {
            return;
          }
          if (owner.modeListener != null) {
            owner.modeListener.onModeEnabled(true, msg.arg1);
          }
          break;
        }
        case 30012:
          if (owner.powerListener != null) {
            owner.powerListener.onPower((Boolean) msg.obj, msg.arg1);
          }
          break;
        // Arrives from the NTP thread after its 1500 ms timeout; the error code depends on whether
        // the sync was automatic.
        case 30016: {
          // NTP 同步超时
          int pos = msg.arg1;
          int code = autoModes[pos] ? 100301 : 100302;
          ErrorReporter.report(code, "pos: " + pos);
          LogUtils.info(TAG, pos + " device NTP_SYNC_FAILED");
          if (ntpListener != null) {
            ntpListener.onSyncFailed(pos);
          }
          break;
        }
        case 30017: {
          boolean gain = (Boolean) msg.obj;
          if (gainListener != null) {
            gainListener.onGain(gain, msg.arg1);
          }
          break;
        }
        case 30018: {
          PacketInfo info = (PacketInfo) msg.obj;
          if (packetListener != null) {
            packetListener.onPacketInfo(info, msg.arg1);
          }
          break;
        }
        case 30019: {
          PacketResult result = (PacketResult) msg.obj;
          if (packetListener != null) {
            packetListener.onPacketResult(result, msg.arg1);
          }
          break;
        }
        case 30020:
          if (null == owner.statusListener) return;
          owner.statusListener.onDeviceEvent(msg.arg1);
          break;
        case 30021:
          if (null == owner.statusListener) return;
          owner.statusListener.onDeviceStatus(msg.arg1);
          break;
        // The info string is stored in the controller before the listener is told, so the listener
        // can read it back.
        case 30022: {
          String value = (String) msg.obj;
          int pos = msg.arg1;
          BluetoothController controller = NtpSyncManager.this.dataSource;
          if (controller != null) {
            controller.updateInfo(value, pos);
          }
          if (statusListener != null) {
            statusListener.onDeviceInfo(value, pos);
          }
          break;
        }
        case 30023:
          if (null == owner.progressListener) return;
          owner.progressListener.onProgress((Boolean) msg.obj);
          break;
        // Posted by the NTP thread after the fourth response: the device is marked synced, then,
        // for example, an automatic sync calls onConnectState(name, syncSuccess[pos], pos) while a
        // manual one calls onSyncFinished(pos); pending reports are then flushed.
        case 30024: {
          // NTP 同步完成
          int pos = msg.arg1;
          DeviceInfo deviceInfo = NtpSyncManager.this.dataSource.getDeviceInfo(pos);
          String deviceName = deviceInfo != null ? deviceInfo.getDeviceName() : "";
          if (NtpSyncManager.this.dataSource != null) {
            NtpSyncManager.this.dataSource.setSynced(true, pos);
          }
          if (statusListener != null && autoModes[pos]) {
            statusListener.onConnectState(deviceName, syncSuccess[pos], pos);
          }
          if (ntpListener != null && !autoModes[pos]) {
            ntpListener.onSyncFinished(pos);
          }
          ErrorReporter.flush();
          break;
        }
        case 30027: {
          int offset = (int) msg.obj;
          if (offsetListener != null) {
            offsetListener.onOffset(offset, msg.arg1);
          }
          break;
        }
        case 30028: {
          int time = (int) msg.obj;
          if (timeListener != null) {
            timeListener.onTime(time, msg.arg1);
          }
          break;
        }
        case 30029: {
          FrameData frame = (FrameData) msg.obj;
          if (frameListener != null) {
            frameListener.onFrame(frame, msg.arg1);
          }
          break;
        }
        default:
          break;
      }
    }

  };

  /**
   * One controller serves both positions; every read and write below goes through it.
   */
  protected BluetoothController dataSource = new MultiDeviceManager();

  /**
   * The NTP thread and its handler are created first because ntpHandler is passed to
   * dataSource.init below.
   */
  public NtpSyncManager() {
    ntpThread = new HandlerThread("NtpSync");
    ntpThread.start();
    ntpHandler = new Handler(ntpThread.getLooper()) {

      @Override
      public void handleMessage(Message msg) {
        NtpSyncManager.this.handleNtpMessage(this, msg);
      }

    };
    dataSource.init(new ConnectionCallback() {
      /**
       * 设备连接状态变化回调。
       *
       * @param connected true 表示已连接，false 表示已断开。
       * @param which 设备位置（0 或 1）。
       */
      @Override
      public void onConnectionChanged(boolean connected, int which) {
        // A disconnect clears the flag so a sync cut short does not leave the other position
        // re-queuing its start every 50 ms.
        if (!connected) {
          ntpSyncing = false;
        }
        // With no device active the base time is zeroed, so the next sync start at 30013 takes a
        // fresh elapsedRealtime as base.
        if(!NtpSyncManager.this.dataSource.isAnyActive()){
          PacketFactory.timestamp = 0;
          LogUtils.info(NtpSyncManager.TAG, "设备全部断开，基准时间重置 : " + PacketFactory.timestamp);
        }
        // Any change stops the request loop; the connection state is kept for onDeviceSyncResult
        // and the 30024 report.
        syncSuccess[which] = connected;
        syncRunning[which] = false;
        Message msg = Message.obtain();
        if (connected) {
          msg.what = 30003;
          msg.arg1 = which;
          uiHandler.sendMessageDelayed(msg, 500);
        } else {
          msg.what = 30000;
          msg.arg1 = which;
          uiHandler.sendMessage(msg);
        }
        // Connect schedules the position's 2500 ms mode check; disconnect removes it if it has not
        // run yet.
        if (connected) {
          if (which == 0) {
            uiHandler.sendEmptyMessageDelayed(30100, 2500);
          } else if (which == 1) {
            uiHandler.sendEmptyMessageDelayed(30101, 2500);
          }
        }else{
          if (which == 0) {
            uiHandler.removeMessages(30100);
          } else if (which == 1) {
            uiHandler.removeMessages(30101);
          }
        }
      }
    }, uiHandler, ntpHandler);
  }

  /**
   * Runs from the 30100 check: reports code 100104 for position 0 and then calls setMode(0).
   */
  private void processMainCheck() {
    ErrorReporter.report(100104, "pos: " + 0);
    setMode(0);
  }

  private void processSlaveCheck() {
    ErrorReporter.report(100104, "pos: " + 1);
    setMode(1);
  }

  /**
   * The serial number and machine code come from the message bundle under the keys "sn" and
   * "machine_code".
   */
  private void processLicenseCheck(Message msg) {
    Bundle data = msg.getData();
    SwissSdk.checkLicense(
        data.getString("sn"),
        data.getString("machine_code"),
        new SyncResultListener() {
          @Override
          public void onResult(boolean success, String serialNumber, String machineCode) {
          }
        });
  }


  // NTP 线程上的消息处理：开始同步、发送请求、处理响应和超时
  private void handleNtpMessage(Handler self, Message msg) {
    switch (msg.what) {
      // Start request: if another exchange is running it is retried in 50 ms; otherwise the flag
      // is taken, the base is set if still 0, round 1 begins, the first send is posted at once and
      // a failure timeout at 1500 ms.
      case 30013:
        int pos = msg.arg1;
        Message stepMsg;
        if (ntpSyncing) {
          stepMsg = Message.obtain();
          stepMsg.what = 30013;
          stepMsg.arg1 = pos;
          self.sendMessageDelayed(stepMsg, 50);
        } else {
          LogUtils.info(TAG,pos + " device ntp sync start");
          ntpSyncing = true;
          if (PacketFactory.timestamp == 0) {
            PacketFactory.timestamp = SystemClock.elapsedRealtime();
            LogUtils.info(TAG, "takeRoundCurrentTime update ： " + PacketFactory.timestamp);
          }
          ntpRound[pos] = 1;
          stepMsg = Message.obtain();
          stepMsg.what = 30014;
          stepMsg.arg1 = pos;
          self.sendMessageDelayed(stepMsg, 0);
          stepMsg = Message.obtain();
          stepMsg.what = 30016;
          stepMsg.arg1 = pos;
          self.sendMessageDelayed(stepMsg, 1500);
        }
        break;
      // Removes any other queued timeouts, frees the flag so waiting starts can proceed and
      // forwards the failure to uiHandler.
      case 30016:
        self.removeMessages(30016);//移除超时消息
        ntpSyncing = false;
        stepMsg = Message.obtain();
        stepMsg.what = 30016;
        stepMsg.arg1 = msg.arg1;
        uiHandler.sendMessage(stepMsg);
        break;
      // Sends the current time relative to the base as event 22; for example base 10000 and now
      // 10250 give 250.
      case 30014:
        int pos1 = msg.arg1;
        long sendTs = SystemClock.elapsedRealtime() - PacketFactory.timestamp;
        onEvent(22, (int) sendTs, pos1);
        ErrorReporter.record("NTP_SYNC", sendTs, ntpRound[pos1]);
        syncTimes[pos1] = SystemClock.elapsedRealtime();
        break;
      // msg.obj is an absolute elapsedRealtime as a long; after the start at round 1, responses
      // one to three each log event 24 and post the next send 1 ms later, so four sends get four
      // responses before the finish.
      case 30015:
        int pos2 = msg.arg1;
        if (ntpRound[pos2] < 4) {
          syncTimes[pos2] = (long) msg.obj - PacketFactory.timestamp;
          LogUtils.info(TAG,pos2 + " device REQ_NTP_SYNC time === " + msg.obj);
          onEvent(24, (int) ((long) msg.obj - PacketFactory.timestamp), pos2);
          ErrorReporter.record("NTP_DELAY_RESP", (long) msg.obj - PacketFactory.timestamp,
              ntpRound[pos2]);
          ntpRound[pos2] += 1;

          stepMsg = Message.obtain();
          stepMsg.what = 30014;
          stepMsg.arg1 = pos2;
          self.sendMessageDelayed(stepMsg, 1);
        } else if (ntpRound[pos2] >= 4) {
          // The timeout is removed first so a finished exchange is not later reported as failed.
          self.removeMessages(30016);
          LogUtils.info(TAG,"pos: " + pos2 + ", oswl: " + statusListener + ", isAuto: " + autoModes[pos2]);
          syncTimes[pos2] = 0;
          // The fourth response is reported as event 25 instead of 24, then the flag is freed and
          // completion goes to uiHandler.
          onEvent(25, (int) ((long) msg.obj - PacketFactory.timestamp), pos2);
          ErrorReporter.record("NTP_DELAY_RESP_FINAL", (long) msg.obj - PacketFactory.timestamp,
              ntpRound[pos2]);
          ntpRound[pos2] += 1;
          ntpSyncing = false;
          LogUtils.info(TAG,"第" + pos2 + " device ntp sync finish，oswl ："
              + statusListener + ", isAuto : " + autoModes[pos2]
              + ", elapsedRealtime == " + SystemClock.elapsedRealtime());
          stepMsg = Message.obtain();
          stepMsg.what = 30024;
          stepMsg.arg1 = pos2;
          uiHandler.sendMessage(stepMsg);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Writes nothing when there is no controller.
   */
  private void sendPacket(byte[] data, int pos) {
    if (null != dataSource) {
      dataSource.writeDevice(data, pos);
    }
  }

  // 命令 3 开始循环发送同步请求，命令 4 停止
  private void scheduleSend(int cmd, int pos) {
    // Command 3 marks the position running and starts the 30004 loop at once; other commands leave
    // the loop untouched.
    int wat = cmd;
    Message msg = Message.obtain();
    msg.what = 30004;
    msg.arg1 = pos;
    if (3 == wat) {
      syncRunning[pos] = true;
      uiHandler.sendMessage(msg);
    } else if (4 == wat) {
      syncRunning[pos] = false;
      // This removes queued 30004 messages for both positions, not only pos, so a loop still
      // running for the other position is posted again. The frame sequence number also restarts
      // at 0.
      uiHandler.removeMessages(30004);
      int other = 1 - pos;
      if (syncRunning[other]) {
        msg.arg1 = other;
        uiHandler.sendMessageDelayed(msg, 500);
      }
      PacketFactory.sequenceNumber = 0;
    }
  }

  /**
   * Built on the first sync request and reused for every later frame.
   */
  private Frame packetSource;

  /**
   * Writes one frame to the position and schedules the next one 500 ms later.
   */
  private void sendSyncRequest(int pos) {
    if (packetSource == null) {
      packetSource = new SequenceFrameBuilder();
    }
    sendPacket(
        packetSource.encode(null),
        pos);
    Message msg = Message.obtain();
    msg.what = 30004;
    msg.arg1 = pos;
    uiHandler.sendMessageDelayed(msg, 500);
  }

  /**
   * Cancels the pending mode check, records a non-empty device name, reports a disconnected state
   * to the listener, and if the position is still connected starts an automatic sync.
   */
  private void onDeviceSyncResult(int pos) {
    if (pos == 0) {
      uiHandler.removeMessages(30100);
    } else if (pos == 1) {
      uiHandler.removeMessages(30101);
    }
    DeviceInfo deviceInfo = dataSource.getDeviceInfo(pos);
    String deviceName = deviceInfo != null ? deviceInfo.getDeviceName() : "";
    if (!TextUtils.isEmpty(deviceName)) {
      DeviceSupport.getInstance().setDeviceName(deviceName,pos);
    }
    if (null != statusListener && !syncSuccess[pos]) {
      statusListener.onConnectState(deviceName, syncSuccess[pos], pos);
    }
    if (syncSuccess[pos]) onStateChanged(pos, true);
  }

  //读取线程
  private void startReadThread(int which) {
    // The loop ends when the device goes inactive or a sleep is interrupted; while looping with
    // the config enabled it reads with no pause, while looping with it disabled it only sleeps,
    // and otherwise it reads then sleeps 30 ms, or 2 ms during a time exchange.
    workerThreads[which] = new Thread(
        new Runnable() {
          @Override
          public void run() {
            // Sets the calling thread's priority to urgent audio, so it applies to this read
            // thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            try {//设备断开后退出循环
              while (null != dataSource && dataSource.isDeviceActive(which)) {
                if (syncRunning[which]) {
                  if (SwissConfig.getInstance().isEnabled()) {
                    if(null != dataSource) {
                      dataSource.readRaw(which);
                    }
                    continue;
                  }
                }else{
                  if(null != dataSource) {
                    dataSource.readRaw(which);
                  }
                }
                if (!ntpSyncing) {
                  Thread.sleep(30);
                  continue;
                }
                Thread.sleep(2);
              }
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        });

    workerThreads[which].setPriority(Thread.MAX_PRIORITY);
    workerThreads[which].start();
  }

  /**
   * Sends a fixed request whose bytes 8 and 26 are replaced by ByteChecksum results over the
   * ranges 0 to 8 and 9 to 26 before writing.
   */
  private void sendTimeRequest(int pos) {
    byte[] syncTimeCommand = new byte[]{
        (byte) 0xFF, (byte) 0x5A, (byte) 0, (byte) 0x1b, (byte) 0x40, (byte) 0, (byte) 0,
        (byte) 1, (byte) 0x4b, (byte) 0x40,
        (byte) 0x40, (byte) 0, (byte) 0x11, (byte) 0xea, (byte) 0, (byte) 0, (byte) 5,
        (byte) 0, (byte) 0, (byte) 1,
        (byte) 0, (byte) 6, (byte) 0, (byte) 1, (byte) 0, (byte) 0x5d, (byte) 0x3e
    };
    syncTimeCommand[8] = ByteChecksum.calculate(syncTimeCommand, 0, 8);
    syncTimeCommand[26] = ByteChecksum.calculate(syncTimeCommand, 9, 26);
    sendPacket(syncTimeCommand, pos);
  }

  /**
   * Built like the time request, with checksums written into bytes 8 and 21.
   */
  private void sendStopPacket(int pos) {
    byte[] cmd =
        new byte[]{
            (byte) 0xff, (byte) 0x5A, (byte) 0x00, (byte) 0x16, (byte) 0x40, (byte) 0x59,
            (byte) 0xec, (byte) 0x01, (byte) 0x0b, (byte) 0x40,
            (byte) 0x40, (byte) 0x00, (byte) 0x0c, (byte) 0xea, (byte) 0x01, (byte) 0x00,
            (byte) 0x6,  (byte) 0, (byte) 0x0, (byte) 0x0 , (byte) 0x2f, (byte) 0x54
        };
    cmd[8] = ByteChecksum.calculate(cmd, 0, 8);
    cmd[21] = ByteChecksum.calculate(cmd, 9, 21);
    sendPacket(cmd, pos);
  }

  @Override
  public void onStateChanged(int pos, boolean auto) {
    // An inactive position never starts a sync, so autoModes is left unchanged.
    if (null == dataSource || !dataSource.isDeviceActive(pos)) {
      return;
    }
    // While a sync is running, a manual request (auto false) is dropped, but an automatic one is
    // queued and waits through the 50 ms retry. autoModes[pos] chooses how the finish or failure
    // is reported.
    if (ntpSyncing) {
      if (!auto) return;
    }
    autoModes[pos] = auto;
    Message msg = Message.obtain();
    msg.what = 30013;
    msg.arg1 = pos;
    ntpHandler.sendMessageDelayed(msg, 0);
  }

  @Override
  public void onResponse(NtpListener listener) {
    ntpListener = listener;
  }

  /**
   * The loop state for commands 3 and 4 is updated before the command reaches the controller;
   * other values are only forwarded.
   */
  protected <T> void sendCommand(int cmd, T content, int pos) {
    if (null == dataSource) return;
    scheduleSend(cmd, pos);
    dataSource.sendCommand(cmd, content, pos);
  }

  @Override
  public void setRange(int range, int pos) {
    if (null != dataSource) dataSource.setVolume(range, pos);
  }

  @Override
  public synchronized byte[] readBuffer() {
    if (dataSource.isDeviceConnected(0)) {
      return dataSource != null ? dataSource.readActiveData() : null;
    } else {
      return null;
    }
  }

  @Override
  public void clear() {
    syncSuccess[0] = false;
    syncSuccess[1] = false;
    if (workerThreads[0] != null) {
      workerThreads[0].interrupt();
    }
    if (workerThreads[1] != null) {
      workerThreads[1].interrupt();
    }
    if (dataSource != null) {
      dataSource.releaseActive();
    }
    sendStopPacket(0);
    sendStopPacket(1);
    if (null != ntpThread) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        ntpThread.quitSafely();
      } else {
        ntpThread.quit();
      }
      ntpThread = null;
      ntpHandler = null;
    }
  }

  @Override
  public long getDuration() {
    return getCounter(0);
  }

  @Override
  public void setVolume(int level) {
    if (dataSource != null) dataSource.setActiveVolume(level);
  }

  @Override
  public void setGain(int level) {
    if (dataSource != null) dataSource.configureActive(level);
  }

  @Override
  public String getDeviceName(int pos) {
    return dataSource != null ? dataSource.getDeviceName(pos) : "";
  }

  @Override
  public long getCounter(int pos) {
    return dataSource == null
        ? 0
        : dataSource.getDeviceStatus(pos) != null ? dataSource.getDeviceStatus(pos).getValue() : 0;
  }

  @Override
  public synchronized byte[] readData(int index) {
    if (dataSource.isDeviceConnected(index)) {
      return null != dataSource ? dataSource.readData(index) : null;
    } else {
      return null;
    }
  }

}
